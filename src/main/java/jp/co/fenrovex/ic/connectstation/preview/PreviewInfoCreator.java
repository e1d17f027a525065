/*
 * Rebuilds PreviewInfo objects from parcels and makes typed PreviewInfo arrays for parcelled
 * lists.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.os.Parcel;
import android.os.Parcelable;

final class PreviewInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new PreviewInfo(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PreviewInfo[size];
    }
}
