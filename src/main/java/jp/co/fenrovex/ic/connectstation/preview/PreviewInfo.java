/*
 * Describes one previewable image, either an item in a remote album or an item from the local
 * media library. Each instance keeps three slots of path, width, height and orientation: slot 0 is
 * the main image, and slots 1 and 2 come from the item's thumbnail labels. collectPreviews builds
 * a whole list of these for a pager and reports the starting index, and getPosition2 finds that
 * index again without building a list. The class is Parcelable, so that list can be written into
 * saved state and rebuilt through PreviewInfoCreator.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.Album;
import jp.co.fenrovex.ic.connectstation.FileInfo;
import jp.co.fenrovex.ic.connectstation.ConnectSession;
import jp.co.fenrovex.ic.connectstation.ContentItem;
import jp.co.fenrovex.ic.connectstation.DeviceManager;
import jp.co.fenrovex.ic.connectstation.DualLabel;
import jp.co.fenrovex.ic.connectstation.MediaItem;
import jp.co.fenrovex.ic.connectstation.MediaLibrary;
import jp.co.fenrovex.ic.connectstation.MediaUtils;

public final class PreviewInfo implements Parcelable {
    /**
     * The Parcelable contract needs this public static field; reading goes through
     * PreviewInfoCreator and the package-visible parcel constructor.
     */
    public static final Creator CREATOR = new PreviewInfoCreator();
    /**
     * Indexed like paths. Slot 0 starts at 0 and is filled by updateFrom or loadDimensions. Slots
     * 1 and 2 keep these preset values unless a parcel overwrites them.
     */
    final long[] widths = {0L, 480L, 160L};
    final long[] heights = {0L, 320L, 120L};
    /**
     * A value of -1 means unknown. updateFrom stores enum ordinal plus 1, so any value it sets is
     * at least 1, and getOrientation treats values of 0 or less as unknown.
     */
    private final int[] orientations = {-1, -1, -1};
    final String deviceId;
    final long albumId;
    /**
     * Not final, because the page fragment's onCancel fills in a missing id later and rebuilds key
     * to match.
     */
    long itemId;
    /**
     * A value of 0 or more marks a local media item. That choice switches loadDimensions,
     * getOrientation and getLocalItem to their local paths.
     */
    private final long localId;
    boolean isRemote;
    /**
     * Remote items use the form deviceId_albumId_itemId; local items use -1_-1_localId, so local
     * id 42 gives "-1_-1_42".
     */
    String key;
    long timestamp;
    private String[] paths;

    private PreviewInfo() {
        this.deviceId = null;
        this.albumId = -1L;
        this.itemId = -1L;
        this.localId = -1L;
        this.isRemote = false;
        this.key = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The three arrays are filled in
     * place, so the written arrays must have the same three-slot lengths.
     */
    private PreviewInfo(Parcel source) {
        this.deviceId = source.readString();
        this.albumId = source.readLong();
        this.itemId = source.readLong();
        this.localId = source.readLong();
        this.isRemote = source.readInt() != 0;
        this.key = source.readString();
        this.timestamp = source.readLong();
        this.paths = source.createStringArray();
        source.readLongArray(this.widths);
        source.readLongArray(this.heights);
        source.readIntArray(this.orientations);
    }

    /**
     * Package-visible entry point for PreviewInfoCreator, since the parcel constructor is private;
     * the byte only sets this signature apart.
     */
    PreviewInfo(Parcel source, byte unused) {
        this(source);
    }

    /**
     * Builds a local media entry. Only slot 0 gets a path, from filePath, and slots 1 and 2 stay
     * null. The remote ids are -1, so getItem returns null for it.
     */
    private PreviewInfo(MediaItem item) {
        this.deviceId = null;
        this.albumId = -1L;
        this.itemId = -1L;
        this.localId = item.mediaId;
        this.isRemote = true;
        this.key = "-1_-1_" + this.localId;
        Date date = item.getDate();
        if (date != null) {
            this.timestamp = date.getTime();
        } else {
            this.timestamp = 0L;
        }
        this.paths = new String[3];
        this.paths[0] = item.filePath;
    }

    /**
     * isRemote stays false and paths stays null until the item has resources. Until then getPath
     * returns null for every slot.
     */
    private PreviewInfo(ConnectSession session, Album album, ContentItem item) {
        this.deviceId = session.serverId;
        this.albumId = album.albumId;
        this.itemId = item.id;
        this.localId = -1L;
        // key format: deviceId_albumId_itemId
        this.key = this.deviceId + "_" + this.albumId + "_" + this.itemId;
        if (item.hasResources()) {
            this.updateFrom(item);
        }
    }

    /**
     * Finds the pager index of the requested item without building a list. When the album and item
     * ids are both 0 or more, it searches the remote album's item list. Otherwise, when the asset
     * id is 0 or more, it searches the media list of local album 0. Any failed lookup gives -1,
     * and indexOf also gives -1 when the item is not in the list.
     */
    static int getPosition2(String paramString, long paramLong1, long paramLong2, long paramLong3) {
        if ((paramLong1 >= 0L) && (paramLong2 >= 0L)) {
            if (paramString != null) {
                ConnectSession localDevice = DeviceManager.getInstance().findDeviceByIdentifier(paramString);
                if (localDevice != null) {
                    Album localAlbum = localDevice.findAlbum(paramLong1);
                    if (localAlbum != null) {
                        List localList = localAlbum.getAllItems();
                        ContentItem localItem = localAlbum.findItem(paramLong2);
                        new StringBuilder("PreviewInfo#getPosition() Album.itemWithIdentifier(")
                                .append(paramLong2).append(")=").append(localItem != null);
                        if (localItem != null) {
                            return localList.indexOf(localItem);
                        }
                    }
                }
            }
            return -1;
        }

        if (paramLong3 >= 0L) {
            List localList = MediaLibrary.getInstance().getAlbum(0L).mediaItems;
            if (localList != null) {
                MediaItem localItem = MediaLibrary.getInstance().getMediaItem(paramLong3);
                if (localItem != null) {
                    return localList.indexOf(localItem);
                }
            }
        }

        return -1;
    }

    /**
     * Appends one PreviewInfo to the caller's list for every non-null item, and returns the loop
     * index of the first item whose id matches. For example, albumId 3 and itemId 7 with items of
     * ids 5, 7 and 9 adds three entries and returns 1. When neither id branch applies, or a lookup
     * fails, it returns -1; a failed lookup returns before anything is added.
     */
    static int collectPreviews(String paramString, long paramLong1, long paramLong2, long paramLong3, ArrayList paramArrayList) {
        int i = -1;
        if ((paramLong1 >= 0L) && (paramLong2 >= 0L)) {
            if (paramString == null) {
                return -1;
            }
            ConnectSession localDevice = DeviceManager.getInstance().findDeviceByIdentifier(paramString);
            new StringBuilder("PreviewInfo#getInfo() DeviceManager.deviceWithIdentifier(")
                    .append(paramString).append(")=").append(localDevice != null);
            if (localDevice == null) {
                return -1;
            }
            Album localAlbum = localDevice.findAlbum(paramLong1);
            new StringBuilder("PreviewInfo#getInfo() Device.albumWithIdentifier(").append(paramLong1).append(")=")
                    .append(localAlbum != null);
            if (localAlbum == null) {
                return -1;
            }
            List localList = localAlbum.getAllItems();
            int j = localList.size();
            for (int k = 0; k < j; ++k) {
                ContentItem localItem = (ContentItem) localList.get(k);
                if (localItem != null) {
                    long l = localItem.id;
                    // Checking i == -1 keeps the first match if several items share an id.
                    if ((i == -1) && (l == paramLong2)) {
                        i = k;
                    }
                    paramArrayList.add(new PreviewInfo(localDevice, localAlbum, localItem));
                }
            }
        } else if (paramLong3 >= 0L) {
            List localList = MediaLibrary.getInstance().getAlbum(0L).mediaItems;
            if (localList == null) {
                return -1;
            }
            int j = localList.size();
            for (int k = 0; k < j; ++k) {
                MediaItem localItem = (MediaItem) localList.get(k);
                if (localItem != null) {
                    if ((i == -1) && (localItem.mediaId == paramLong3)) {
                        i = k;
                    }
                    paramArrayList.add(new PreviewInfo(localItem));
                }
            }
        }
        return i;
    }

    /**
     * Returns null for a slot outside the array, and for every slot while paths is still unset.
     */
    public final String getPath(int paramInt) {
        return ((this.paths == null) || (paramInt < 0) || (paramInt >= this.paths.length)) ? null : this.paths[paramInt];
    }

    /**
     * Needs paths to be set, or it does nothing. Local items always measure their own slot 0 file.
     * Remote items are measured only when a path is passed in; PreviewLoadTask passes null, so
     * remote sizes come from updateFrom instead. Being synchronized keeps a background measure
     * from interleaving with another caller.
     */
    public final synchronized void loadDimensions(String paramString) {
        if ((this.widths != null) && (this.widths.length > 0) && (this.heights != null) && (this.heights.length > 0) && (this.paths != null) && (this.paths.length > 0)) {
            String str = null;
            if (this.localId >= 0L) {
                str = this.paths[0];
            } else if (paramString != null) {
                str = paramString;
            }
            if (str != null) {
                if (MediaUtils.isMp4FileName(str)) {
                    Bitmap localBitmap = ImageUtils.getVideoThumbnail(str);
                    if (localBitmap != null) {
                        this.widths[0] = localBitmap.getWidth();
                        this.heights[0] = localBitmap.getHeight();
                    }
                } else {
                    BitmapFactory.Options localOptions = new BitmapFactory.Options();
                    // Decoding only the bounds reads the image size from its header without
                    // allocating pixel memory.
                    localOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(str, localOptions);
                    this.widths[0] = localOptions.outWidth;
                    this.heights[0] = localOptions.outHeight;
                }
            }
        }
    }

    /**
     * Rebuilds paths from scratch on each call, so URLs from any earlier update are dropped.
     */
    final void updateFrom(ContentItem item) {
        boolean isOriginal = false;
        this.isRemote = item.hasResources();
        Date localDate = item.getDate();
        if (localDate != null) {
            this.timestamp = localDate.getTime();
        } else {
            this.timestamp = 0L;
        }
        this.paths = new String[3];
        URL localURL = item.getJpegUrl();
        if (localURL != null) {
            this.paths[0] = localURL.toString();
            isOriginal = true;
        }
        FileInfo assetInfo = item.findJpeg();
        if (assetInfo != null) {
            this.widths[0] = assetInfo.width;
            this.heights[0] = assetInfo.height;
            // Adding 1 keeps every set orientation at 1 or more, apart from the -1 that means
            // unknown.
            this.orientations[0] = assetInfo.orientation.ordinal() + 1;
        }

        DualLabel thumbnail = item.thumbnail;
        URL subTextUrl = null;
        if (thumbnail != null) {
            // The sub-text label resolves into slot 1 and the text label into slot 2; either slot
            // stays null when it cannot be resolved.
            subTextUrl = item.resolveUrl(item.thumbnail.subText);
        }
        if (subTextUrl != null) {
            this.paths[1] = subTextUrl.toString();
        }

        URL textUrl = null;
        if (item.thumbnail != null) {
            textUrl = item.resolveUrl(item.thumbnail.text);
        }
        if (textUrl != null) {
            this.paths[2] = textUrl.toString();
        }

        DualLabel thumbnailLabel = item.thumbnail;
        if (thumbnailLabel != null) {
            this.orientations[1] = thumbnailLabel.subTextStyle.ordinal() + 1;
            this.orientations[2] = thumbnailLabel.textStyle.ordinal() + 1;
        }
        // without an original image the first slot falls back to the second one
        if (!isOriginal) {
            this.paths[0] = this.paths[1];
            this.widths[0] = 0L;
            // Width and height of slot 0 are reset to 0 even when findJpeg supplied values earlier
            // in this call.
            this.heights[0] = 0L;
            this.orientations[0] = this.orientations[1];
        }
    }

    public final boolean isLocal() {
        return this.localId >= 0L;
    }

    /**
     * Returns 0 for a slot outside the array, and otherwise the stored value. For local items an
     * unknown value is replaced by the file's EXIF orientation, which defaults to 1 when the tag
     * is missing; MP4 files are skipped. The EXIF value is read again on each call and never
     * stored, and an IOException leaves the stored value in place.
     */
    public final int getOrientation(int type) {
        if ((this.orientations == null) || (type < 0) || (type >= this.orientations.length)) {
            return 0;
        }
        int i = this.orientations[type];
        if (this.localId >= 0L) {
            if ((i <= 0) && (this.paths != null) && (this.paths[type] != null) && (!MediaUtils.isMp4FileName(this.paths[type]))) {
                try {
                    i = new ExifInterface(this.paths[type]).getAttributeInt("Orientation", 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return i;
    }

    /**
     * Looks the item up live through DeviceManager. It returns null when any id is missing or when
     * the device, album or item is no longer found.
     */
    public final ContentItem getItem() {
        if ((this.deviceId == null) || (this.albumId < 0L) || (this.itemId < 0L)) {
            return null;
        }
        ConnectSession localDevice = DeviceManager.getInstance().findDeviceByIdentifier(this.deviceId);
        if (localDevice != null) {
            Album localAlbum = localDevice.findAlbum(this.albumId);
            if (localAlbum != null) {
                return localAlbum.findItem(this.itemId);
            }
        }
        return null;
    }

    public final MediaItem getLocalItem() {
        if (this.localId >= 0L) {
            return MediaLibrary.getInstance().getMediaItem(this.localId);
        }
        return null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeString(this.deviceId);
        paramParcel.writeLong(this.albumId);
        paramParcel.writeLong(this.itemId);
        paramParcel.writeLong(this.localId);
        paramParcel.writeInt(this.isRemote ? 1 : 0);
        paramParcel.writeString(this.key);
        paramParcel.writeLong(this.timestamp);
        paramParcel.writeStringArray(this.paths);
        paramParcel.writeLongArray(this.widths);
        paramParcel.writeLongArray(this.heights);
        paramParcel.writeIntArray(this.orientations);
    }
}
