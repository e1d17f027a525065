/*
 * Puts an asynchronously loaded thumbnail into the grid cell under the same rule bindItem uses: a
 * non-null bitmap is applied only to an empty ImageView, and then the cell background turns white.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

final class ThumbnailLoadCallback implements BitmapCallback {
    final ImageView imageView;
    final View itemView;
    final CollectionGridAdapter adapter;

    ThumbnailLoadCallback(CollectionGridAdapter adapter, ImageView imageView, View itemView)
    {
        this.adapter = adapter;
        this.imageView = imageView;
        this.itemView = itemView;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null && imageView.getDrawable() == null) {
            imageView.setImageBitmap(bitmap);
            itemView.setBackgroundColor(Color.WHITE);
        }
    }
}
