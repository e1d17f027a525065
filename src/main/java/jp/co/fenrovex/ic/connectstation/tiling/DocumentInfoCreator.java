/*
 * Rebuilds a DocumentInfo from a Parcel through its protected constructor, and allocates
 * DocumentInfo arrays on request.
 */
package jp.co.fenrovex.ic.connectstation.tiling;

import android.os.Parcel;
import android.os.Parcelable;

final class DocumentInfoCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    return new DocumentInfo(parcel);
  }

  @Override
  public final Object[] newArray(int size) {
    return new DocumentInfo[size];
  }
}
