/*
 * Rebuilds a Page from a Parcel through its protected constructor, and allocates Page arrays on
 * request.
 */
package jp.co.fenrovex.ic.connectstation.tiling;

import android.os.Parcel;
import android.os.Parcelable;

final class PageCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel source) {
    return new Page(source);
  }

  @Override
  public final Object[] newArray(int size) {
    return new Page[size];
  }
}
