package jp.co.fenrovex.ic.connectstation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNsdManager;

import station.StationServer;

/**
 * The app's host under Robolectric: starts the station stand-in on port 80 over a folder of two
 * albums, starts the app as Android does (App, then DeviceActivity), plays the phone's discovery
 * service (hands the stand-in's service, resolved to its loopback address, to the app's NSD listeners) and
 * waits for the app's background work.
 */
public final class Host {
    public static final String STATION_ID = "HOST01";
    /** The loopback address the stand-in listens on (port 80) and discovery resolves to. */
    public static final String ADDRESS = System.getProperty("station.address", "127.0.0.1");
    static StationServer station;
    static File stationDir;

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

    /** Starts the app from its launcher, with the storage permission granted; statics of an earlier test are reset. */
    public static DeviceActivity start(boolean eulaAccepted) throws Exception {
        station();
        resetStatics();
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
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits for the activity that `from` starts next, and starts it as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T waitForNext(Activity from, long timeoutMs) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        Class<T> cls;
        try {
            cls = (Class<T>) Class.forName(next[0].getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        T a = Robolectric.buildActivity(cls, next[0]).setup().get();
        idle();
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

    /** Ends what an earlier test left in the app's singletons (keep-alive timers, station list, request queue) and on the station. */
    static void resetStatics() throws Exception {
        // Sessions of earlier tests would count against the station's session limit.
        station.expireSessions();
        DeviceManager dm = DeviceManager.getInstance();
        for (ConnectSession s : new ArrayList<>(dm.devices)) {
            Field t = ConnectSession.class.getDeclaredField("keepAliveTimer");
            t.setAccessible(true);
            if (t.get(s) != null) {
                ((java.util.Timer) t.get(s)).cancel();
            }
        }
        // HttpRequestQueue: requests still running when a test ended would hold up its queue.
        for (Class<?> c : new Class<?>[] {DeviceManager.class, AssetTransferManager.class, ThumbnailCache.class, MediaLibrary.class, HttpRequestQueue.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            f.set(null, k.newInstance());
        }
    }
}
