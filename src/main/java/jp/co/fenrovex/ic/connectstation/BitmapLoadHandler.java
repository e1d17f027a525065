/*
 * Receives a finished bitmap download for one content item and hands the bitmap on to an optional
 * thumbnail callback.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

final class BitmapLoadHandler implements BitmapDownloadCallback {
  
  final ContentItem item;
  final ContentThumbnailCallback callback;
  
  BitmapLoadHandler(ContentItem item, ContentThumbnailCallback callback) {
    super();
    this.item = item;
    this.callback = callback;
  }
  
  @Override
  public final void onBitmapLoaded(Bitmap bitmap) {
    // Cleared first, even when no callback is set.
    this.item.loading = false;
    if (this.callback != null)
      this.callback.onBitmapLoaded(bitmap);
  }
  
}
