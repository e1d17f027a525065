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
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.a.s;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.fenrovex.ic.connectstation.view.IndexPath;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import station.StationServer;

/** T1–T8: transfers between the phone and the station stand-in, from the app's start; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    static Media media;
    List<String> allowedFolders;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        media = Robolectric.setupContentProvider(Media.class, "media");
        // App.onCreate of this test filled the allowed folders; Host.start replaces the manager that holds them.
        allowedFolders = AssetTransferManager.getInstance().getDownloadedItems();
        freeSpace(1 << 30);
    }

    /** Each test gets a fresh stand-in: the uploads and faults of one test reach no other. */
    @After
    public void freshStation() {
        Host.station.stop();
        Host.station = null;
    }

    /** Robolectric has no data partition: points it at a folder with this much free space (movie conversion checks it). */
    static void freeSpace(long bytes) {
        File data = RuntimeEnvironment.getApplication().getFilesDir();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(data, blocks, blocks, blocks);
    }

    AlbumActivity open() throws Exception {
        AlbumActivity a = Host.openAlbums();
        AssetTransferManager.getInstance().downloadedItems.addAll(allowedFolders);
        return a;
    }

    /** Calls the stand-in's API directly, as another phone would. */
    static String stationCall(String path, String session) throws Exception {
        try (InputStream in = new URL("http://" + Host.ADDRESS + "/api/" + path + "?sessId=" + session).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String otherUser() throws Exception {
        return stationCall("acnt/login", "").replaceAll(".*\"sessId\":\"([0-9a-f]+)\".*", "$1");
    }

    static <T> T fragment(s a, Class<T> type) {
        for (Object f : a.d().c()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    static boolean progressShown(s a) {
        return fragment(a, ProgressFragment.class) != null;
    }

    static View toolbarButton(Activity a, int i) throws Exception {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        Host.waitFor(() -> toolbar.getToolbarButtons().size() > i, 10000);
        return (View) toolbar.getToolbarButtons().get(i);
    }

    static View navButton(Activity a, int i) {
        return (View) ((NavigationBar) a.findViewById(R.id.navigation_bar)).getRightNavigationButtons().get(i);
    }

    static AlertDialog dialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    // ---- downloads ----

    /** The folder saveToGallery writes to (the first folder App allows). */
    File galleryDir() {
        return new File(allowedFolders.get(0));
    }

    static Set<String> contents(File... files) throws Exception {
        Set<String> out = new HashSet<>();
        for (File f : files == null ? new File[0] : files) {
            out.add(Arrays.toString(Files.readAllBytes(f.toPath())));
        }
        return out;
    }

    /** A stand-in item's file by id (ids follow the folder scan: Family f1 f2, Holiday h1 h2 h3). */
    static File stationFile(long id) {
        return new File(Host.stationDir, new String[] {"Family/f1.jpg", "Family/f2.jpg", "Holiday/h1.jpg", "Holiday/h2.jpg", "Holiday/h3.jpg"}[(int) id - 1]);
    }

    /** Where the item with this id sits in the list (waits until its page is loaded). */
    static IndexPath pathOf(ItemFragment f, long id) throws Exception {
        IndexPath[] found = new IndexPath[1];
        Host.waitFor(() -> {
            for (int s = 0; f.album != null && s < f.album.groups.size(); s++) {
                List<?> items = ((DateGroup) f.album.groups.get(s)).items;
                for (int r = 0; r < items.size(); r++) {
                    ContentItem item = (ContentItem) items.get(r);
                    if (item.id == id && item.dateText != null) {
                        found[0] = new IndexPath(s, r);
                        return true;
                    }
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    /** The all-items list in Select mode with these items ticked. */
    static AlbumActivity selectItems(AlbumActivity a, long... ids) throws Exception {
        ItemFragment f = fragment(a, ItemFragment.class);
        List<IndexPath> paths = new ArrayList<>();
        for (long id : ids) {
            paths.add(pathOf(f, id));
        }
        navButton(a, 1).performClick();
        for (IndexPath p : paths) {
            f.onItemClicked(p);
        }
        return a;
    }

    /** The album list in Select mode with the first album ticked. */
    static AlbumActivity selectFirstAlbum(AlbumActivity a) throws Exception {
        toolbarButton(a, 3).performClick();
        Host.waitFor(() -> a.findViewById(R.id.uiid_album_tableview) != null
                && ((ListView) a.findViewById(R.id.uiid_album_tableview)).getCount() > 0, 10000);
        navButton(a, 0).performClick();
        ((ListView) a.findViewById(R.id.uiid_album_tableview)).performItemClick(null, 0, 0);
        return a;
    }

    /** Runs the step, which opens the progress screen, until that screen closes; returns the files saved meanwhile. */
    Set<String> savedDuring(s a, Step step) throws Exception {
        Set<String> old = contents(galleryDir().listFiles());
        step.run();
        waitTransferDone(a);
        Set<String> now = contents(galleryDir().listFiles());
        now.removeAll(old);
        return now;
    }

    static void waitTransferDone(s a) throws Exception {
        Host.waitFor(() -> progressShown(a), 5000);
        Host.waitFor(() -> !progressShown(a), 15000);
    }

    interface Step {
        void run() throws Exception;
    }

    @Test
    public void t1DownloadsSelectedAlbumToGallery() throws Exception {
        AlbumActivity a = selectFirstAlbum(open());
        Set<String> saved = savedDuring(a, () -> toolbarButton(a, 0).performClick());
        assertEquals(contents(stationFile(1), stationFile(2)), saved);
        // each copy is registered with the phone's media store
        Set<String> rows = new HashSet<>();
        for (ContentValues row : media.rows.values()) {
            rows.add(Arrays.toString(Files.readAllBytes(new File(row.getAsString("_data")).toPath())));
        }
        assertEquals(saved, rows);
    }

    @Test
    public void t2DownloadsSelectedItems() throws Exception {
        AlbumActivity a = selectItems(open(), 3, 5);
        assertEquals(contents(stationFile(3), stationFile(5)), savedDuring(a, () -> toolbarButton(a, 0).performClick()));
    }

    @Test
    public void t3DownloadsPreviewedItem() throws Exception {
        AlbumActivity a = open();
        ItemFragment f = fragment(a, ItemFragment.class);
        f.onItemClicked(pathOf(f, 2));
        PreviewActivity p = Host.waitForNext(a, 5000);
        assertEquals(contents(stationFile(2)), savedDuring(p, () -> toolbarButton(p, 0).performClick()));
    }

    @Test
    public void t7CancelsRunningDownload() throws Exception {
        AlbumActivity a = selectItems(open(), 1, 2);
        Application app = RuntimeEnvironment.getApplication();
        Set<String> saved = savedDuring(a, () -> {
            toolbarButton(a, 0).performClick();
            // the checks passed: the transfer service starts and the copy begins 250 ms later
            Host.waitFor(() -> {
                for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
                    if (i.getComponent().getClassName().equals(DownloadUploadService.class.getName())) {
                        return true;
                    }
                }
                return false;
            }, 10000);
            a.findViewById(R.id.uiid_progress_cancelButton).performClick();
        });
        assertTrue(saved.isEmpty());
        assertEquals(a.getString(R.string.ms_DownloadCanceled), message());
    }

    /** A movie and a JPEG over 1 GiB on the station are not downloaded; after OK the album's photos are. */
    @Test
    public void downloadSkipsMoviesAndFilesOver1GiB() throws Exception {
        Host.station().stop();
        Files.write(new File(Host.stationDir, "Family/m.mp4").toPath(), new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        try (RandomAccessFile big = new RandomAccessFile(new File(Host.stationDir, "Family/big.jpg"), "rw")) {
            big.setLength((1L << 30) + 1);
        }
        Host.station = StationServer.start(Host.stationDir, Host.ADDRESS, 80);
        AlbumActivity a = selectFirstAlbum(open());
        Set<String> saved = savedDuring(a, () -> {
            toolbarButton(a, 0).performClick();
            Host.waitFor(() -> dialog() != null, 10000);
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
        assertEquals(contents(stationFile(1), stationFile(2)), saved);
        assertEquals(a.getString(R.string.ms_DownloadErrorSomeFile), message());
    }

    // ---- uploads ----

    static File phoneFile(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        return new File(dir, name);
    }

    /** A JPEG in the phone's camera folder, listed in MediaStore. */
    static File phonePhoto(String name, Color color, long dateMs) throws Exception {
        File f = phoneFile(name);
        Host.writeJpeg(f, 320, 240, color, java.time.Instant.ofEpochMilli(dateMs).toString());
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("date_added", dateMs / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    /** A movie in the camera folder, listed in MediaStore, with the metadata (and AVC track, if rotated) the platform would read. */
    static File phoneMovie(String name, int width, int height, int rotation) throws Exception {
        File f = phoneFile(name);
        Files.write(f.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p', 1, 2, 3, (byte) name.hashCode()});
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("datetaken", 1500000100000L);
        v.put("duration", 3000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        if (rotation != 0) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), MediaFormat.createVideoFormat("video/avc", width, height), new byte[1024]);
        }
        return f;
    }

    /** The picker, opened from the all-items toolbar's upload button. */
    static ImagePickerActivity openPicker(AlbumActivity a) throws Exception {
        toolbarButton(a, 2).performClick();
        return Host.waitForNext(a, 5000);
    }

    static IndexPath pickerPath(ImagePickerFragment f, File file) {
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
    ImagePickerActivity upload(Step before, File... files) throws Exception {
        ImagePickerActivity p = openPicker(open());
        ImagePickerFragment f = fragment(p, ImagePickerFragment.class);
        navButton(p, 1).performClick();
        for (File file : files) {
            f.onItemClicked(pickerPath(f, file));
        }
        Host.waitFor(() -> AssetTransferManager.getInstance().activeUploads == 0, 5000);
        before.run();
        toolbarButton(p, 0).performClick();
        return p;
    }

    /** The stand-in's copy of an uploaded phone file, or null. */
    static File uploaded(File phoneFile) {
        for (File dir : Host.stationDir.listFiles()) {
            File f = new File(dir, phoneFile.getName());
            if (dir.getName().startsWith("Upload") && f.exists()) {
                return f;
            }
        }
        return null;
    }

    static void assertUploaded(File phoneFile) throws Exception {
        File up = uploaded(phoneFile);
        assertNotNull(up);
        assertArrayEquals(Files.readAllBytes(phoneFile.toPath()), Files.readAllBytes(up.toPath()));
    }

    @Test
    public void t4UploadsPickedPhotoAndMovie() throws Exception {
        File photo = phonePhoto("t4.jpg", Color.ORANGE, 1500000000000L);
        File movie = phoneMovie("t4.mp4", 640, 480, 0);
        waitTransferDone(upload(() -> { }, photo, movie));
        assertUploaded(photo);
        assertUploaded(movie);
        assertNull(dialog());
        // the import lock was given back: another user gets it
        assertTrue(stationCall("stg/lckimpt", otherUser()).contains("\"stat\":0"));
    }

    @Test
    public void t5UploadsPreviewedPhoto() throws Exception {
        File photo = phonePhoto("t5.jpg", Color.PINK, 1500000200000L);
        ImagePickerActivity p = openPicker(open());
        ImagePickerFragment f = fragment(p, ImagePickerFragment.class);
        f.onItemClicked(pickerPath(f, photo));
        PreviewActivity pv = Host.waitForNext(p, 5000);
        toolbarButton(pv, 0).performClick();
        waitTransferDone(pv);
        assertUploaded(photo);
    }

    @Test
    public void t6UploadsCameraPhoto() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.setSystemFeature("android.hardware.camera.any", true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
        ImagePickerActivity p = openPicker(open());
        toolbarButton(p, 0).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(p).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", shot.intent.getAction());
        // the camera app writes the photo where it was told
        Uri output = shot.intent.getParcelableExtra("output");
        File photo = new File(media.rows.get(ContentUris.parseId(output)).getAsString("_data"));
        Host.writeJpeg(photo, 320, 240, Color.MAGENTA, "2017-07-14T02:40:00Z");
        shadowOf(p).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitTransferDone(p);
        assertUploaded(photo);
    }

    /** Uploads with the stand-in stopped: the error dialog, which offers Retry and Cancel. */
    AlertDialog failUploadWithStationDown(File photo) throws Exception {
        ImagePickerActivity p = upload(() -> Host.station.stop(), photo);
        Host.waitFor(() -> dialog() != null, 10000);
        AlertDialog error = dialog();
        assertEquals(p.getString(R.string.gl_Retry), error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(p.getString(R.string.gl_Cancel), error.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Host.station = StationServer.start(Host.stationDir, Host.ADDRESS, 80);
        return error;
    }

    @Test
    public void t8RetriesUploadAfterStationCameBack() throws Exception {
        File photo = phonePhoto("t8.jpg", Color.GRAY, 1500000300000L);
        failUploadWithStationDown(photo).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> uploaded(photo) != null && dialog() == null, 10000);
        assertUploaded(photo);
    }

    @Test
    public void t8CancelsAfterUploadError() throws Exception {
        File photo = phonePhoto("t8c.jpg", Color.GRAY, 1500000300000L);
        AlertDialog error = failUploadWithStationDown(photo);
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> dialog() != null && dialog() != error, 5000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ms_UploadCanceled), message());
        assertNull(uploaded(photo));
    }

    /** While another phone imports (holds the station's import lock), nothing is uploaded and the user is told why. */
    @Test
    public void uploadRefusedWhileAnotherPhoneImports() throws Exception {
        File photo = phonePhoto("busy.jpg", Color.BLUE, 1500000400000L);
        upload(() -> {
            stationCall("stg/lckimpt", otherUser());
            // the keep-alive reports the station's import as not complete
            Host.waitFor(() -> !DeviceManager.getInstance().findDeviceByIdentifier(Host.STATION_ID).importComplete, 10000);
        }, photo);
        Host.waitFor(() -> dialog() != null, 10000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ms_CMSTUploadOtherUser), message());
        assertNull(uploaded(photo));
    }

    /** A movie larger than 1920x1088 is not converted: it is uploaded as it is, with the large-resolution caution. */
    @Test
    public void largeMovieUploadedUnconvertedWithCaution() throws Exception {
        File movie = phoneMovie("uhd.mp4", 3840, 2160, 90);
        waitTransferDone(upload(() -> { }, movie));
        assertUploaded(movie);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ms_UploadedLargeResolutionCaution), message());
    }

    /**
     * Rotated AVC movies within 1920x1088 are converted before the upload. (The conversion itself cannot run under
     * Robolectric: no decoded frame ever arrives, so it is cancelled here.)
     */
    @Test
    public void rotatedMoviesAreConvertedAndConversionCancels() throws Exception {
        File m1 = phoneMovie("r1.mp4", 1920, 1080, 90);
        File m2 = phoneMovie("r2.mp4", 640, 480, 270);
        ImagePickerActivity p = upload(() -> { }, m1, m2);
        String converting = p.getString(R.string.gl_Converting, 1, 2);
        Host.waitFor(() -> converting.equals(((TextView) p.findViewById(R.id.uiid_progress_descriptionLabel)).getText().toString()), 10000);
        p.findViewById(R.id.uiid_progress_cancelButton).performClick();
        Host.waitFor(() -> !progressShown(p), 10000);
        assertEquals(p.getString(R.string.ms_ConvertCanceled), message());
        assertNull(uploaded(m1));
    }

    /** Converting needs free space over twice the movies' size; with less, nothing is uploaded. */
    @Test
    public void movieUploadNeedsTwiceItsSizeFree() throws Exception {
        File movie = phoneMovie("tight.mp4", 640, 480, 0);
        freeSpace(ShadowStatFs.BLOCK_SIZE);
        Files.write(movie.toPath(), new byte[ShadowStatFs.BLOCK_SIZE / 2]);
        waitTransferDone(upload(() -> { }, movie));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ms_MemoryFull), message());
        assertNull(uploaded(movie));
    }

    /** A permissive stand-in for the phone's media provider (Robolectric's refuses the _data column). */
    public static class Media extends ContentProvider {
        static final String[] COLUMNS = {"_id", "_data", "title", "mime_type", "date_added", "datetaken", "orientation", "duration"};
        final Map<Long, ContentValues> rows = new LinkedHashMap<>();
        long next = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        /** A new row; one without a file (the camera's) gets a path in the camera folder, as MediaStore does. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = next++;
            ContentValues row = new ContentValues(values);
            row.put("_id", id);
            row.put("kind", uri.getPathSegments().get(1));
            if (!row.containsKey("_data")) {
                row.put("_data", phoneFile(row.getAsString("title")).getPath());
            }
            rows.put(id, row);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] cols = projection != null ? projection : COLUMNS;
            MatrixCursor c = new MatrixCursor(cols);
            List<String> seg = uri.getPathSegments();
            for (Map.Entry<Long, ContentValues> e : rows.entrySet()) {
                if (e.getValue().getAsString("kind").equals(seg.get(1)) && (seg.size() < 4 || Long.parseLong(seg.get(3)) == e.getKey())) {
                    List<Object> values = new ArrayList<>();
                    for (String col : cols) {
                        values.add(e.getValue().get(col));
                    }
                    c.addRow(values);
                }
            }
            return c;
        }

        /** MediaStore.scanFile: the platform turns the camera's file:// output into the row's uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            for (Map.Entry<Long, ContentValues> e : rows.entrySet()) {
                if (e.getValue().getAsString("_data").equals(arg)) {
                    out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, e.getKey()));
                }
            }
            return out;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
