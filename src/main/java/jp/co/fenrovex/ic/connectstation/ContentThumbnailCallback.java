/*
 * Callback that receives a content thumbnail bitmap through onBitmapLoaded.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

public interface ContentThumbnailCallback {
  public void onBitmapLoaded(Bitmap bitmap);
}
