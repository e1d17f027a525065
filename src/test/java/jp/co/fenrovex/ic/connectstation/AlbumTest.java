package jp.co.fenrovex.ic.connectstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import station.StationServer;

/** A1–A8 and S9: album list, album and all-items grids, month jump, selection, preview, editing, show on TV. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Each test gets a fresh stand-in (edits of one test reach no other). */
    @After
    public void freshStation() {
        if (Host.station != null) {
            Host.station.stop();
        }
        Host.station = null;
    }

    /** Calls the stand-in as another phone, logged in for this one call. */
    static String asOtherUser(String path) throws Exception {
        String s = StartTest.call("acnt/login").replaceAll(".*\"sessId\":\"(\\w+)\".*", "$1");
        try {
            return StartTest.call(path + (path.contains("?") ? "&" : "?") + "sessId=" + s);
        } finally {
            StartTest.call("acnt/logout?sessId=" + s);
        }
    }

    static Toolbar toolbar(AlbumActivity a) {
        return a.findViewById(R.id.toolbar);
    }

    static ImageButton tool(android.app.Activity a, int i) {
        return (ImageButton) ((Toolbar) a.findViewById(R.id.toolbar)).getToolbarButtons().get(i);
    }

    /** The drawables the toolbar shows, as resource ids. */
    static List<Integer> icons(android.app.Activity a) {
        List<Integer> out = new ArrayList<>();
        for (Object b : ((Toolbar) a.findViewById(R.id.toolbar)).getToolbarButtons()) {
            out.add(shadowOf(((ImageButton) b).getDrawable()).getCreatedFromResId());
        }
        return out;
    }

    static View navButton(android.app.Activity a, int i) {
        return (View) ((NavigationBar) a.findViewById(R.id.navigation_bar)).getRightNavigationButtons().get(i);
    }

    static String items(AlbumActivity a, long n) {
        return String.format(a.getString(R.string.gl_lbl_ImageNums), n);
    }

    @Test
    public void a1ListsAlbumsWithItemCountCommentAndThumbnail() throws Exception {
        Host.station();
        asOtherUser("stg/setalbminf?albmId=2&albmCmnt=Beach");
        AlbumActivity a = Host.openAlbums();
        StartTest.showAlbumList(a);
        ListView list = a.findViewById(R.id.uiid_album_tableview);
        Host.waitFor(() -> Host.texts(list).containsAll(Arrays.asList("Family", items(a, 2), "Holiday", items(a, 3), "Beach"))
                && thumbnail(list, 0) && thumbnail(list, 1), 10000);
    }

    static boolean thumbnail(ListView list, int row) {
        View v = list.getChildAt(row);
        return v != null && ((ImageView) v.findViewById(R.id.uiid_albumthmb_thumbnailImageView)).getDrawable() != null;
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void a1TabletShowsAlbumListBesideAlbumItems() throws Exception {
        AlbumActivity a = Host.openAlbums();
        StartTest.showAlbumList(a);
        AlbumSplitFragment split = a.findRootFragment();
        assertNotNull(split);
        ((ListView) a.findViewById(R.id.uiid_album_tableview)).performItemClick(null, 1, 1);
        Host.waitFor(() -> Host.texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("Family", "Holiday", "2016/7", "2016/8")), 10000);
        assertEquals("Holiday", split.getDetailFragment().getItemController().album.name);
    }

    /** A stand-in with "Trip": 12 photos, two a month from January to June 2015, and "Zoo": one photo. */
    static void tripStation() throws Exception {
        File dir = Files.createTempDirectory("trip").toFile();
        for (int i = 0; i < 12; i++) {
            Host.writeJpeg(new File(dir, "Trip/t" + i + ".jpg"), 160, 120, Color.GRAY, String.format("2015-%02d-1%dT10:00:00Z", i / 2 + 1, i % 2));
        }
        Host.writeJpeg(new File(dir, "Zoo/z.jpg"), 160, 120, Color.GRAY, "2017-05-01T10:00:00Z");
        if (Host.station != null) {
            Host.station.stop();
        }
        Host.stationDir = dir;
        Host.station = StationServer.start(dir, Host.ADDRESS, 80);
    }

    static List<String> labels(AlbumActivity a, Album album) {
        List<String> out = new ArrayList<>();
        for (Object g : album.groups) {
            out.add(((DateGroup) g).getLabel(a) + "x" + ((DateGroup) g).items.size());
        }
        return out;
    }

    @Test
    public void a2PagesThroughAnAlbumByMonthAndSwipesToTheNext() throws Exception {
        tripStation();
        AlbumActivity a = Host.openAlbums();
        Host.waitFor(() -> toolbar(a).getToolbarButtons().size() == 4, 10000);
        tool(a, 3).performClick();
        Host.waitFor(() -> Host.texts(a.getWindow().getDecorView()).contains("Trip"), 10000);
        ((ListView) a.findViewById(R.id.uiid_album_tableview)).performItemClick(null, 0, 0);
        Host.waitFor(() -> TransferTest.fragment(a, ItemPageFragment.class) != null, 5000);
        ItemPageFragment page = TransferTest.fragment(a, ItemPageFragment.class);
        Host.waitFor(() -> page.getItemController() != null && page.getItemController().album.getLoadedItems().size() == 12, 15000);
        Album trip = page.getItemController().album;
        assertEquals(Arrays.asList("2015/1x2", "2015/2x2", "2015/3x2", "2015/4x2", "2015/5x2", "2015/6x2"), labels(a, trip));
        System.out.println("DBG " + Host.texts(a.getWindow().getDecorView()));
        // a swipe to the left shows the next album
        swipe(a.findViewById(R.id.pager), 0.9f, 0.5f, 0.1f, 0.5f);
        Host.waitFor(() -> page.getItemController().album.getLoadedItems().size() == 1, 10000);
        assertEquals("Zoo", a.currentAlbum.name);
        assertTrue(Host.texts(a.findViewById(R.id.navigation_bar)).toString(), Host.texts(a.findViewById(R.id.navigation_bar)).get(0).endsWith("Zoo"));
    }

    /** A finger drawn across the view, from and to points given as fractions of its size, in 100 ms. */
    static void swipe(View v, float x0, float y0, float x1, float y1) {
        int w = v.getWidth();
        int h = v.getHeight();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * i / 10) * w, (y0 + (y1 - y0) * i / 10) * h, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
        Host.idle();
    }

    @Test
    public void a4JumpsToAMonth() throws Exception {
        tripStation();
        AlbumActivity a = Host.openAlbums();
        ItemFragment f = TransferTest.fragment(a, ItemFragment.class);
        Host.waitFor(() -> f.album.getLoadedItems().size() == 13, 15000);
        navButton(a, 0).performClick();
        Host.waitFor(() -> TransferTest.fragment(a, SearchDialogFragment.class) != null, 5000);
        SearchDialogFragment search = TransferTest.fragment(a, SearchDialogFragment.class);
        ListView months = search.w().findViewById(R.id.uiid_search_listView);
        assertEquals(7, months.getAdapter().getCount());
        assertEquals("2017/5", months.getAdapter().getItem(6));
        View scroll = a.findViewById(R.id.uiid_item_scrollView);
        scroll.scrollTo(0, 0);
        months.performItemClick(null, 3, 3);
        Host.waitFor(() -> TransferTest.fragment(a, SearchDialogFragment.class) == null, 5000);
        System.out.println("DBG scroll " + scroll.getScrollY() + " texts " + Host.texts(a.findViewById(R.id.uiid_item_collectionView)));
        // the month's header is at the top of the grid
        View header = null;
        ViewGroup grid = a.findViewById(R.id.uiid_item_collectionView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Host.texts(grid.getChildAt(i)).contains("2015/4")) {
                header = grid.getChildAt(i);
            }
        }
        assertNotNull(header);
        assertEquals(header.getTop(), scroll.getScrollY());
    }

    @Test
    public void a3BrowsesAllItemsByMonth() throws Exception {
        AlbumActivity a = Host.openAlbums();
        ItemFragment f = TransferTest.fragment(a, ItemFragment.class);
        assertTrue(f.album.isRoot());
        Host.waitFor(() -> f.album.getLoadedItems().size() == 5, 10000);
        List<String> texts = Host.texts(a.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2016/3", "2016/7", "2016/8")));
    }

    @Test
    public void a5SelectModeToolbarFollowsTheSelection() throws Exception {
        AlbumActivity a = Host.openAlbums();
        StartTest.showAlbumList(a);
        ListView list = a.findViewById(R.id.uiid_album_tableview);
        navButton(a, 0).performClick();
        assertEquals(Arrays.asList(R.drawable.img_btn_dwl_dis, R.drawable.img_btn_edit_info_dis, R.drawable.img_btn_disp_tv_dis), icons(a));
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList(R.drawable.img_btn_dwl_nml, R.drawable.img_btn_edit_info_nml, R.drawable.img_btn_disp_tv_nml), icons(a));
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(R.drawable.img_btn_dwl_nml, R.drawable.img_btn_edit_info_dis, R.drawable.img_btn_disp_tv_dis), icons(a));
        navButton(a, 0).performClick(); // Cancel
        assertEquals(4, icons(a).size());
    }
}
