/*
 * Checks transfers through the app's own screens under Robolectric: downloads from the station
 * into the phone's gallery folder, and uploads of photos and movies from the phone's camera
 * folder. Downloads are judged by file contents: savedDuring snapshots the gallery, runs a step,
 * waits for the progress screen to open and close, and returns only the contents that are new. For
 * uploads, phonePhoto and phoneMovie write files and list them in MediaStore (movies also get
 * shadow metadata). upload then opens the picker, ticks the files, runs an optional step and taps
 * upload. uploaded finds the copy in a station folder whose name starts with Upload, and the
 * @After hook stops the station after each test.
 */
package jp.co.fenrovex.ic.connectstation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.a.s;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.fenrovex.ic.connectstation.view.IndexPath;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/** T1–T8: transfers between the phone and the station stand-in, from the app's start; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /** Each test gets a fresh stand-in: the uploads and faults of one test reach no other. */
    @After
    public void freshStation() {
        Host.stopStation();
    }

    /**
     * Transfer progress is detected only by whether a ProgressFragment is found on a.
     */
    static boolean progressShown(s a) {
        return Host.fragment(a, ProgressFragment.class) != null;
    }

    // ---- downloads ----

    /** The folder saveToGallery writes to (the first folder App allows). */
    static File galleryDir() {
        return new File(AssetTransferManager.getInstance().getDownloadedItems().get(0).toString());
    }

    static Set<String> contents(File... files) throws Exception {
        Set<String> out = new HashSet<>();
        // listFiles gives null for a missing folder, and that case yields an empty set. Files are
        // compared by their bytes, so two identical files count once.
        for (File f : files == null ? new File[0] : files) {
            out.add(Arrays.toString(Files.readAllBytes(f.toPath())));
        }
        return out;
    }

    /** Runs the step, which opens the progress screen, until that screen closes; returns the files saved meanwhile. */
    static Set<String> savedDuring(s a, Step step) throws Exception {
        Set<String> old = contents(galleryDir().listFiles());
        step.run();
        waitTransferDone(a);
        Set<String> now = contents(galleryDir().listFiles());
        // Removing the earlier contents leaves only what the step added; a new file whose bytes
        // match an old one would not show.
        now.removeAll(old);
        return now;
    }

    static void waitTransferDone(s a) throws Exception {
        Host.waitFor(() -> progressShown(a), 5000);
        // The screen must first appear (within 5 s) and then close (within 15 s). Waiting only for
        // it to be absent could return before the transfer had even begun.
        Host.waitFor(() -> !progressShown(a), 15000);
    }

    interface Step {
        void run() throws Exception;
    }

    @Test
    public void t1DownloadsSelectedAlbumToGallery() throws Exception {
        AlbumActivity a = Host.selectAlbums(Host.openAlbums(), 0);
        Set<String> saved = savedDuring(a, () -> Host.toolbarButton(a, 0).performClick());
        // Album 0 holds the station's files 1 and 2, and exactly their contents arrive.
        assertEquals(contents(Host.stationFile(1), Host.stationFile(2)), saved);
        // each copy is registered with the phone's media store
        Set<String> rows = new HashSet<>();
        // Each row's _data path is read back, so the registered rows have to point at exactly the
        // saved files.
        for (ContentValues row : Host.media.rows.values()) {
            rows.add(Arrays.toString(Files.readAllBytes(new File(row.getAsString("_data")).toPath())));
        }
        assertEquals(saved, rows);
    }

    @Test
    public void t2DownloadsSelectedItems() throws Exception {
        AlbumActivity a = Host.selectItems(Host.openAlbums(), 3, 5);
        // Only the ticked items 3 and 5 are saved.
        assertEquals(contents(Host.stationFile(3), Host.stationFile(5)), savedDuring(a, () -> Host.toolbarButton(a, 0).performClick()));
    }

    @Test
    public void t3DownloadsPreviewedItem() throws Exception {
        AlbumActivity a = Host.openAlbums();
        ItemFragment f = Host.fragment(a, ItemFragment.class);
        // Clicking item 2 opens its preview, and the preview's toolbar button 0 downloads just
        // that item.
        f.onItemClicked(Host.pathOf(f, 2));
        PreviewActivity p = Host.waitForNext(a, 5000);
        assertEquals(contents(Host.stationFile(2)), savedDuring(p, () -> Host.toolbarButton(p, 0).performClick()));
    }

    @Test
    public void t7CancelsRunningDownload() throws Exception {
        AlbumActivity a = Host.selectItems(Host.openAlbums(), 1, 2);
        Application app = RuntimeEnvironment.getApplication();
        Set<String> saved = savedDuring(a, () -> {
            Host.toolbarButton(a, 0).performClick();
            // the checks passed: the transfer service starts and the copy begins 250 ms later
            Host.waitFor(() -> {
                // Takes started services off the queue until DownloadUploadService appears.
                // Cancelling only then hits the copy itself rather than the checks before it.
                for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
                    if (i.getComponent().getClassName().equals(DownloadUploadService.class.getName())) {
                        return true;
                    }
                }
                return false;
            }, 10000);
            a.findViewById(R.id.uiid_progress_cancelButton).performClick();
        });
        // Nothing was saved, and the cancellation is reported.
        assertTrue(saved.isEmpty());
        assertEquals(a.getString(R.string.ms_DownloadCanceled), Host.message(Host.dialog(a)));
    }

    /** A movie and a JPEG over 1 GiB on the station are not downloaded; after OK the album's photos are. */
    @Test
    public void downloadSkipsMoviesAndFilesOver1GiB() throws Exception {
        Host.station();
        // Adds a small movie file to the Family album.
        Files.write(new File(Host.stationDir, "Family/m.mp4").toPath(), new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        try (RandomAccessFile big = new RandomAccessFile(new File(Host.stationDir, "Family/big.jpg"), "rw")) {
            // (1L << 30) + 1 = 1,073,741,825 bytes, one byte over 1 GiB. setLength sizes the file
            // without writing the data.
            big.setLength((1L << 30) + 1);
        }
        // The station is restarted on the same folder once the new files are in place.
        Host.restartStation(Host.stationDir);
        AlbumActivity a = Host.selectAlbums(Host.openAlbums(), 0);
        Set<String> saved = savedDuring(a, () -> {
            Host.toolbarButton(a, 0).performClick();
            // A warning dialog comes first, and pressing OK continues with the rest.
            Host.press(Host.waitForDialog(a), AlertDialog.BUTTON_POSITIVE);
        });
        // Only the two ordinary photos, files 1 and 2, are saved.
        assertEquals(contents(Host.stationFile(1), Host.stationFile(2)), saved);
        assertEquals(a.getString(R.string.ms_DownloadErrorSomeFile), Host.message(Host.dialog(a)));
    }

    // ---- uploads ----

    /** A JPEG in the phone's camera folder, listed in MediaStore. */
    static File phonePhoto(String name, Color color, long dateMs) throws Exception {
        File f = Host.phoneFile(name);
        // The date also goes into the JPEG as an ISO-8601 instant string.
        Host.writeJpeg(f, 320, 240, color, java.time.Instant.ofEpochMilli(dateMs).toString());
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        // date_added is in seconds, so the milliseconds are divided by 1000: 1500000000000 gives
        // 1500000000.
        v.put("date_added", dateMs / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    /** A movie in the camera folder, listed in MediaStore, with the metadata (and AVC track, if rotated) the platform would read. */
    static File phoneMovie(String name, int width, int height, int rotation) throws Exception {
        File f = Host.phoneFile(name);
        // The last byte comes from the name's hash, so movies with different names usually have
        // different contents.
        Files.write(f.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p', 1, 2, 3, (byte) name.hashCode()});
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        // datetaken is in milliseconds, and the duration is 3000 ms.
        v.put("datetaken", 1500000100000L);
        v.put("duration", 3000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        // The shadow retriever answers by path, so the app reads these values for this file only.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        if (rotation != 0) {
            // Only rotated movies get a 1024-byte AVC track, the track the conversion path looks
            // for.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), MediaFormat.createVideoFormat("video/avc", width, height), new byte[1024]);
        }
        return f;
    }

    /** The picker, opened from the all-items toolbar's upload button. */
    static ImagePickerActivity openPicker(AlbumActivity a) throws Exception {
        // On the all-items toolbar, button 2 is upload.
        Host.toolbarButton(a, 2).performClick();
        return Host.waitForNext(a, 5000);
    }

    static IndexPath pickerPath(ImagePickerFragment f, File file) {
        // Searches each month group in turn. The result is a (section, row) IndexPath, or null if
        // the file is not listed in the picker.
        for (int s = 0; s < f.model.monthGroups.size(); s++) {
            List<?> items = ((MonthGroup) f.model.monthGroups.get(s)).items;
            for (int r = 0; r < items.size(); r++) {
                if (((MediaItem) items.get(r)).filePath.equals(file.getPath())) {
                    return new IndexPath(s, r);
                }
            }
        }
        return null;
    }

    /** Opens the picker, ticks the files in Select mode and taps upload (after the step). */
    static ImagePickerActivity upload(Step before, File... files) throws Exception {
        ImagePickerActivity p = openPicker(Host.openAlbums());
        ImagePickerFragment f = Host.fragment(p, ImagePickerFragment.class);
        // Right navigation button 1 switches the picker to Select mode, so item clicks tick items
        // instead of opening a preview.
        Host.rightNavigationButton(p, 1).performClick();
        for (File file : files) {
            f.onItemClicked(pickerPath(f, file));
        }
        // Waits until AssetTransferManager reports no active uploads.
        Host.waitFor(() -> AssetTransferManager.getInstance().activeUploads == 0, 5000);
        // The step runs after the items are ticked and before upload is tapped. Tests use it to
        // stop the station or take its import lock at that moment.
        before.run();
        Host.toolbarButton(p, 0).performClick();
        return p;
    }

    /** The stand-in's copy of an uploaded phone file, or null. */
    static File uploaded(File phoneFile) {
        for (File dir : Host.stationDir.listFiles()) {
            File f = new File(dir, phoneFile.getName());
            // A copy counts only inside a folder whose name starts with Upload and under the phone
            // file's own name.
            if (dir.getName().startsWith("Upload") && f.exists()) {
                return f;
            }
        }
        return null;
    }

    static void assertUploaded(File phoneFile) throws Exception {
        File up = uploaded(phoneFile);
        assertNotNull(up);
        // The copy must match the phone file byte for byte.
        assertArrayEquals(Files.readAllBytes(phoneFile.toPath()), Files.readAllBytes(up.toPath()));
    }

    @Test
    public void t4UploadsPickedPhotoAndMovie() throws Exception {
        File photo = phonePhoto("t4.jpg", Color.ORANGE, 1500000000000L);
        File movie = phoneMovie("t4.mp4", 640, 480, 0);
        waitTransferDone(upload(() -> { }, photo, movie));
        assertUploaded(photo);
        assertUploaded(movie);
        // A successful upload leaves no dialog open.
        assertNull(Host.dialog(null));
        // the import lock was given back: another user gets it
        assertTrue(Host.asOtherUser("stg/lckimpt").contains("\"stat\":0"));
    }

    /** A name in other than ASCII: the declared body length has to count its UTF-8 bytes. */
    @Test
    public void t4UploadsPhotoNamedInJapanese() throws Exception {
        // Each of the two escaped characters takes three bytes in UTF-8, so the 6-character name
        // is 10 bytes long.
        File photo = phonePhoto("\u5199\u771f.jpg", Color.ORANGE, 1500000500000L);
        waitTransferDone(upload(() -> { }, photo));
        assertUploaded(photo);
    }

    @Test
    public void t5UploadsPreviewedPhoto() throws Exception {
        File photo = phonePhoto("t5.jpg", Color.PINK, 1500000200000L);
        ImagePickerActivity p = openPicker(Host.openAlbums());
        ImagePickerFragment f = Host.fragment(p, ImagePickerFragment.class);
        // Outside Select mode, clicking a picker item opens its preview, whose toolbar button 0
        // uploads it.
        f.onItemClicked(pickerPath(f, photo));
        PreviewActivity pv = Host.waitForNext(p, 5000);
        Host.toolbarButton(pv, 0).performClick();
        waitTransferDone(pv);
        assertUploaded(photo);
    }

    @Test
    public void t6UploadsCameraPhoto() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The device reports a camera, and an activity answers IMAGE_CAPTURE, so the picker's
        // camera button can start it.
        pm.setSystemFeature("android.hardware.camera.any", true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
        ImagePickerActivity p = openPicker(Host.openAlbums());
        Host.toolbarButton(p, 0).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(p).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", shot.intent.getAction());
        // the camera app writes the photo where it was told
        Uri output = shot.intent.getParcelableExtra("output");
        // The output URI's id is the key of the row the app inserted in Host.media. That row's
        // _data is the file the photo must be written to.
        File photo = new File(Host.media.rows.get(ContentUris.parseId(output)).getAsString("_data"));
        Host.writeJpeg(photo, 320, 240, Color.MAGENTA, "2017-07-14T02:40:00Z");
        // Returning RESULT_OK hands the photo back, and its upload starts.
        shadowOf(p).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitTransferDone(p);
        assertUploaded(photo);
    }

    /** Uploads with the stand-in stopped: the error dialog, which offers Retry and Cancel. */
    static AlertDialog failUploadWithStationDown(File photo) throws Exception {
        // The station is stopped only after the picker has loaded and the items are ticked, so the
        // failure comes from the upload itself.
        ImagePickerActivity p = upload(() -> Host.station.stop(), photo);
        AlertDialog error = Host.waitForDialog(p);
        assertEquals(p.getString(R.string.gl_Retry), error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(p.getString(R.string.gl_Cancel), error.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The station is restarted before the dialog is answered, so that Retry can reach it.
        Host.restartStation(Host.stationDir);
        return error;
    }

    @Test
    public void t8RetriesUploadAfterStationCameBack() throws Exception {
        File photo = phonePhoto("t8.jpg", Color.GRAY, 1500000300000L);
        Host.press(failUploadWithStationDown(photo), AlertDialog.BUTTON_POSITIVE);
        // Retry succeeds: the copy appears and no dialog remains.
        Host.waitFor(() -> uploaded(photo) != null && Host.dialog(null) == null, 10000);
        assertUploaded(photo);
    }

    @Test
    public void t8CancelsAfterUploadError() throws Exception {
        File photo = phonePhoto("t8c.jpg", Color.GRAY, 1500000300000L);
        AlertDialog error = failUploadWithStationDown(photo);
        Host.press(error, AlertDialog.BUTTON_NEGATIVE);
        // Cancel replaces the error dialog with a new one.
        Host.waitFor(() -> Host.dialog(null) != null && Host.dialog(null) != error, 5000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ms_UploadCanceled), Host.message(Host.dialog(null)));
        assertNull(uploaded(photo));
    }

    /** While another phone imports (holds the station's import lock), nothing is uploaded and the user is told why. */
    @Test
    public void uploadRefusedWhileAnotherPhoneImports() throws Exception {
        File photo = phonePhoto("busy.jpg", Color.BLUE, 1500000400000L);
        upload(() -> {
            // Another user takes the import lock directly, before upload is tapped.
            Host.stationCall("stg/lckimpt?sessId=" + Host.otherUserSession());
            // the keep-alive reports the station's import as not complete
            Host.waitFor(() -> !DeviceManager.getInstance().findDeviceByIdentifier(Host.STATION_ID).importComplete, 10000);
        }, photo);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ms_CMSTUploadOtherUser), Host.message(Host.waitForDialog(null)));
        assertNull(uploaded(photo));
    }

    /** A movie larger than 1920x1088 is not converted: it is uploaded as it is, with the large-resolution caution. */
    @Test
    public void largeMovieUploadedUnconvertedWithCaution() throws Exception {
        // 3840x2160 is beyond 1920x1088. Although it is rotated, this movie is not converted.
        File movie = phoneMovie("uhd.mp4", 3840, 2160, 90);
        waitTransferDone(upload(() -> { }, movie));
        assertUploaded(movie);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ms_UploadedLargeResolutionCaution), Host.message(Host.dialog(null)));
    }

    /**
     * Rotated AVC movies within 1920x1088 are converted before the upload. (The conversion itself cannot run under
     * Robolectric: no decoded frame ever arrives, so it is cancelled here.)
     */
    @Test
    public void rotatedMoviesAreConvertedAndConversionCancels() throws Exception {
        File m1 = phoneMovie("r1.mp4", 1920, 1080, 90);
        // 1920x1080 fits within 1920x1088, and both movies are rotated, so both go to conversion.
        File m2 = phoneMovie("r2.mp4", 640, 480, 270);
        ImagePickerActivity p = upload(() -> { }, m1, m2);
        // The label for the first of two movies being converted.
        String converting = p.getString(R.string.gl_Converting, 1, 2);
        Host.waitFor(() -> converting.equals(((TextView) p.findViewById(R.id.uiid_progress_descriptionLabel)).getText().toString()), 10000);
        p.findViewById(R.id.uiid_progress_cancelButton).performClick();
        Host.waitFor(() -> !progressShown(p), 10000);
        assertEquals(p.getString(R.string.ms_ConvertCanceled), Host.message(Host.dialog(p)));
        // After cancelling, no file is uploaded.
        assertNull(uploaded(m1));
    }

    /** Converting needs free space over twice the movies' size; with less, nothing is uploaded. */
    @Test
    public void movieUploadNeedsTwiceItsSizeFree() throws Exception {
        File movie = phoneMovie("tight.mp4", 640, 480, 0);
        // Free space is one block of B bytes, and the movie is rewritten to B/2 bytes. Twice its
        // size is B, which is not over the free space, so the upload is refused.
        Host.freeSpace(ShadowStatFs.BLOCK_SIZE);
        Files.write(movie.toPath(), new byte[ShadowStatFs.BLOCK_SIZE / 2]);
        waitTransferDone(upload(() -> { }, movie));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ms_MemoryFull), Host.message(Host.dialog(null)));
        assertNull(uploaded(movie));
    }
}
