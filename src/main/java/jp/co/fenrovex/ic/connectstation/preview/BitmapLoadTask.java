/*
 * Loads the detail image for a preview off the main thread and hands it to the owning
 * PreviewFragment: doInBackground fetches a cached bitmap for the info's URL and rotates it to its
 * orientation, and onPostExecute passes the result, possibly null, to showBitmap on the UI thread.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;

import jp.co.fenrovex.ic.connectstation.AssetTransferManager;
import jp.co.fenrovex.ic.connectstation.Orientation;

final class BitmapLoadTask extends AsyncTask
{
    final PreviewFragment owner;
    BitmapLoadTask(PreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object[] infos)
    {
        return loadBitmap((PreviewInfo[])infos);
    }
    @Override
    protected final void onPostExecute(Object bitmap)
    {
        super.onPostExecute((Bitmap)bitmap);
        owner.showBitmap((Bitmap)bitmap);
    }

    // 詳細画像を取得し、向きに合わせて回転する
    private static Bitmap loadBitmap(PreviewInfo... infoParam)
    {
        Bitmap result = null;

        // Only the first PreviewInfo passed to execute is used.
        PreviewInfo info = infoParam[0];
        int orientation = info.getOrientation(2);
        URL url = null;
        try {
            String urlStr = info.getPath(2);
            if (urlStr != null) {
                url = new URL(urlStr);
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A null result follows when the path is null or malformed, or when the orientation is
        // zero or negative.
        if ((url != null) && (orientation > 0)) {
            result = AssetTransferManager.getInstance().getCachedBitmap(url, Orientation.Normal);
            if (result != null) {
                result = ImageUtils.rotateBitmap(result, orientation);
            }
        }
        return result;
    }
};
