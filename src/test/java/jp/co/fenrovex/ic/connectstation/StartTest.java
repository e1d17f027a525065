package jp.co.fenrovex.ic.connectstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S1–S3: the licence screen, discovery and the login chain, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsLicenceAndAcceptStoresIt() throws Exception {
        DeviceActivity a = Host.start(false);
        TextView text = a.findViewById(R.id.uiid_eula_textView);
        assertNotNull(text);
        assertTrue(text.getText().length() > 10);
        ((Button) a.findViewById(R.id.uiid_eula_accept)).performClick();
        Host.idle();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).getBoolean("eulaAccepted", false));
        assertNotNull(a.findViewById(R.id.uiid_discovery_retrySearchButton));
    }

    @Test
    public void findsStationLogsInAndOpensAlbums() throws Exception {
        AlbumActivity albums = Host.openAlbums();
        ConnectSession s = DeviceManager.getInstance().findDeviceByIdentifier(Host.STATION_ID);
        assertNotNull(s.sessionId);
        assertEquals("2.4.0", s.firmwareVersion);
        assertEquals(2L, s.totalAlbums);
        assertEquals(Host.STATION_ID, albums.getIntent().getStringExtra("deviceId"));
    }
}
