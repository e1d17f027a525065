package jp.co.fenrovex.ic.connectstation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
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

import station.StationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** T1–T8: transfers between the phone and the station stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    static Media media;
    List<String> allowedFolders;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        media = Robolectric.setupContentProvider(Media.class, "media");
        // App.onCreate of this test filled the folder list; Host.start replaces the manager.
        allowedFolders = AssetTransferManager.getInstance().getDownloadedItems();
        freeSpace(1 << 30);
    }

    /** Robolectric has no data partition: point it at a folder and give that folder this much free space. */
    static void freeSpace(long bytes) {
        File data = RuntimeEnvironment.getApplication().getFilesDir();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(data, blocks, blocks, blocks);
    }

    /** Each test gets a fresh stand-in (uploads and faults of one test reach no other). */
    @After
    public void freshStation() {
        if (Host.station != null) {
            Host.station.stop();
        }
        Host.station = null;
    }

    /** Calls the stand-in's API directly, as another phone would. */
    static String stationCall(String path, String session) throws Exception {
        URL url = new URL("http://" + Host.ADDRESS + "/api/" + path + "?sessId=" + session);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs another user in to the stand-in; returns the session id. */
    static String otherUser() throws Exception {
        return stationCall("acnt/login", "").replaceAll(".*\"sessId\":\"([0-9a-f]+)\".*", "$1");
    }

    AlbumActivity open() throws Exception {
        AlbumActivity a = Host.openAlbums();
        AssetTransferManager.getInstance().downloadedItems.addAll(allowedFolders);
        return a;
    }

    /** The folder saveToGallery writes to (the first allowed folder App sets up). */
    File galleryDir() {
        return new File(allowedFolders.get(0));
    }

    static <T> T fragment(android.support.v7.a.s a, Class<T> type) {
        for (Object f : a.d().c()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    static boolean progressShown(android.support.v7.a.s a) {
        return fragment(a, ProgressFragment.class) != null;
    }

    static Set<String> contents(File[] files) throws Exception {
        Set<String> out = new HashSet<>();
        for (File f : files == null ? new File[0] : files) {
            out.add(Arrays.toString(Files.readAllBytes(f.toPath())));
        }
        return out;
    }

    /** The station file of a stand-in item id (ids follow the folder scan: Family f1 f2, Holiday h1 h2 h3). */
    static File stationFile(long id) {
        String[] names = {"Family/f1.jpg", "Family/f2.jpg", "Holiday/h1.jpg", "Holiday/h2.jpg", "Holiday/h3.jpg"};
        return new File(Host.stationDir, names[(int) id - 1]);
    }

    /** Where the item with this id sits in the list (waits until its page is loaded). */
    static IndexPath pathOf(ItemFragment f, long id) throws Exception {
        IndexPath[] found = new IndexPath[1];
        Host.waitFor(() -> {
            for (int s = 0; f.album != null && s < f.album.groups.size(); s++) {
                List<?> items = ((DateGroup) f.album.groups.get(s)).items;
                for (int r = 0; r < items.size(); r++) {
                    if (((ContentItem) items.get(r)).id == id && ((ContentItem) items.get(r)).dateText != null) {
                        found[0] = new IndexPath(s, r);
                        return true;
                    }
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    /** Waits for the transfer that the activity's progress screen shows to end; returns the files saved meanwhile. */
    Set<String> savedDuring(android.support.v7.a.s a, Runnable start) throws Exception {
        Set<String> old = contents(galleryDir().listFiles());
        start.run();
        Host.idle();
        assertTrue(progressShown(a));
        Host.waitFor(() -> !progressShown(a), 15000);
        Set<String> now = contents(galleryDir().listFiles());
        now.removeAll(old);
        return now;
    }

    @Test
    public void t2DownloadsSelectedItems() throws Exception {
        AlbumActivity a = open();
        ItemFragment f = fragment(a, ItemFragment.class);
        IndexPath p3 = pathOf(f, 3);
        IndexPath p5 = pathOf(f, 5);
        NavigationBar nav = a.findViewById(R.id.navigation_bar);
        ((Button) nav.getRightNavigationButtons().get(1)).performClick();
        f.onItemClicked(p3);
        f.onItemClicked(p5);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        Set<String> saved = savedDuring(a, () -> ((ImageButton) toolbar.getToolbarButtons().get(0)).performClick());
        assertEquals(contents(new File[] {stationFile(3), stationFile(5)}), saved);
    }

    @Test
    public void t3DownloadsPreviewedItem() throws Exception {
        AlbumActivity a = open();
        ItemFragment f = fragment(a, ItemFragment.class);
        f.onItemClicked(pathOf(f, 2));
        PreviewActivity p = Host.waitForNext(a, 5000);
        Toolbar toolbar = p.findViewById(R.id.toolbar);
        Host.waitFor(() -> toolbar.getToolbarButtons().size() == 1, 5000);
        Set<String> saved = savedDuring(p, () -> ((ImageButton) toolbar.getToolbarButtons().get(0)).performClick());
        assertEquals(contents(new File[] {stationFile(2)}), saved);
    }

    /** A JPEG in the phone's camera folder, listed in MediaStore; returns its file. */
    static File phonePhoto(String name, java.awt.Color color, long dateMs) throws Exception {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        Host.writeJpeg(f, 320, 240, color, java.time.Instant.ofEpochMilli(dateMs).toString());
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("date_added", dateMs / 1000);
        v.put("orientation", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    /** The picker, opened from the all-items toolbar's upload button. */
    static ImagePickerActivity openPicker(AlbumActivity a) throws Exception {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        Host.waitFor(() -> toolbar.getToolbarButtons().size() == 4, 10000);
        ((ImageButton) toolbar.getToolbarButtons().get(2)).performClick();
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

    /** The copy of a phone file that the stand-in stored from an upload, or null. */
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

    static void waitUploadDone(android.support.v7.a.s a) throws Exception {
        Host.idle();
        assertTrue(progressShown(a));
        Host.waitFor(() -> !progressShown(a), 15000);
    }

    @Test
    public void t4UploadsPickedPhotoAndMovie() throws Exception {
        File photo = phonePhoto("t4.jpg", java.awt.Color.ORANGE, 1500000000000L);
        File movie = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "t4.mp4");
        Files.write(movie.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p', 1, 2, 3});
        ContentValues v = new ContentValues();
        v.put("_data", movie.getPath());
        v.put("datetaken", 1500000100000L);
        v.put("duration", 3000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        ShadowMediaMetadataRetriever.addMetadata(movie.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(movie.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ImagePickerActivity p = openPicker(open());
        ImagePickerFragment f = fragment(p, ImagePickerFragment.class);
        NavigationBar nav = p.findViewById(R.id.navigation_bar);
        ((Button) nav.getRightNavigationButtons().get(1)).performClick();
        f.onItemClicked(pickerPath(f, photo));
        f.onItemClicked(pickerPath(f, movie));
        Host.waitFor(() -> AssetTransferManager.getInstance().activeUploads == 0, 5000);
        Toolbar toolbar = p.findViewById(R.id.toolbar);
        ((ImageButton) toolbar.getToolbarButtons().get(0)).performClick();
        waitUploadDone(p);
        assertUploaded(photo);
        assertUploaded(movie);
        // the import lock was given back: another user gets it
        assertTrue(stationCall("stg/lckimpt", otherUser()).contains("\"stat\":0"));
    }

    @Test
    public void t5UploadsPreviewedPhoto() throws Exception {
        File photo = phonePhoto("t5.jpg", java.awt.Color.PINK, 1500000200000L);
        ImagePickerActivity p = openPicker(open());
        ImagePickerFragment f = fragment(p, ImagePickerFragment.class);
        f.onItemClicked(pickerPath(f, photo));
        PreviewActivity pv = Host.waitForNext(p, 5000);
        Toolbar toolbar = pv.findViewById(R.id.toolbar);
        Host.waitFor(() -> toolbar.getToolbarButtons().size() == 1, 5000);
        ((ImageButton) toolbar.getToolbarButtons().get(0)).performClick();
        waitUploadDone(pv);
        assertUploaded(photo);
    }

    @Test
    public void t6UploadsCameraPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature("android.hardware.camera.any", true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
        AlbumActivity a = open();
        Toolbar albumBar = a.findViewById(R.id.toolbar);
        Host.waitFor(() -> albumBar.getToolbarButtons().size() == 4, 10000);
        ((ImageButton) albumBar.getToolbarButtons().get(2)).performClick();
        ActivityController<ImagePickerActivity> c = Robolectric.buildActivity(ImagePickerActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        ImagePickerActivity p = c.get();
        Toolbar toolbar = p.findViewById(R.id.toolbar);
        ((ImageButton) toolbar.getToolbarButtons().get(0)).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(p).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", shot.intent.getAction());
        // the camera app is in front while it shoots; it writes the photo where it was told
        c.pause().stop();
        Uri output = shot.intent.getParcelableExtra("output");
        File photo = new File(media.rows.get(ContentUris.parseId(output)).getAsString("_data"));
        Host.writeJpeg(photo, 320, 240, java.awt.Color.MAGENTA, "2017-07-14T02:40:00Z");
        shadowOf(p).receiveResult(shot.intent, Activity.RESULT_OK, null);
        c.restart().resume();
        waitUploadDone(p);
        assertUploaded(photo);
    }

    static AlertDialog dialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void t7CancelsRunningDownload() throws Exception {
        AlbumActivity a = open();
        ItemFragment f = fragment(a, ItemFragment.class);
        IndexPath p1 = pathOf(f, 1);
        IndexPath p2 = pathOf(f, 2);
        NavigationBar nav = a.findViewById(R.id.navigation_bar);
        ((Button) nav.getRightNavigationButtons().get(1)).performClick();
        f.onItemClicked(p1);
        f.onItemClicked(p2);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        Set<String> saved = savedDuring(a, () -> {
            ((ImageButton) toolbar.getToolbarButtons().get(0)).performClick();
            try {
                // the checks passed and the copy is about to start (the transfer service runs)
                Host.waitFor(() -> {
                    for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
                        if (i.getComponent().getClassName().equals(DownloadUploadService.class.getName())) {
                            return true;
                        }
                    }
                    return false;
                }, 10000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            a.findViewById(R.id.uiid_progress_cancelButton).performClick();
        });
        assertTrue(saved.isEmpty());
        assertEquals(a.getString(R.string.ms_DownloadCanceled), message(dialog()));
    }

    @Test
    public void t8RetriesUploadAfterStationCameBack() throws Exception {
        File photo = phonePhoto("t8.jpg", java.awt.Color.GRAY, 1500000300000L);
        ImagePickerActivity p = openPicker(open());
        ImagePickerFragment f = fragment(p, ImagePickerFragment.class);
        NavigationBar nav = p.findViewById(R.id.navigation_bar);
        ((Button) nav.getRightNavigationButtons().get(1)).performClick();
        f.onItemClicked(pickerPath(f, photo));
        Host.waitFor(() -> AssetTransferManager.getInstance().activeUploads == 0, 5000);
        Host.station.stop();
        Toolbar toolbar = p.findViewById(R.id.toolbar);
        ((ImageButton) toolbar.getToolbarButtons().get(0)).performClick();
        Host.waitFor(() -> dialog() != null, 10000);
        AlertDialog error = dialog();
        assertEquals(p.getString(R.string.gl_Retry), error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(p.getString(R.string.gl_Cancel), error.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Host.station = StationServer.start(Host.stationDir, Host.ADDRESS, 80);
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !progressShown(p), 10000);
        assertUploaded(photo);
    }

    @Test
    public void t1DownloadsSelectedAlbumToGallery() throws Exception {
        AlbumActivity a = open();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        Host.waitFor(() -> toolbar.getToolbarButtons().size() == 4, 10000);
        ((ImageButton) toolbar.getToolbarButtons().get(3)).performClick();
        Host.waitFor(() -> a.findViewById(R.id.uiid_album_tableview) != null
                && ((ListView) a.findViewById(R.id.uiid_album_tableview)).getCount() == 2, 10000);
        ListView list = a.findViewById(R.id.uiid_album_tableview);
        NavigationBar nav = a.findViewById(R.id.navigation_bar);
        ((Button) nav.getRightNavigationButtons().get(0)).performClick();
        list.performItemClick(null, 0, 0);
        ((ImageButton) toolbar.getToolbarButtons().get(0)).performClick();
        Host.idle();
        assertTrue(progressShown(a));
        Host.waitFor(() -> !progressShown(a), 15000);
        File[] saved = galleryDir().listFiles();
        assertNotNull(saved);
        assertEquals(2, saved.length);
        assertEquals(contents(new File(Host.stationDir, "Family").listFiles()), contents(saved));
        assertEquals(2, media.rows.size());
    }

    /** A permissive stand-in for the phone's media provider (Robolectric's refuses _data). */
    public static class Media extends ContentProvider {
        static final String[] COLUMNS = {"_id", "_data", "title", "mime_type", "date_added", "datetaken", "orientation", "duration"};
        final Map<Long, ContentValues> rows = new LinkedHashMap<>();
        final Map<Long, String> kinds = new LinkedHashMap<>();
        long next = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = next++;
            ContentValues row = new ContentValues(values);
            row.put("_id", id);
            if (!row.containsKey("_data")) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                dir.mkdirs();
                row.put("_data", new File(dir, row.getAsString("title")).getPath());
            }
            rows.put(id, row);
            kinds.put(id, uri.getPathSegments().get(1));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] cols = projection != null ? projection : COLUMNS;
            MatrixCursor c = new MatrixCursor(cols);
            List<String> seg = uri.getPathSegments();
            for (Map.Entry<Long, ContentValues> e : rows.entrySet()) {
                boolean match = kinds.get(e.getKey()).equals(seg.get(1))
                        && (seg.size() < 4 || Long.parseLong(seg.get(3)) == e.getKey());
                if (match) {
                    List<Object> values = new ArrayList<>();
                    for (String col : cols) {
                        values.add(e.getValue().get(col));
                    }
                    c.addRow(values);
                }
            }
            return c;
        }

        /** MediaStore.scanFile (the platform turns the camera's file:// output into the row's uri). */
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
            long id = ContentUris.parseId(uri);
            kinds.remove(id);
            return rows.remove(id) == null ? 0 : 1;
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
