/*
 * Singleton that builds a list of the downloaded JPEG images and MP4 videos on the device from
 * MediaStore, and watches those stores for changes. loadMedia queries the image and video content
 * URIs. It keeps only visible, non-empty files whose path lies under a downloaded-item path from
 * AssetTransferManager, fills a MediaItem for each with date, orientation and duration, and hands
 * the list to the default album. On each run it also registers a new MediaChangeObserver, which
 * calls the listeners when the stores change. getAlbum and getMediaItem look up the results
 * afterwards.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * メディア情報管理
 */
public final class MediaLibrary {
    /**
     * シングルトンインスタンス
     */
    private static MediaLibrary instance = new MediaLibrary();

    /**
     * Matches the EXIF DateTime layout, with colons between the date parts. Locale.US keeps
     * parsing independent of the device locale.
     */
    private static final SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

    /**
     * メディア変更リスナーリスト
     */
    final ArrayList listeners = new ArrayList();

    final ArrayList pendingItems = new ArrayList();

    /**
     * アルバムリスト
     */
    private ArrayList<MediaGroupList> albums = new ArrayList<>();

    /**
     * loadMedia queries and observes both stores, images first.
     */
    private Uri[] contentUris = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};

    /**
     * 変更監視オブザーバー
     */
    private ContentObserver contentObserver = null;

    /**
     * 非公開コンストラクタ
     */
    private MediaLibrary() {
        MediaGroupList defaultAlbum = new MediaGroupList();
        // The default album is keyed by lastUpdated 0, the value loadMedia asks getAlbum for.
        defaultAlbum.lastUpdated = 0;
        this.albums.add(defaultAlbum);
    }

    /**
     * EXIF日付読み込み
     * @param filePath  対象画像ファイルパス
     * @return  exifDateFormat で解析した Date オブジェクト、取得できない場合は null
     */
    private static Date readExifDate(String filePath) {
        Date exifDate = null;

        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            String exifDateString = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (exifDateString != null) {
                // A missing attribute, an unreadable file or text that does not match
                // exifDateFormat all give null, and loadMedia then falls back to DATE_ADDED.
                exifDate = exifDateFormat.parse(exifDateString);
            }
        }
        catch (Exception ex) {
            // no procedure
        }

        return exifDate;
    }

    /**
     * @return シングルトン
     */
    public static MediaLibrary getInstance() {
        return instance;
    }

    /**
     * アルバムを取得する
     * @param lastUpdated   対象アルバムの最終更新時刻
     * @return  対象アルバム MediaGroupList型オブジェクト、見つからない場合は新しいオブジェクト
     */
    public final MediaGroupList getAlbum(long lastUpdated) {
        MediaGroupList targetAlbum = null;

        for (MediaGroupList album : this.albums) {
            if (album.lastUpdated == lastUpdated) {
                targetAlbum = album;
                break;
            }
        }

        // The new album is not added to albums, so changes to it are not seen by getMediaItem or
        // by later getAlbum calls.
        if (targetAlbum == null) {
            targetAlbum = new MediaGroupList();
        }

        return targetAlbum;
    }

    /**
     * 画像の検索処理
     * <p>
     *     ダウンロード先フォルダ配下の画像・動画のみを対象とする
     * </p>
     * @param activity メイン画面
     */
    public final void loadMedia(Activity activity) {
        // デフォルトアルバム取得
        MediaGroupList albumList;
        ArrayList<MediaItem> tempItems;

        try {
            albumList = this.getAlbum(0);
            // The default album is emptied first, so it holds only this call's results. If the
            // scan fails before setMediaItems, it stays empty.
            albumList.monthGroups.clear();
            albumList.mediaItems.clear();

            // オブザーバー再作成
            if (this.contentObserver != null) {
                // Unregistering the previous observer keeps repeated calls from leaving several
                // observers registered.
                activity.getContentResolver().unregisterContentObserver(this.contentObserver);
            }

            // new Handler() binds to the looper of the calling thread. loadMedia must therefore
            // run on a thread with a looper, and change callbacks run on that thread.
            this.contentObserver = new MediaChangeObserver(this, new Handler());

            // ダウンロード先パスを小文字化して保持する
            ArrayList downloadedFileArr = AssetTransferManager.getInstance().getDownloadedItems();
            ArrayList<String> downloadedItemSet = new ArrayList<>();

            for (String downloadedItem : (ArrayList<String>) downloadedFileArr) {
                if (downloadedItem != null) {
                    // Folded with Locale.ENGLISH so that case mapping does not change with the
                    // device locale, matching how each file path is folded below.
                    downloadedItemSet.add(downloadedItem.toLowerCase(Locale.ENGLISH));
                }
            }

            tempItems = new ArrayList<>();

            // ContentProvider 検索
            for (Uri contentUri : this.contentUris) {
                // Registered with notifyForDescendants set to true, so changes to any item URI
                // under the store also reach the observer.
                activity.getContentResolver().registerContentObserver(contentUri, true, this.contentObserver);
                Cursor cursor = activity.getContentResolver().query(contentUri, null, null, null, null);

                if (cursor != null) {
                    // カラム取得
                    int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

                    while (cursor.moveToNext()) {
                        // カレントカラム情報収集
                        try {
                            // A failure anywhere in this block skips only this row, through the
                            // catch at the end of the loop.
                            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                            String fplString = cursor.getString(dataIndex);
                            File fpl = new File(fplString);

                            // 読み込み対象外ファイルの省略
                            if (fpl.isHidden() || fpl.length() <= 0) {
                                continue;
                            }

                            // ファイル名から種別を判定、画像・動画以外は省略
                            MediaType mediaType;
                            // Only JPEG and MP4 names are kept, judged by the file name rather
                            // than by which store is being queried.
                            if (MediaUtils.isJpegFileName(fpl.getName())) {
                                mediaType = MediaType.IMAGE;
                            }
                            else if (MediaUtils.isMp4FileName(fpl.getName())) {
                                mediaType = MediaType.VIDEO;
                            }
                            else {
                                continue;
                            }

                            // フィルター処理
                            String isDownloadedFilePath = fpl.toString();
                            if (isDownloadedFilePath != null) {
                                isDownloadedFilePath = isDownloadedFilePath.toLowerCase(Locale.ENGLISH);
                            }

                            // 取得対象フォルダに含まれるファイルパスと比較する
                            boolean isExistDownloadedItem = false;
                            if (isDownloadedFilePath != null) {
                                for (String downloadedItem : downloadedItemSet) {
                                    // A plain string prefix test on lowercased paths: a downloaded
                                    // entry "/Storage/DL" becomes "/storage/dl" and matches
                                    // "/storage/dl/a.jpg".
                                    if (isDownloadedFilePath.startsWith(downloadedItem)) {
                                        isExistDownloadedItem = true;
                                        break;
                                    }
                                }
                            }

                            // 取得対象フォルダに含まれていない場合は省略
                            if (!isExistDownloadedItem) {
                                continue;
                            }

                            // 撮影日時取得
                            Date dateTaken = null;
                            if (MediaType.IMAGE.equals(mediaType)) {
                                // Exif情報より優先取得
                                dateTaken = MediaLibrary.readExifDate(fplString);

                                if (dateTaken == null) {
                                    // システム保存日時
                                    dateTaken = new Date(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000);
                                }
                            }
                            else if (MediaType.VIDEO.equals(mediaType)) {
                                // The video DATE_TAKEN column is already in milliseconds and is
                                // used as it is.
                                dateTaken = new Date(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN)));
                            }

                            // 画像の回転角度取得
                            int orientation = 0;
                            if (MediaType.IMAGE.equals(mediaType)) {
                                orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
                                // A value of 0 from MediaStore is treated as missing, so EXIF is
                                // read instead. A file that really sits at 0 degrees reads
                                // ORIENTATION_NORMAL and ends at 0.
                                if (orientation == 0) {
                                    // MediaStore に回転情報が無い場合は EXIF から取得、取得失敗時はアイテムを省略
                                    try {
                                        ExifInterface exifInterface = new ExifInterface(fpl.getAbsolutePath());
                                        orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                        continue;
                                    }

                                    // The EXIF codes for the three rotations become degrees. Any
                                    // other code, such as a mirrored one, is kept as the raw EXIF
                                    // value.
                                    switch (orientation) {
                                        case ExifInterface.ORIENTATION_NORMAL : {
                                            orientation = 0;
                                            break;
                                        }
                                        case ExifInterface.ORIENTATION_ROTATE_90 : {
                                            orientation = 90;
                                            break;
                                        }
                                        case ExifInterface.ORIENTATION_ROTATE_180 : {
                                            orientation = 180;
                                            break;
                                        }
                                        case ExifInterface.ORIENTATION_ROTATE_270 : {
                                            orientation = 270;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            }

                            // 動画の再生時間（秒）
                            long fileSize = 0;
                            if (MediaType.VIDEO.equals(mediaType)) {
                                // DURATION is in milliseconds, and integer division truncates to
                                // whole seconds, so 65400 becomes 65. The result goes into
                                // fileSize, which stays 0 for images.
                                fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)) / 1000;
                            }

                            // アイテム生成
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.filePath = fplString;
                            mediaItem.mediaId = id;
                            // Without a date, the item keeps the default dateTaken of MediaItem.
                            if (dateTaken != null) {
                                mediaItem.dateTaken = dateTaken;
                            }
                            mediaItem.orientation = orientation;
                            mediaItem.fileSize = fileSize;
                            mediaItem.mediaType = mediaType;

                            // アイテムをリストに追加
                            tempItems.add(mediaItem);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } // while

                    // Closed only after every row of this store has been read.
                    cursor.close();
                } // if
            } // for
            // アルバムに取得情報設定
            albumList.setMediaItems(tempItems);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * IDで指定したアイテムの取得
     * @param mediaIndex    取得対象ID
     * @return  見つかったアイテムクラス、見つからない場合は null
     */
    public final MediaItem getMediaItem(long mediaIndex) {
        // Searches the items of each album in order and returns the first with the given id, or
        // null when no album has it.
        for (MediaGroupList album : this.albums) {
            Iterator iterator = album.mediaItems.iterator();
            while (iterator.hasNext()) {
                MediaItem mediaItem = (MediaItem) iterator.next();
                if (mediaItem.mediaId == mediaIndex) {
                    return mediaItem;
                }
            }
        }

        return null;
    }
}
