/*
 * Drives DeviceActivity, AlbumActivity and the transfer service under Robolectric against a
 * StationServer to check start-up behaviour: the licence screen, station discovery and choice,
 * login refusal, the firmware check, keep-alive, logout on leaving or going to the background, the
 * version label, and keeping the screen on during a transfer. All but one test start the app with
 * Host.start or Host.openAlbums. The tests then act through views or station announcements and
 * poll with Host.waitFor, because the app answers asynchronously. Tests that change the
 * StationServer's settings, its albums or the station itself put them back in a finally block.
 */
package jp.co.fenrovex.ic.connectstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import jp.co.fenrovex.ic.connectstation.cig.CigTopActivity;
import jp.co.fenrovex.ic.connectstation.service.CNCSService;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import station.StationServer;

/** S1–S11 (S3, the whole login chain to the album list, is HostRunTest): licence, discovery, station list, firmware, keep-alive, logout, version label, screen on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Reads the ActivityController that the activity's Robolectric shadow keeps in its private
     * field named controller. A test can then step an activity that Host started through lifecycle
     * calls such as pause and stop.
     */
    static ActivityController<?> controller(Activity a) {
        return ReflectionHelpers.getField(shadowOf(a), "controller");
    }

    @Test
    public void firstStartShowsLicenceAndAcceptStoresIt() throws Exception {
        // With false, the licence is what shows: its text view and accept button are found.
        DeviceActivity a = Host.start(false);
        TextView text = a.findViewById(R.id.uiid_eula_textView);
        assertNotNull(text);
        // More than 10 characters shows that a licence text was actually loaded into the view.
        assertTrue(text.getText().length() > 10);
        ((Button) a.findViewById(R.id.uiid_eula_accept)).performClick();
        // The discovery fragment comes in after the click rather than during it, so the test polls
        // for up to 5 s.
        Host.waitFor(() -> a.findDiscoveryFragment() != null, 5000);
        // Acceptance has to be stored as eulaAccepted in the preferences file named pref.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).getBoolean("eulaAccepted", false));
        assertNotNull(a.findViewById(R.id.uiid_discovery_retrySearchButton));
    }

    @Test
    public void rejectingLicenceClosesApp() throws Exception {
        DeviceActivity a = Host.start(false);
        a.findViewById(R.id.uiid_eula_reject).performClick();
        assertTrue(a.isFinishing());
        // contains, not getBoolean, checks that rejecting writes no value at all, not even false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).contains("eulaAccepted"));
    }

    @Test
    public void firstStartSearchesOnceLicenceAcceptedAndStorageGranted() throws Exception {
        Host.station();
        Host.resetStatics();
        Application app = RuntimeEnvironment.getApplication();
        // Unlike Host.start, this builds DeviceActivity straight from a launcher intent, so the
        // storage permission request made at start-up can be inspected.
        DeviceActivity a = Robolectric.buildActivity(DeviceActivity.class, Host.launcher(app)).setup().get();
        Host.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Takes the permission screen off the started-activity queue so that it is not mistaken
        // later for the screen opened after login.
        shadowOf(a).getNextStartedActivity(); // the system's permission screen
        a.findViewById(R.id.uiid_eula_accept).performClick();
        Host.waitFor(() -> a.findDiscoveryFragment() != null, 5000);
        // The test plays the system's part in two steps: the shadow application records the grant,
        // and the result callback is invoked directly.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Host.announceStation(Host.STATION_ID);
        // The search starts only once the licence is accepted and storage is granted; the screen
        // it leads to carries the station id as deviceId.
        assertEquals(Host.STATION_ID, Host.nextStarted(a, 15000).getStringExtra("deviceId"));
    }

    @Test
    public void searchIgnoresOtherServicesFailsAndSearchesAgain() throws Exception {
        DeviceActivity a = Host.start(true);
        // A service whose name only contains the station id must not be taken for the station, so
        // the search ends in the failure dialog.
        Host.announce("Other_" + Host.STATION_ID);
        AlertDialog failed = Host.waitForDialog(a);
        // The failure text is formatted with the re-search label as its argument.
        assertEquals(a.getString(R.string.gl_CMSTSearchFail, a.getString(R.string.gl_ReSearch)), Host.message(failed));
        Host.press(failed, DialogInterface.BUTTON_POSITIVE);
        Button retry = a.findViewById(R.id.uiid_discovery_retrySearchButton);
        // After the dialog closes, the retry button stays visible so the user can search again.
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        Host.announceStation(Host.STATION_ID);
        assertEquals(Host.STATION_ID, Host.nextStarted(a, 15000).getStringExtra("deviceId"));
    }

    @Test
    public void loginRefusedForTooManySessionsShowsMaxSessionMessage() throws Exception {
        StationServer station = Host.station();
        // The old limit is kept so that the finally block can restore it; with 0, every login is
        // refused.
        int max = station.maxSessions;
        station.maxSessions = 0;
        try {
            DeviceActivity a = Host.start(true);
            Host.announceStation(Host.STATION_ID);
            assertEquals(a.getString(R.string.ms_CMSTMaxSession), Host.message(Host.waitForDialog(a)));
            // After the refusal the app stays on the discovery screen.
            assertNotNull(a.findDiscoveryFragment());
        } finally {
            station.maxSessions = max;
        }
    }

    @Test
    public void picksOneOfSeveralStationsAndCloseLogsOut() throws Exception {
        DeviceActivity a = Host.start(true);
        Host.announceStation("OTHER1");
        Host.announceStation(Host.STATION_ID);
        Host.waitFor(() -> a.findDeviceFragment() != null, 15000);
        ListView list = a.findViewById(R.id.uiid_device_tableview);
        // Both announced stations are listed.
        assertEquals(2, list.getAdapter().getCount());
        // The list order is not fixed, so the test picks the row that shows STATION_ID: row 0 if
        // its text contains the id, otherwise row 1.
        int pick = Host.texts(list.getAdapter().getView(0, null, list)).contains(Host.STATION_ID) ? 0 : 1;
        list.performItemClick(null, pick, pick);
        assertEquals(Host.STATION_ID, Host.nextStarted(a, 15000).getStringExtra("deviceId"));
        String session = DeviceManager.getInstance().findDeviceByIdentifier(Host.STATION_ID).sessionId;
        StationServer station = Host.station();
        // Logging in opened a session that the StationServer knows about.
        assertTrue(station.sessions().contains(session));
        ((NavigationBar) a.findViewById(R.id.navigation_bar)).getCloseButton().performClick();
        // Close on the navigation bar logs out. The session has to disappear on the station, and
        // the app returns to discovery without the device list.
        Host.waitFor(() -> !station.sessions().contains(session), 5000);
        assertNotNull(a.findDiscoveryFragment());
        assertNull(a.findDeviceFragment());
    }

    @Test
    public void oldFirmwareWithoutAlbumsRecommendsUpdateAndLogsOut() throws Exception {
        // An empty station on 1.1 takes the station's place (Host.station() starts the usual one again).
        StationServer old = Host.restartStation(Files.createTempDirectory("empty").toFile());
        try {
            // The version is set before the app starts so that the check after login sees it.
            old.firmwareVersion = "1.1";
            DeviceActivity a = Host.start(true);
            Host.announceStation(Host.STATION_ID);
            AlertDialog check = Host.waitForDialog(a);
            assertEquals(a.getString(R.string.ms_RecommendFirmCheck), Host.message(check));
            // Login succeeded before the dialog appeared, so exactly one session exists; its id is
            // kept to confirm the logout.
            assertEquals(1, old.sessions().size());
            String session = old.sessions().iterator().next();
            Host.press(check, DialogInterface.BUTTON_POSITIVE);
            // Confirming the check dialog leads to the update recommendation, and the app then
            // logs out.
            Host.waitFor(() -> a.getString(R.string.ms_RecommendFirmUp).equals(Host.message(Host.dialog(a))), 5000);
            Host.waitFor(() -> !old.sessions().contains(session), 5000);
            // No activity was started, so the album list never opened.
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            Host.stopStation();
        }
    }

    @Test
    public void keepAliveBringsAlbumChangesAndLogsInAgainAfterExpiry() throws Exception {
        AlbumActivity a = Host.openAlbums();
        ConnectSession s = DeviceManager.getInstance().findDeviceByIdentifier(Host.STATION_ID);
        Host.showAlbumList(a);
        try {
            // Another user's session renames album 1, and the app has to notice through keep-alive
            // polling. The finally block restores the name Family.
            Host.asOtherUser("stg/setalbminf?albmId=1&albmName=Renamed");
            Host.waitFor(() -> Host.shows(a, "Renamed"), 10000);
        } finally {
            Host.asOtherUser("stg/setalbminf?albmId=1&albmName=Family");
        }
        String first = s.sessionId;
        StationServer station = Host.station();
        // The station drops every session. The next keep-alive has to log in again, giving a new
        // id that the station knows.
        station.expireSessions();
        Host.waitFor(() -> s.sessionId != null && !s.sessionId.equals(first) && station.sessions().contains(s.sessionId), 10000);
    }

    @Test
    public void openingImageSharingLogsOut() throws Exception {
        AlbumActivity a = Host.openAlbums();
        String session = DeviceManager.getInstance().findDeviceByIdentifier(Host.STATION_ID).sessionId;
        // Toolbar button 0 on the album screen opens image sharing, and leaving the albums for it
        // ends the station session.
        Host.toolbarButton(a, 0).performClick();
        assertTrue(Host.waitForNext(a, 5000) instanceof CigTopActivity);
        StationServer station = Host.station();
        Host.waitFor(() -> !station.sessions().contains(session), 5000);
    }

    @Test
    public void backgroundLogsOutAndComingBackLogsIn() throws Exception {
        DeviceActivity device = Host.start(true);
        Host.announceStation(Host.STATION_ID);
        AlbumActivity albums = Host.waitForNext(device, 15000);
        controller(device).pause().stop(); // covered by the album screen, as Android does
        ConnectSession s = DeviceManager.getInstance().findDeviceByIdentifier(Host.STATION_ID);
        String first = s.sessionId;
        StationServer station = Host.station();
        // Stopping the top activity as well puts the whole app in the background.
        controller(albums).pause().stop();
        // the app, not only the station, has taken the logout before it comes back
        Host.waitFor(() -> !station.sessions().contains(first) && s.sessionId == null, 5000);
        controller(albums).start().resume();
        Host.waitFor(() -> s.sessionId != null && station.sessions().contains(s.sessionId), 5000);
        // Coming back makes a fresh login rather than reviving the old session.
        assertNotEquals(first, s.sessionId);
    }

    @Test
    public void doubleTapOnVersionLabelShowsBuildNumber() throws Exception {
        DeviceActivity a = Host.start(true);
        PackageInfo p = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
        TextView label = a.findViewById(R.id.uiid_discovery_versionLabel);
        // At first the label shows the version name formatted with gl_Version.
        assertEquals(String.format(a.getString(R.string.gl_Version), p.versionName), label.getText().toString());
        label.performClick();
        // Two clicks in a row switch the label to the build number, which is versionCode formatted
        // with gl_Build.
        label.performClick();
        assertEquals(String.format(a.getString(R.string.gl_Build), String.valueOf(p.versionCode)), label.getText().toString());
    }

    @Test
    public void transferKeepsScreenOnUntilItEnds() throws Exception {
        // Robolectric connects bound services to nothing: hand the app's connection the service's binder.
        Application app = RuntimeEnvironment.getApplication();
        // A single service instance is created, and every connection the app has bound gets its
        // binder, so its foreground notification can be read afterwards.
        CNCSService service = Robolectric.buildService(CNCSService.class).create().get();
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            c.onServiceConnected(new ComponentName(app, CNCSService.class), service.onBind(null));
        }
        // Selecting album 0 and pressing toolbar button 0 starts a download; a ProgressFragment
        // shows while it runs.
        AlbumActivity a = Host.selectAlbums(Host.openAlbums(), 0);
        Host.toolbarButton(a, 0).performClick();
        BooleanSupplier transferring = () -> Host.fragment(a, ProgressFragment.class) != null;
        Host.waitFor(transferring, 5000);
        // During the transfer the window keeps the screen on, and the service runs in the
        // foreground with a notification titled with the app name.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(a.getString(R.string.app_name), shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        // Once the transfer ends, the screen may turn off again.
        Host.waitFor(() -> !transferring.getAsBoolean(), 15000);
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
        // Foreground mode has to end along with the flag.
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
