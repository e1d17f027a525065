/*
 * Shows a loaded thumbnail in an album row's image view and makes the row's background
 * transparent.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

final class ThumbnailBinder implements ContentThumbnailCallback {
  
  final AlbumCollectionAdapter adapter;
  final ImageView imageView;
  final View view;
  
  ThumbnailBinder(AlbumCollectionAdapter adapter, ImageView imageView, View view) {
    super();
    this.adapter = adapter;
    this.imageView = imageView;
    this.view = view;
  }
  
  @Override
  public final void onBitmapLoaded(Bitmap bitmap) {
    // Only an empty view is filled, so a later bitmap never replaces one already shown; null is
    // ignored.
    if (bitmap != null && this.imageView.getDrawable() == null) {
      this.imageView.setImageBitmap(bitmap);
      this.view.setBackgroundColor(0);
    }
  }
  
}
