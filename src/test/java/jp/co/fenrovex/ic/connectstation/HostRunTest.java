package jp.co.fenrovex.ic.connectstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app in its host, against the station stand-in (README: mvn -B test -Dtest=HostRunTest
 * [-Dstation.folder=DIR]): App and then DeviceActivity start as Android starts them, the licence
 * is accepted, the app finds the station, logs in, opens its albums and lists each sub-folder of
 * the station's folder with its item count. The list is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRunTest {

    @Test
    public void acceptsLicenceFindsStationLogsInAndListsAlbums() throws Exception {
        DeviceActivity device = Host.start(false);
        device.findViewById(R.id.uiid_eula_accept).performClick();
        Host.announceStation(Host.STATION_ID);
        AlbumActivity albums = Host.waitForNext(device, 15000);
        assertEquals(Host.STATION_ID, albums.getIntent().getStringExtra("deviceId"));
        assertNotNull(DeviceManager.getInstance().findDeviceByIdentifier(Host.STATION_ID).sessionId);

        Map<String, String> expected = new HashMap<>();
        for (File folder : Host.stationDir.listFiles(f -> f.isDirectory() && !f.getName().startsWith("."))) {
            File[] media = folder.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|mp4|m4v|mov|m2?ts)"));
            expected.put(folder.getName(), String.format(albums.getString(R.string.gl_lbl_ImageNums), media.length));
        }
        ListView list = Host.showAlbumList(albums);
        Host.waitFor(() -> list.getCount() == expected.size(), 15000);
        // Each row is scrolled into view, as a user would, and read once it shows its album's count.
        for (int row = 0; row < list.getCount(); row++) {
            int position = row;
            String count = expected.remove(((Album) list.getItemAtPosition(position)).name);
            assertNotNull(count);
            list.setSelection(position);
            Host.waitFor(() -> {
                View shown = list.getChildAt(position - list.getFirstVisiblePosition());
                return shown != null && Host.texts(shown).contains(count);
            }, 15000);
            System.out.println("album " + row + ": " + String.join(" | ", Host.texts(list.getChildAt(position - list.getFirstVisiblePosition()))));
        }
    }
}
