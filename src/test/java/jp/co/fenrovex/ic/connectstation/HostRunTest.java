package jp.co.fenrovex.ic.connectstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

        List<String> expected = new ArrayList<>();
        File[] folders = Host.stationDir.listFiles(File::isDirectory);
        Arrays.sort(folders);
        for (File folder : folders) {
            File[] media = folder.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|mp4|m4v|mov|m2?ts)"));
            expected.add(folder.getName());
            expected.add(String.format(albums.getString(R.string.gl_lbl_ImageNums), media.length));
        }
        ListView list = Host.showAlbumList(albums);
        Host.waitFor(() -> Host.texts(list).containsAll(expected), 15000);
        for (int row = 0; row < list.getChildCount(); row++) {
            System.out.println("album " + row + ": " + String.join(" | ", Host.texts(list.getChildAt(row))));
        }
    }
}
