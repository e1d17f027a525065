/*
 * Carries a document's list of Page objects, plus a default index, tile size and format, across
 * Android Parcels. The pages travel as a typed list, so each one is written and rebuilt through
 * Page's own parcel code.
 */
package jp.co.fenrovex.ic.connectstation.tiling;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class DocumentInfo implements Parcelable {
  public int index = 0;
  public int tileSize = 256;
  public String format = "jpg";

  private final List pages;

  public DocumentInfo() {
    this.pages = new ArrayList();
  }

  protected DocumentInfo(Parcel in) {
    this.index = in.readInt();
    this.tileSize = in.readInt();
    this.format = in.readString();
    // Reads the fields in the same order that writeToParcel writes them, and rebuilds each page
    // through Page.CREATOR.
    this.pages = in.createTypedArrayList(Page.CREATOR);
  }

  public static final Creator CREATOR = new DocumentInfoCreator();

  public final int getPageCount() {
    return this.pages.size();
  }

  public final Page getPage(int index) {
    // An index outside 0 to getPageCount() - 1 throws IndexOutOfBoundsException from the list.
    return (Page) this.pages.get(index);
  }

  public final void addPage(Page page) {
    this.pages.add(page);
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(this.index);
    parcel.writeInt(this.tileSize);
    parcel.writeString(this.format);
    // Adding or reordering a field here needs the same change in the Parcel constructor, or every
    // later field is read wrongly.
    parcel.writeTypedList(this.pages);
  }
}
