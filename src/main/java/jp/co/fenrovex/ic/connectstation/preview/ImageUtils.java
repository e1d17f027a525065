/*
 * Static helpers for the preview package: they size against the screen, find preview fragments,
 * copy or download image files and save video thumbnails into cache paths, rotate bitmaps by EXIF
 * orientation and delete directory trees. The file writers report an int status: 0 on success, 1
 * when cancelled or interrupted, 2 for protocol or socket errors in downloads, and 99 for other
 * failures, and copies and downloads delete a partly written destination on any nonzero result.
 * activeCount tracks downloads in progress for callers that poll it.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;

// 画像関連のユーティリティメソッド
public final class ImageUtils
{
    /**
     * Process-wide flag changed and read only through setCancelled and isCancelled; the file
     * writers here check their CancelSignal instead.
     */
    private static boolean cancelled = false;
    /**
     * Number of downloadToFile calls still running; it goes up on entry, down on return, and
     * resetCounter forces it to zero.
     */
    private static int activeCount   = 0;

    public static int getScreenMinSize(Context context)
    {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Returns the shorter screen side in pixels, e.g. 1080 for a 1080x1920 display.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static void setCancelled(boolean isCancelled)
    {
        ImageUtils.cancelled = isCancelled;
    }
    public static boolean isCancelled()
    {
        return ImageUtils.cancelled;
    }

    public static List findPreviewFragments(FragmentManager manager)
    {
        // Collects every PreviewFragment the manager holds, in the manager's order.
        List<PreviewFragment> result = new ArrayList<PreviewFragment>();
        List<Fragment> fragments = manager.getFragments();
        for (Fragment f : fragments) {
            if (f instanceof PreviewFragment) {
                result.add((PreviewFragment)f);
            }
        }
        return result;
    }

    public static PreviewPageFragment findPageFragment(FragmentManager manager)
    {
        // Returns the first PreviewPageFragment found, or null when none is attached.
        PreviewPageFragment result = null;
        List<Fragment> fragments = manager.getFragments();
        for (Fragment f : fragments) {
            if (f instanceof PreviewPageFragment) {
                result = (PreviewPageFragment)f;
                break;
            }
        }
        return result;
    }

    public static int copyFileTo(String destPath, File inFile, CancelSignal cancelSignal)
    {
        FullSkipInputStream input = null;
        int result = 99;
        try {
            // Any failure here, including an unreadable source file, ends as 99 through the
            // Throwable catch.
            input = new FullSkipInputStream(new FileInputStream(inFile));
            result = writeStreamToFile(destPath, input, cancelSignal);
        }
        catch (Throwable e) {
            e.printStackTrace();
            result = 99;
        }
        finally {
            closeInputQuietly(input);
        }

        // A failed or cancelled copy removes whatever part of the destination was written.
        if (result != 0) {
            try {
                File file = new File(destPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    static void closeInputQuietly(InputStream stream)
    {
        if (stream != null) {
            try {
                stream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private static void closeOutputQuietly(OutputStream stream)
    {
        if (stream != null) {
            try {
                stream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static int writeStreamToFile(String destPath, InputStream input, CancelSignal cancelSignal)
            throws FileNotFoundException, ProtocolException, SocketException
    {
        OutputStream output = null;
        int result = 0;
        try {
            File file = new File(destPath);
            // An existing destination is replaced; if it cannot be deleted the write gives up with
            // 99 before opening anything.
            if (file.exists()) {
                if (!file.delete()) {
                    return 99;
                }
            }
            output = new BufferedOutputStream(new FileOutputStream(file), 4096);
            byte[] buffer = new byte[4096];

            int count;
            while (-1 != (count = input.read(buffer))) {
                // Cancellation is checked after each read and before that chunk is written, so the
                // chunk read when cancellation is seen is dropped and the file is left short with
                // status 1.
                if (cancelSignal.isCancelled()) {
                    result = 1;
                    break;
                }
                output.write(buffer, 0, count);
            }
        }
        catch (InterruptedIOException e) {
            result = 1;
        }
        catch (ProtocolException ex) {
            throw ex;
        }
        catch (SocketException ex) {
            throw ex;
        }
        catch (FileNotFoundException ex) {
            throw ex;
        }
        catch (Throwable e) {
            e.printStackTrace();
            result = 99;
        }
        finally {
            // Closing flushes the 4096-byte buffer, so the last partial chunk reaches the file
            // only here.
            closeOutputQuietly(output);
        }
        return result;
    }

    static int getCounter() { return ImageUtils.activeCount; }
    static void resetCounter() { ImageUtils.activeCount = 0; }
    public static int downloadToFile(String destPath, URL url, CancelSignal cancelSignal)
    {
        ImageUtils.activeCount++;
        int result = 99;
        boolean resume = false;
        // One retry is allowed after a ProtocolException: the first pass has retried false and
        // sets resume, the second has retried true and stops, leaving status 2.
        do {
            boolean retried = resume;
            resume = false;
            HttpURLConnection connection = null;
            FullSkipInputStream input = null;
            try {
                URLConnection base = url.openConnection();
                // Non-HTTP connections are not read, so result stays 99 and the destination is
                // deleted.
                if (base instanceof HttpURLConnection) {
                    connection = (HttpURLConnection) base;
                }
                if (connection != null) {
                    // Both timeouts are 180000 ms, three minutes.
                    connection.setReadTimeout(180000);
                    connection.setConnectTimeout(180000);
                    connection.connect();
                    input = new FullSkipInputStream(connection.getInputStream());
                    result = writeStreamToFile(destPath, input, cancelSignal);
                }
            }
            catch (InterruptedIOException e) {
                result = 1;
            }
            catch (ProtocolException e) {
                e.printStackTrace();
                result = 2;
                resume = !retried;
            }
            catch (SocketException e) {
                e.printStackTrace();
                result = 2;
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            finally {
                closeInputQuietly(input);
            }

            if (result != 0) {
                try {
                    File file = new File(destPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } while (resume);
        // The counter drops only after all retries, so PreviewCacheManager.isBusy sees the
        // download as active for the whole call, retries included.
        ImageUtils.activeCount--;
        return result;
    }

    public static Bitmap getVideoThumbnail(String filePath)
    {
        ThumbnailUtils util = new ThumbnailUtils();
        return ThumbnailUtils.createVideoThumbnail(filePath, 1); // MediaStore.Images.Thumbnails.MINI_KIND
    }
    public static int saveVideoThumbnail(String filePath, String previewPath, CancelSignal cancelSignal)
    {
        Bitmap bmp;
        // Null paths or a file with no extractable thumbnail give 99 without touching previewPath.
        if ((filePath != null) && (previewPath != null)) {
            bmp = getVideoThumbnail(filePath);
        }
        else {
            return 99;
        }
        if (bmp == null) {
            return 99;
        }
        OutputStream output = null;
        int result;
        try {
            File file = new File(previewPath);
            if (file.exists()) {
                if (!file.delete()) {
                    return 99;
                }
            }
            output = new BufferedOutputStream(new FileOutputStream(file), 4096);
            // Cancellation is checked once, before compressing; after that the JPEG at quality 100
            // is written in full.
            if (!cancelSignal.isCancelled()) {
                result = bmp.compress(Bitmap.CompressFormat.JPEG, 100, output) ? 0 : 99;
            }
            else {
                result = 1;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            result = 99;
        }
        finally {
            closeOutputQuietly(output);
        }

        return result;
    }

    /*
     * EXIF(Orientationの値)に応じて画像を回転させる。
     * orientation = { 1:回転しない   2:180度回転＋上下反転  3:180度回転   4:上下反転
     *                 5:反時計回りに90度回転＋上下反転  6:時計回りに90度回転  7:時計回りに90度回転＋上下反転  8:時計回りに270度回転 }
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation)
    {
        int rotDegree = 0;
        boolean isFlip = false;

        switch (orientation)
        {
        case 1:
            break;
        case 2:
            rotDegree = 180;
            isFlip = true;
            break;
        case 3:
            rotDegree = 180;
            break;
        case 4:
            isFlip = true;
            break;
        case 5:
            rotDegree = 270;
            isFlip = true;
            break;
        case 6:
            rotDegree = 90;
            break;
        case 7:
            rotDegree = 90;
            isFlip = true;
            break;
        case 8:
            rotDegree = 270;
            break;
        default:
            break;
        }

        // Orientation 1 and values outside 1 to 8 return the input bitmap unchanged; the rest
        // rotate first and then mirror vertically, e.g. 7 rotates 90 degrees then flips, swapping
        // width and height.
        if ((rotDegree > 0) || isFlip) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotDegree);
            if (isFlip) {
                matrix.postScale(1.0f, -1.0f);
            }
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    public static void deleteRecursively(File target, boolean including)
    {
        if (target.exists()) {
            if (target.isDirectory()) {
                File[] children = target.listFiles();
                for (File child : children) {
                    deleteRecursively(child, true);
                }
            }
            // With including false the target's contents go but the target itself stays; children
            // are always deleted, so nested directories are emptied and removed.
            if (including) {
                target.delete();
            }
        }
    }
}
