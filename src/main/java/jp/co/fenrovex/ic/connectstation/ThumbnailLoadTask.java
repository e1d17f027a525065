/*
 * Loads one thumbnail in the background and reports it on the UI thread. doInBackground asks
 * MediaStore for the MINI_KIND thumbnail of an image or video by id, rotates it by the stored
 * orientation and shrinks it to fit a 110 by 110 box; other media types or any exception give
 * null. onPostExecute passes a non-null result to the owner's cache under the id string and hands
 * the result to the listener. It then frees its slot in ThumbnailCache and starts the next pending
 * request.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;

final class ThumbnailLoadTask extends AsyncTask {
    private ThumbnailResultListener listener;
    private Context context = null;
    private long mediaId = 0;
    private int orientation = 0;
    private MediaType mediaType = MediaType.UNKNOWN;
    final ThumbnailCache owner;

    private ThumbnailLoadTask(ThumbnailCache owner, long mediaId, int orientation, MediaType mediaType, Context context, ThumbnailResultListener listener) {
        this.owner = owner;
        this.mediaId = mediaId;
        this.context = context;
        this.orientation = orientation;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    /**
     * The trailing byte is ignored; this only forwards to the private constructor.
     */
    ThumbnailLoadTask(ThumbnailCache owner, long mediaId, int orientation, MediaType mediaType, Context context, ThumbnailResultListener listener, byte b) {
        this(owner, mediaId, orientation, mediaType, context, listener);
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        Bitmap newBmp = null;

        try {
            // AUDIO and UNKNOWN load nothing and end with null.
            if (MediaType.IMAGE == mediaType) {
                newBmp =  MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
            } else if (MediaType.VIDEO == mediaType) {
                newBmp =  MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), mediaId, MediaStore.Video.Thumbnails.MINI_KIND, null);
            }
            if (newBmp == null) {
                return null;
            }
            Matrix matrix;
            // Orientations of 90, 180 and 270 rotate the bitmap by that many degrees; any other
            // value leaves it as it is.
            if (orientation != 0) {
                switch (orientation) {
                    default:
                        break;
                    case 0:
                        matrix = new Matrix();
                        matrix.postScale(1.0f, -1.0f);
                        newBmp = Bitmap.createBitmap(newBmp, 0, 0, newBmp.getWidth(), newBmp.getHeight(), matrix, true);
                        break;
                    case 90:
                        matrix = new Matrix();
                        matrix.postRotate(90.0f);
                        newBmp = Bitmap.createBitmap(newBmp, 0, 0, newBmp.getWidth(), newBmp.getHeight(), matrix, true);
                        break;
                    case 180:
                        matrix = new Matrix();
                        matrix.postRotate(180.0f);
                        newBmp = Bitmap.createBitmap(newBmp, 0, 0, newBmp.getWidth(), newBmp.getHeight(), matrix, true);
                        break;
                    case 270:
                        matrix = new Matrix();
                        matrix.postRotate(270.0f);
                        newBmp = Bitmap.createBitmap(newBmp, 0, 0, newBmp.getWidth(), newBmp.getHeight(), matrix, true);
                        break;
                }
            }
            // Scales by the smaller of the two ratios so the whole image fits in 110 by 110 with
            // its aspect kept; e.g. 160 by 120 gives 0.6875 and about 0.917, so 0.6875 is used and
            // the result is 110 by about 82.5 before rounding. Smaller bitmaps are not enlarged.
            if (newBmp.getWidth() > 110 || newBmp.getHeight() > 110) {
                Matrix matrix2 = new Matrix();
                float scaleWidth = 110.0f / newBmp.getWidth();
                float scaleHeight = 110.0f / newBmp.getHeight();
                float scaleRatio = Math.min(scaleWidth, scaleHeight);
                matrix2.postScale(scaleRatio, scaleRatio);
                newBmp = Bitmap.createBitmap(newBmp, 0, 0, newBmp.getWidth(), newBmp.getHeight(), matrix2, true);
            }
        } catch (Exception e) {
            // Failures in the content resolver or bitmap work are printed and turned into a null
            // result.
            e.printStackTrace();
            return null;
        }
        return newBmp;
    }

    @Override
    protected final void onPostExecute(Object object) {
        Bitmap bitmap = (Bitmap) object;
        if (bitmap == null) {
            if (listener != null) {
                listener.onThumbnailLoaded(null);
                // After reporting, the slot is given back and the next queued request started,
                // keeping at most 20 loads running.
                owner.activeTasks--;
                owner.processQueue();
            }
        } else {
            // The bitmap reaches the cache before the listener runs, so getThumbnail called inside
            // the callback already finds it.
            owner.cache.a(String.valueOf(mediaId), bitmap);
            if (listener != null) {
                listener.onThumbnailLoaded(bitmap);
                owner.activeTasks--;
                owner.processQueue();
            }
        }
    }
}
