package jp.co.fenrovex.ic.connectstation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.a.s;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import jp.co.fenrovex.ic.connectstation.view.IndexPath;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import station.StationServer;

/**
 * The app's host under Robolectric: starts the station stand-in on port 80 over a folder of two
 * albums, starts the app as Android does (App, then DeviceActivity), plays the phone's discovery
 * service (hands the stand-in's service, resolved to its loopback address, to the app's NSD listeners) and
 * waits for the app's background work. Sets up what a phone has and Robolectric lacks; holds the steps
 * that several screens' tests take (the toolbars, dialogs, the album list, another phone's calls).
 */
public final class Host {
    public static final String STATION_ID = "HOST01";
    /** The loopback address the stand-in listens on (port 80) and discovery resolves to. */
    public static final String ADDRESS = System.getProperty("station.address", "127.0.0.1");
    static StationServer station;
    static File stationDir;
    /** The phone's media provider of this test (see setUpPhone). */
    public static Media media;
    static Application phoneSetUpFor;

    /**
     * The station stand-in, started once per JVM over the folder -Dstation.folder names, else over a
     * fresh folder: "Family" (2 JPEGs), "Holiday" (3 JPEGs).
     */
    public static synchronized StationServer station() throws IOException {
        if (station == null && System.getProperty("station.folder", "").length() > 0) {
            stationDir = new File(System.getProperty("station.folder"));
        } else if (station == null) {
            stationDir = Files.createTempDirectory("station").toFile();
            writeJpeg(new File(stationDir, "Family/f1.jpg"), 640, 480, Color.RED, "2016-03-05T10:00:00Z");
            writeJpeg(new File(stationDir, "Family/f2.jpg"), 640, 480, Color.GREEN, "2016-03-06T10:00:00Z");
            writeJpeg(new File(stationDir, "Holiday/h1.jpg"), 800, 600, Color.BLUE, "2016-07-01T10:00:00Z");
            writeJpeg(new File(stationDir, "Holiday/h2.jpg"), 800, 600, Color.YELLOW, "2016-07-02T10:00:00Z");
            writeJpeg(new File(stationDir, "Holiday/h3.jpg"), 800, 600, Color.CYAN, "2016-08-01T10:00:00Z");
        }
        if (station == null) {
            station = StationServer.start(stationDir, ADDRESS, 80);
        }
        return station;
    }

    /** Stops the stand-in: the next station() starts a fresh one, so one test's changes reach no other. */
    public static void stopStation() {
        if (station != null) {
            station.stop();
        }
        station = null;
    }

    /** Starts the stand-in again over this folder (read anew), in place of the running one. */
    public static StationServer restartStation(File dir) throws IOException {
        stopStation();
        stationDir = dir;
        station = StationServer.start(dir, ADDRESS, 80);
        return station;
    }

    /** A stand-in item's file by id (ids follow the folder scan: Family f1 f2, Holiday h1 h2 h3). */
    public static File stationFile(long id) {
        return new File(stationDir, new String[] {"Family/f1.jpg", "Family/f2.jpg", "Holiday/h1.jpg", "Holiday/h2.jpg", "Holiday/h3.jpg"}[(int) id - 1]);
    }

    /** Calls the stand-in's API directly (path and query), as another phone would; returns the reply. */
    public static String stationCall(String path) throws Exception {
        try (InputStream in = new URL("http://" + ADDRESS + "/api/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Another phone logs in to the stand-in; returns its session id. */
    public static String otherUserSession() throws Exception {
        return stationCall("acnt/login").replaceAll(".*\"sessId\":\"(\\w+)\".*", "$1");
    }

    /** Calls the stand-in as another phone, logged in for this one call. */
    public static String asOtherUser(String path) throws Exception {
        String session = otherUserSession();
        try {
            return stationCall(path + (path.contains("?") ? "&" : "?") + "sessId=" + session);
        } finally {
            stationCall("acnt/logout?sessId=" + session);
        }
    }

    public static void writeJpeg(File file, int w, int h, Color color, String isoTime) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ImageIO.write(img, "jpg", file);
        file.setLastModified(java.time.Instant.parse(isoTime).toEpochMilli());
    }

    /** Starts the app from its launcher, on a phone set up, with the storage permission granted; statics of an earlier test are reset. */
    public static DeviceActivity start(boolean eulaAccepted) throws Exception {
        station();
        resetStatics();
        setUpPhone();
        // Frames run as looper messages: the item grid lays itself out again on every frame while
        // a month header is pinned, which a vsync run inline would never leave.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (eulaAccepted) {
            app.getSharedPreferences("pref", 0).edit().putBoolean("eulaAccepted", true).commit();
        }
        ActivityController<DeviceActivity> c = Robolectric.buildActivity(DeviceActivity.class, launcher(app)).setup();
        idle();
        return c.get();
    }

    /**
     * Sets up, once a test, what a phone has and Robolectric lacks: a media provider keeping _data,
     * external storage mounted, free space on the data folder, the jpg MIME type.
     */
    static void setUpPhone() {
        if (phoneSetUpFor == RuntimeEnvironment.getApplication()) {
            return;
        }
        phoneSetUpFor = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        media = Robolectric.setupContentProvider(Media.class, "media");
        freeSpace(1 << 30);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
    }

    /** Robolectric has no data partition: points it at a folder with this much free space (movie conversion checks it). */
    public static void freeSpace(long bytes) {
        File data = RuntimeEnvironment.getApplication().getFilesDir();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(data, blocks, blocks, blocks);
    }

    /** A file in the phone's camera folder; the phone is set up first, as tests make their files before the app starts. */
    public static File phoneFile(String name) {
        setUpPhone();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        return new File(dir, name);
    }

    static Intent launcher(Application app) {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the app, accepts nothing more, and lets discovery find the station: returns the album screen. */
    public static AlbumActivity openAlbums() throws Exception {
        DeviceActivity device = start(true);
        announceStation(STATION_ID);
        return (AlbumActivity) waitForNext(device, 15000);
    }

    /**
     * The model prefix that DiscoveryResolveListener accepts ("XXXXX_"), read from the string
     * constants of its class file, so that the host names the station as the app expects.
     */
    static String modelPrefix() throws IOException {
        byte[] b = DiscoveryResolveListener.class.getResourceAsStream("DiscoveryResolveListener.class").readAllBytes();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\x01\\x00\\x06(\\w{5}_)")
                .matcher(new String(b, java.nio.charset.StandardCharsets.ISO_8859_1));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Plays the phone's discovery service: the station "<model prefix><id>" is found and resolved to the stand-in's address. */
    public static void announceStation(String id) throws Exception {
        announce(modelPrefix() + id);
    }

    /** Plays the phone's discovery service for a service of any name. */
    public static void announce(String name) throws Exception {
        NsdManager nsd = (NsdManager) RuntimeEnvironment.getApplication().getSystemService("servicediscovery");
        ShadowNsdManager shadow = shadowOf(nsd);
        waitFor(() -> !shadow.getDiscoveryListeners("_http._tcp").isEmpty(), 5000);
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(name);
        found.setServiceType("_http._tcp.");
        for (NsdManager.DiscoveryListener l : new ArrayList<>(shadow.getDiscoveryListeners("_http._tcp"))) {
            l.onServiceFound(found);
        }
        waitFor(() -> !shadow.getResolveListeners(found).isEmpty(), 5000);
        found.setHost(InetAddress.getByName(ADDRESS));
        found.setPort(80);
        for (NsdManager.ResolveListener l : new ArrayList<>(shadow.getResolveListeners(found))) {
            l.onServiceResolved(found);
        }
        idle();
    }

    /** Runs the main looper's due tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock and the real clock run until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            seenSessions.addAll(DeviceManager.getInstance().devices);
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits for the intent of the activity that `from` starts next. */
    public static Intent nextStarted(Activity from, long timeoutMs) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    /** Waits for the activity that `from` starts next, and starts it as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T waitForNext(Activity from, long timeoutMs) throws InterruptedException {
        Intent next = nextStarted(from, timeoutMs);
        Class<T> cls;
        try {
            cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        T a = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return a;
    }

    /** The first fragment of this type that the activity holds, or null. */
    public static <T> T fragment(s a, Class<T> type) {
        for (Object f : a.d().c()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The toolbar's button at this index, once the toolbar shows that many. */
    public static View toolbarButton(Activity a, int index) throws InterruptedException {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getToolbarButtons().size() > index, 10000);
        return (View) toolbar.getToolbarButtons().get(index);
    }

    /** The navigation bar's right button at this index. */
    public static View rightNavigationButton(Activity a, int index) {
        return (View) ((NavigationBar) a.findViewById(R.id.navigation_bar)).getRightNavigationButtons().get(index);
    }

    /** The newest open alert dialog of the activity (of any, if null: a screen behind may open its own), or null. */
    public static AlertDialog dialog(Activity owner) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if ((owner == null || c == owner) && shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Waits for an open alert dialog of the activity (of any, if null) and returns it. */
    public static AlertDialog waitForDialog(Activity owner) throws InterruptedException {
        waitFor(() -> dialog(owner) != null, 15000);
        return dialog(owner);
    }

    /** The dialog's message (null without a dialog). */
    public static String message(AlertDialog dialog) {
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Presses the dialog's button and lets the screens take it (100 ms of looper time). */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Whether the activity shows this text. */
    public static boolean shows(Activity a, String text) {
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    /** From the all-items screen the app opens with, to the album list (the toolbar's albums button), its rows shown. */
    public static ListView showAlbumList(AlbumActivity a) throws InterruptedException {
        toolbarButton(a, 3).performClick();
        waitFor(() -> a.findViewById(R.id.uiid_album_tableview) != null && ((ListView) a.findViewById(R.id.uiid_album_tableview)).getChildCount() > 0, 10000);
        return a.findViewById(R.id.uiid_album_tableview);
    }

    /**
     * The album list in Select mode with these rows ticked, each once it shows its item count, as a
     * user sees it: an album downloaded before its count is in finds no items.
     */
    public static AlbumActivity selectAlbums(AlbumActivity a, int... rows) throws InterruptedException {
        ListView list = showAlbumList(a);
        rightNavigationButton(a, 0).performClick();
        for (int row : rows) {
            waitFor(() -> ((Album) list.getItemAtPosition(row)).totalCount != -1, 10000);
            list.performItemClick(null, row, row);
        }
        return a;
    }

    /** Where the item with this id sits in the list (waits until its page is loaded). */
    public static IndexPath pathOf(ItemFragment f, long id) throws InterruptedException {
        IndexPath[] found = new IndexPath[1];
        waitFor(() -> {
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
    public static AlbumActivity selectItems(AlbumActivity a, long... ids) throws InterruptedException {
        ItemFragment f = fragment(a, ItemFragment.class);
        List<IndexPath> paths = new ArrayList<>();
        for (long id : ids) {
            paths.add(pathOf(f, id));
        }
        rightNavigationButton(a, 1).performClick();
        for (IndexPath p : paths) {
            f.onItemClicked(p);
        }
        return a;
    }

    /** The texts of every visible TextView under the view, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Every station the app listed while a test waited (the list itself is cleared on logout). */
    static final java.util.Set<ConnectSession> seenSessions = new java.util.HashSet<>();

    /** Ends what an earlier test left in the app's singletons (keep-alive timers, station list, request queue) and on the station. */
    static void resetStatics() throws Exception {
        // The stations of earlier tests go quiet: no keep-alive, and no session id to log in again
        // with when a late reply says the session is gone. Then the stand-in forgets their sessions,
        // which would count against its session limit.
        seenSessions.addAll(DeviceManager.getInstance().devices);
        for (ConnectSession s : seenSessions) {
            Field t = ConnectSession.class.getDeclaredField("keepAliveTimer");
            t.setAccessible(true);
            if (t.get(s) != null) {
                ((java.util.Timer) t.get(s)).cancel();
            }
            s.sessionId = null;
            s.urlBuilder.sessionId = null;
        }
        seenSessions.clear();
        station.expireSessions();
        // App.onCreate of this test filled the allowed folders of the transfer manager replaced below.
        List<?> allowedFolders = AssetTransferManager.getInstance().downloadedItems;
        // HttpRequestQueue: requests still running when a test ended would hold up its queue.
        for (Class<?> c : new Class<?>[] {DeviceManager.class, AssetTransferManager.class, ThumbnailCache.class, MediaLibrary.class, HttpRequestQueue.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            f.set(null, k.newInstance());
        }
        AssetTransferManager.getInstance().downloadedItems.addAll(allowedFolders);
    }

    /** A permissive stand-in for the phone's media provider (Robolectric's refuses the _data column). */
    public static class Media extends ContentProvider {
        static final String[] COLUMNS = {"_id", "_data", "title", "mime_type", "date_added", "datetaken", "orientation", "duration"};
        public final Map<Long, ContentValues> rows = new LinkedHashMap<>();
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
