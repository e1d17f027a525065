package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

/**
 * Loads finish here: marks the item as no longer loading, then forwards the bitmap.
 */
final class BitmapLoadHandler implements BitmapCallback2 {
  
  final ContentItem item;
  final BitmapCallback3 callback;
  
  BitmapLoadHandler(ContentItem item, BitmapCallback3 callback) {
    super();
    this.item = item;
    this.callback = callback;
  }
  
  @Override
  public final void onBitmapLoaded(Bitmap bitmap) {
    this.item.loading = false;
    if (this.callback != null)
      this.callback.onBitmapLoaded(bitmap);
  }
  
}
