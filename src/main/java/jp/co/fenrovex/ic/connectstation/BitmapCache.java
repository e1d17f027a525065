/*
 * Subclass of android.support.v4.f.g whose b() weighs each Bitmap entry in whole KB, the unit
 * AssetTransferManager uses for the constructor size.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

final class BitmapCache extends android.support.v4.f.g {

    final AssetTransferManager manager;

    BitmapCache(AssetTransferManager mgr, int i) {
        super(i);
        manager = mgr;
    }

    @Override
    protected final int b(Object value) {
        // Integer division rounds down: a 100x100 ARGB_8888 bitmap has 40000 bytes and counts as
        // 39.
        return ((Bitmap)value).getByteCount() / 1024;
    }
}
