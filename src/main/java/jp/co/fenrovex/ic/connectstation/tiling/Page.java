/*
 * Holds one page's image metadata (pixel size, tile layout, orientation code, placeholder flag)
 * and parcels it so it can travel inside a DocumentInfo. TileGrid reads its path, size and tile
 * fields to build a pyramid. The string setters parse decimal text and ignore null.
 */
package jp.co.fenrovex.ic.connectstation.tiling;

import android.os.Parcel;
import android.os.Parcelable;

public final class Page implements Parcelable {
  public final String id;
  public final String path;

  public int tileSize = 256;
  public int overlap = 1;
  public String format = "jpg";

  public int width;
  public int height;
  public boolean placeholder;
  public String timestamp;

  public int orientation;

  public Page(String pageId, String pagePath) {
    this.id = pageId;
    this.path = pagePath;
    // A page whose path is exactly "Dummy" is flagged as a placeholder; a null path throws
    // NullPointerException here.
    this.placeholder = this.path.equals("Dummy");
  }

  public final void setWidth(String width) {
    if (width != null) {
      // Integer.valueOf throws NumberFormatException for text that is not a decimal integer, and
      // the width is then left unchanged.
      this.width = Integer.valueOf(width).intValue();
    }
  }

  public final void setHeight(String height) {
    if (height != null) {
      this.height = Integer.valueOf(height).intValue();
    }
  }

  public final void setOrientation(String orientation) {
    if (orientation != null) {
      this.orientation = Integer.valueOf(orientation).intValue();
    }
  }

  public static int orientationToDegrees(int orientation) {
    int degrees;

    // Unlisted codes take the default case and give 0 degrees; for example 6 and 7 give 90, and 5
    // and 8 give 270.
    switch (orientation) {
      default:
      case 0:
      case 1:
      case 4:
        degrees = 0;
        break;
      case 2:
      case 3:
        degrees = 180;
        break;
      case 6:
      case 7:
        degrees = 90;
        break;
      case 5:
      case 8:
        degrees = 270;
        break;
    }
    return degrees;
  }

  public static boolean isMirrored(int orientation) {
    boolean mirrored;

    // Only codes 2, 4, 5 and 7 are mirrored; combined with the method above, 5 means mirrored at
    // 270 degrees and 6 unmirrored at 90.
    switch (orientation) {
      default:
      case 0:
      case 1:
      case 3:
      case 6:
      case 8:
        mirrored = false;
        break;
      case 2:
      case 4:
      case 5:
      case 7:
        mirrored = true;
        break;
    }
    return mirrored;
  }

  /**
   * Reads the fields in exactly the order that writeToParcel writes them; changing one side alone
   * misaligns every later field.
   */
  protected Page(Parcel in) {
    this.id = in.readString();
    this.path = in.readString();
    this.tileSize = in.readInt();
    this.overlap = in.readInt();
    this.format = in.readString();
    this.width = in.readInt();
    this.height = in.readInt();
    this.placeholder = in.readInt() != 0;
    this.timestamp = in.readString();
    this.orientation = in.readInt();
  }

  public static final Creator CREATOR = new PageCreator();

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.path);
    dest.writeInt(this.tileSize);
    dest.writeInt(this.overlap);
    dest.writeString(this.format);
    dest.writeInt(this.width);
    dest.writeInt(this.height);
    // The flag travels as an int, 1 or 0, and is read back as true for any nonzero value.
    dest.writeInt(this.placeholder ? 1 : 0);
    dest.writeString(this.timestamp);
    dest.writeInt(this.orientation);
  }
}
