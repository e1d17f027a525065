/*
 * Robolectric tests that drive AlbumActivity, its edit and preview screens against a StationServer
 * through the Host helpers; @After stops the station so the next test starts from unedited data.
 * Static helpers build dated photo sets (tripStation), send touch sequences (swipe, tap), read
 * toolbar icons as resource ids and open a preview with a drawable surface. CanvasSurface is a
 * SurfaceView shadow that hands out a bitmap-backed canvas, so preview tests that install it can
 * draw. Checks on loaded data poll through Host.waitFor with a limit in milliseconds, and changes
 * on the station side are verified by requests made as another user.
 */
package jp.co.fenrovex.ic.connectstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import jp.co.fenrovex.ic.connectstation.preview.PreviewCacheManager;
import jp.co.fenrovex.ic.connectstation.preview.PreviewFragment;
import jp.co.fenrovex.ic.connectstation.preview.PreviewPageFragment;
import jp.co.fenrovex.ic.connectstation.preview.PreviewView;
import jp.co.fenrovex.ic.connectstation.tiling.SpiralTraversal;
import jp.co.fenrovex.ic.connectstation.view.IndexPath;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import station.StationServer;

/** A1–A8 and S9: album list, album and all-items grids, month jump, selection, preview, editing, show on TV. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /** Each test gets a fresh stand-in (edits of one test reach no other). */
    @After
    public void freshStation() {
        Host.stopStation();
    }

    /** The drawables the toolbar shows, as resource ids. */
    static List<Integer> icons(Activity a) {
        // Each ImageButton's drawable is mapped back to the resource it was created from, in
        // toolbar order, so tests compare lists of _nml (enabled) and _dis (disabled) icons.
        List<Integer> out = new ArrayList<>();
        for (Object b : ((Toolbar) a.findViewById(R.id.toolbar)).getToolbarButtons()) {
            out.add(shadowOf(((ImageButton) b).getDrawable()).getCreatedFromResId());
        }
        return out;
    }

    static String items(AlbumActivity a, long n) {
        // Builds the count text from the app's own format string, so the expected text matches the
        // screen in any locale.
        return String.format(a.getString(R.string.gl_lbl_ImageNums), n);
    }

    @Test
    public void a1ListsAlbumsWithItemCountCommentAndThumbnail() throws Exception {
        Host.station();
        // The comment is set as a different user before the activity opens, so the list has to
        // show it from the station's data.
        Host.asOtherUser("stg/setalbminf?albmId=2&albmCmnt=Beach");
        AlbumActivity a = Host.openAlbums();
        ListView list = Host.showAlbumList(a);
        // Album names, counts and the new comment must all appear, and rows 0 and 1 must have
        // thumbnails, within 10 seconds.
        Host.waitFor(() -> Host.texts(list).containsAll(Arrays.asList("Family", items(a, 2), "Holiday", items(a, 3), "Beach"))
                && thumbnail(list, 0) && thumbnail(list, 1), 10000);
    }

    static boolean thumbnail(ListView list, int row) {
        // getChildAt only returns laid-out rows; a missing row gives false, so the wait keeps
        // polling.
        View v = list.getChildAt(row);
        return v != null && ((ImageView) v.findViewById(R.id.uiid_albumthmb_thumbnailImageView)).getDrawable() != null;
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void a1TabletShowsAlbumListBesideAlbumItems() throws Exception {
        AlbumActivity a = Host.openAlbums();
        ListView list = Host.showAlbumList(a);
        // On an xlarge landscape screen the root fragment is the split view holding the list and
        // the album's items side by side.
        AlbumSplitFragment split = a.findRootFragment();
        assertNotNull(split);
        // Row 1 is Holiday; its months 2016/7 and 2016/8 appear next to the list.
        list.performItemClick(null, 1, 1);
        Host.waitFor(() -> Host.texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("Family", "Holiday", "2016/7", "2016/8")), 10000);
        assertEquals("Holiday", split.getDetailFragment().getItemController().album.name);
    }

    /**
     * A stand-in with "Trip": 12 photos, two a month from January to June 2015 (9:00 and 12:30 of
     * one day, local time), and "Zoo": one photo.
     */
    static void tripStation() throws Exception {
        // Gives the station twelve Trip photos and one Zoo photo, 13 items in all.
        File dir = Files.createTempDirectory("trip").toFile();
        for (int i = 0; i < 12; i++) {
            // Months go i / 2 + 1, and even i is 9:00, odd i 12:30: i = 0 is 10 January 9:00, i =
            // 1 is 12:30 that day, and i = 11 is 10 June 12:30.
            LocalDateTime t = LocalDateTime.of(2015, i / 2 + 1, 10, i % 2 == 0 ? 9 : 12, i % 2 == 0 ? 0 : 30);
            // Local time is converted to an instant string, so the photo falls on that day in the
            // device's time zone.
            Host.writeJpeg(new File(dir, "Trip/t" + i + ".jpg"), 160, 120, Color.GRAY, t.atZone(ZoneId.systemDefault()).toInstant().toString());
        }
        Host.writeJpeg(new File(dir, "Zoo/z.jpg"), 160, 120, Color.GRAY, "2017-05-01T10:00:00Z");
        Host.restartStation(dir);
    }

    static List<String> labels(AlbumActivity a, Album album) {
        // Lists each date group as label, colon, then the ids each preceded by a space, e.g.
        // "2015/1: 1 2".
        List<String> out = new ArrayList<>();
        for (Object g : album.groups) {
            StringBuilder ids = new StringBuilder();
            for (Object i : ((DateGroup) g).items) {
                ids.append(" ").append(((ContentItem) i).id);
            }
            out.add(((DateGroup) g).getLabel(a) + ":" + ids);
        }
        return out;
    }

    @Test
    public void a2PagesThroughAnAlbumByMonthAndSwipesToTheNext() throws Exception {
        tripStation();
        AlbumActivity a = Host.openAlbums();
        // Row 0 of the album list is Trip.
        Host.showAlbumList(a).performItemClick(null, 0, 0);
        Host.waitFor(() -> Host.fragment(a, ItemPageFragment.class) != null, 5000);
        ItemPageFragment page = Host.fragment(a, ItemPageFragment.class);
        // the grid's page size is its column count (4): the album comes in three pages
        Host.waitFor(() -> page.getItemController() != null && page.getItemController().album.getLoadedItems().size() == 12
                && Host.texts(page.getItemController().w()).stream().anyMatch(t -> t.startsWith("2015/")), 15000);
        // This is the album whose groups labels() reads below.
        Album trip = page.getItemController().album;
        // in time order (the station's ids follow it): 12:30 is after 9:00
        assertEquals(Arrays.asList("2015/1: 1 2", "2015/2: 3 4", "2015/3: 5 6", "2015/4: 7 8", "2015/5: 9 10", "2015/6: 11 12"), labels(a, trip));
        // once the grid's scroll to the latest month has ended, a swipe to the left shows the next album
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // From 90% to 10% of the pager's width at mid-height: a swipe to the left.
        swipe(a.findViewById(R.id.pager), 0.9f, 0.5f, 0.1f, 0.5f);
        // swipe idles the main looper afterwards, so the current album has already changed here.
        assertEquals("Zoo", a.currentAlbum.name);
        Host.waitFor(() -> page.getItemController().album.getLoadedItems().size() == 1, 10000);
        // The navigation bar title puts the server name in brackets before the album name.
        assertTrue(Host.texts(a.findViewById(R.id.navigation_bar)).contains("[" + a.device.serverName + "]Zoo"));
    }

    /** A finger drawn across the view, from and to points given as fractions of its size, in 100 ms. */
    static void swipe(View v, float x0, float y0, float x1, float y1) {
        // Positions scale the fractions by the view size; with x0 0.9 and x1 0.1, the fifth of ten
        // moves is at (0.9 - 0.8 × 5 / 10) × w = 0.5w.
        int w = v.getWidth();
        int h = v.getHeight();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        // Ten MOVE events, 10 ms apart, then the UP at 100 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * i / 10) * w, (y0 + (y1 - y0) * i / 10) * h, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
        // Lets the main looper run whatever the gesture triggered before the caller checks.
        Host.idle();
    }

    @Test
    public void a3BrowsesAllItemsByMonth() throws Exception {
        AlbumActivity a = Host.openAlbums();
        ItemFragment f = Host.fragment(a, ItemFragment.class);
        // The all-items screen shows the root album.
        assertTrue(f.album.isRoot());
        Host.waitFor(() -> f.album.getLoadedItems().size() == 5, 10000);
        List<String> texts = Host.texts(a.getWindow().getDecorView());
        // The texts are passed as the message, so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2016/3", "2016/7", "2016/8")));
    }

    @Test
    public void a4JumpsToAMonth() throws Exception {
        tripStation();
        AlbumActivity a = Host.openAlbums();
        ItemFragment f = Host.fragment(a, ItemFragment.class);
        // Waits for all 13 photos of tripStation.
        Host.waitFor(() -> f.album.getLoadedItems().size() == 13, 15000);
        Host.rightNavigationButton(a, 0).performClick();
        Host.waitFor(() -> Host.fragment(a, SearchDialogFragment.class) != null, 5000);
        ListView months = Host.fragment(a, SearchDialogFragment.class).w().findViewById(R.id.uiid_search_listView);
        // Six months of 2015 plus 2017/5 give 7 entries; 2017/5 is the last, at index 6.
        assertEquals(7, months.getAdapter().getCount());
        assertEquals("2017/5", months.getAdapter().getItem(6));
        View scroll = a.findViewById(R.id.uiid_item_scrollView);
        ViewGroup grid = a.findViewById(R.id.uiid_item_collectionView);
        // Index 2 is the third month, 2015/3.
        months.performItemClick(null, 2, 2);
        // the dialog closes and the month's header is at the top of the grid
        Host.waitFor(() -> Host.fragment(a, SearchDialogFragment.class) == null && scroll.getScrollY() > 0
                && scroll.getScrollY() == headerTop(grid, "2015/3"), 5000);
    }

    static int headerTop(ViewGroup grid, String label) {
        // A header cell is the child whose only text is the label; -1 means no such cell has been
        // built.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Host.texts(grid.getChildAt(i)).equals(Arrays.asList(label))) {
                return grid.getChildAt(i).getTop();
            }
        }
        return -1;
    }

    @Test
    public void a5SelectModeToolbarFollowsTheSelection() throws Exception {
        AlbumActivity a = Host.openAlbums();
        ItemFragment f = Host.fragment(a, ItemFragment.class);
        // Grid paths of station items 1 and 2, taken before select mode starts.
        IndexPath p1 = Host.pathOf(f, 1);
        IndexPath p2 = Host.pathOf(f, 2);
        // Right button 1 starts select mode on the all-items grid.
        Host.rightNavigationButton(a, 1).performClick();
        // Nothing selected yet: download and edit are both off.
        assertEquals(Arrays.asList(R.drawable.img_btn_dwl_dis, R.drawable.img_btn_edit_info_dis), icons(a));
        f.onItemClicked(p1);
        assertEquals(Arrays.asList(R.drawable.img_btn_dwl_nml, R.drawable.img_btn_edit_info_nml), icons(a));
        f.onItemClicked(p2);
        // With two items selected, download stays on and edit turns off.
        assertEquals(Arrays.asList(R.drawable.img_btn_dwl_nml, R.drawable.img_btn_edit_info_dis), icons(a));
        Host.rightNavigationButton(a, 0).performClick(); // Cancel
        // albums: download needs one or more, edit and show on TV exactly one
        ListView list = Host.showAlbumList(a);
        // In the album list the select button is right button 0.
        Host.rightNavigationButton(a, 0).performClick();
        assertEquals(Arrays.asList(R.drawable.img_btn_dwl_dis, R.drawable.img_btn_edit_info_dis, R.drawable.img_btn_disp_tv_dis), icons(a));
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList(R.drawable.img_btn_dwl_nml, R.drawable.img_btn_edit_info_nml, R.drawable.img_btn_disp_tv_nml), icons(a));
        list.performItemClick(null, 1, 1);
        // Two albums selected: download stays on; edit and show on TV turn off.
        assertEquals(Arrays.asList(R.drawable.img_btn_dwl_nml, R.drawable.img_btn_edit_info_dis, R.drawable.img_btn_disp_tv_dis), icons(a));
        Host.rightNavigationButton(a, 0).performClick(); // Cancel
        // Back from select mode the toolbar shows its four usual buttons.
        assertEquals(4, icons(a).size());
    }

    @Test
    public void a7EditsAnAlbumsNameAndComment() throws Exception {
        // Album 0 is Family.
        AlbumActivity a = Host.selectAlbums(Host.openAlbums(), 0);
        // Toolbar button 1 is edit, as in a5.
        Host.toolbarButton(a, 1).performClick();
        EditActivity e = Host.waitForNext(a, 5000);
        EditText name = e.findViewById(R.id.uiid_edit_nameTextField);
        EditText comment = e.findViewById(R.id.uiid_edit_commentTextField);
        Host.waitFor(name::isEnabled, 5000);
        assertEquals("Family", name.getText().toString());
        name.setText("Family*");
        Host.rightNavigationButton(e, 0).performClick();
        // The name with an asterisk is refused with an error dialog, and the screen stays open.
        assertEquals(e.getString(R.string.ms_Error_IlligalAlbumName), Host.message(Host.dialog(e)));
        name.setText("Family 2016/03: A-B_c.d");
        comment.setText("At home");
        Host.rightNavigationButton(e, 0).performClick();
        Host.waitFor(e::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        // Fetched as another user, so the new name and comment must come from the station's data.
        assertTrue(Host.asOtherUser("stg/getalbminf?albmId=1").contains("\"albmName\":\"Family 2016/03: A-B_c.d\",\"albmCmnt\":\"At home\""));
    }

    @Test
    public void a8EditsAnItemsComment() throws Exception {
        // Selects item 4 on the all-items grid.
        AlbumActivity a = Host.selectItems(Host.openAlbums(), 4);
        Host.toolbarButton(a, 1).performClick();
        EditActivity e = Host.waitForNext(a, 5000);
        EditText comment = e.findViewById(R.id.uiid_edit_commentTextField);
        Host.waitFor(comment::isEnabled, 5000);
        // Editing an item shows only the comment field.
        assertEquals(View.GONE, e.findViewById(R.id.uiid_edit_nameTextField).getVisibility());
        // a comment takes at most 40 characters
        String forty = "Blue sky over the bay. 2016/07/02 10_00:";
        // The sentence is 40 characters long; one more character makes 41 and gets refused.
        comment.setText(forty + "x");
        Host.rightNavigationButton(e, 0).performClick();
        assertEquals(e.getString(R.string.ms_Error_IlligalComment), Host.message(Host.dialog(e)));
        comment.setText(forty);
        Host.rightNavigationButton(e, 0).performClick();
        Host.waitFor(e::isFinishing, 5000);
        // The saved comment is checked in the item's JSON on the station.
        assertTrue(Host.asOtherUser("stg/getitmbyid?itemId=4").contains("\"comment\":\"" + forty + "\""));
    }

    @Test
    public void s9ShowsAnAlbumOnTvOrTheRefusal() throws Exception {
        // Album 1 is Holiday; toolbar button 2 is show on TV.
        AlbumActivity a = Host.selectAlbums(Host.openAlbums(), 1);
        Host.toolbarButton(a, 2).performClick();
        StationServer station = Host.station();
        // The station logs each playback request it receives, here for album 2.
        Host.waitFor(() -> station.playbackLog().equals(Arrays.asList("album albmId=2 name=Holiday res=1000")), 5000);
        assertEquals(4, icons(a).size()); // back from select mode
        station.setRefusePlayback(true);
        // Starts select mode again and selects Family, now with playback refused.
        Host.rightNavigationButton(a, 0).performClick();
        ((ListView) a.findViewById(R.id.uiid_album_tableview)).performItemClick(null, 0, 0);
        Host.toolbarButton(a, 2).performClick();
        assertEquals(a.getString(R.string.ms_NoAcceptPlay), Host.message(Host.waitForDialog(a)));
        // The refused request is logged too, so the log holds two entries.
        assertEquals(2, station.playbackLog().size());
    }

    /** Robolectric's surfaces give no canvas, so nothing would be drawn: this one gives one. */
    @Implements(SurfaceView.class)
    public static class CanvasSurface extends ShadowSurfaceView {
        /**
         * Each lockCanvas gives a new ARGB_8888 bitmap the size of the view, so drawing code runs
         * without a real surface.
         */
        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888));
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // This holder also keeps the callbacks that preview() calls by hand.
            return holder;
        }
    }

    /** Opens the preview of a station item from the all-items grid; returns the page shown, its surface ready. */
    static PreviewFragment preview(long itemId) throws Exception {
        AlbumActivity a = Host.openAlbums();
        ItemFragment f = Host.fragment(a, ItemFragment.class);
        // Opening an item from the all-items grid starts PreviewActivity.
        f.onItemClicked(Host.pathOf(f, itemId));
        PreviewActivity p = Host.waitForNext(a, 5000);
        PreviewPageFragment page = Host.fragment(p, PreviewPageFragment.class);
        PreviewFragment[] shown = new PreviewFragment[1];
        // Polls for the page fragment whose position is the pager's current page.
        Host.waitFor(() -> {
            for (Object o : p.d().c()) {
                if (o instanceof PreviewFragment && ((PreviewFragment) o).position == page.currentPage) {
                    shown[0] = (PreviewFragment) o;
                }
            }
            return shown[0] != null;
        }, 5000);
        // Robolectric makes no surface: the test plays the window's part
        PreviewView v = shown[0].previewView;
        // Sends surfaceCreated, then surfaceChanged with the view's size, to every callback the
        // holder has.
        for (SurfaceHolder.Callback c : ((CanvasSurface) Shadow.extract(v)).holder.getCallbacks()) {
            c.surfaceCreated(v.getHolder());
            c.surfaceChanged(v.getHolder(), 0, v.getWidth(), v.getHeight());
        }
        return shown[0];
    }

    /** The preview's title for a station item: its date and time. */
    static String title(PreviewActivity p, long itemId) {
        // The title is the file's modification time, in the device's date and time formats.
        Date d = new Date(Host.stationFile(itemId).lastModified());
        return DateFormat.getDateFormat(p).format(d) + " " + DateFormat.getTimeFormat(p).format(d);
    }

    @Test
    @Config(shadows = CanvasSurface.class)
    public void a6PreviewsAPhotoTiledZoomAndFullScreen() throws Exception {
        PreviewFragment shown = preview(3);
        PreviewActivity p = (PreviewActivity) shown.j();
        View nav = p.findViewById(R.id.navigation_bar);
        PreviewPageFragment page = Host.fragment(p, PreviewPageFragment.class);
        // The pager holds one page for each of the 5 station items; item 3 sits at index 2.
        assertEquals(5, page.pager.getAdapter().getCount());
        // the original is fetched and its tiles drawn over the thumbnail; the title is its date
        Host.waitFor(() -> shown.thumbnailView.getVisibility() == View.GONE, 10000);
        assertTrue(PreviewCacheManager.getInstance().isCached(shown.previewInfo, 2));
        assertTrue(Host.texts(nav).contains(title(p, 3)));
        // a double tap zooms in past the screen's edges: a swipe then moves the photo, not the page
        PreviewView v = shown.previewView;
        // Fitted to the screen, the photo is at its edge, so a swipe would change page.
        assertTrue(v.isAtEdge(true, true));
        tap(v, 0.5f, 0.5f, true);
        assertTrue(!v.isAtEdge(true, true));
        swipe(page.pager, 0.9f, 0.5f, 0.1f, 0.5f);
        // Zoomed in, the swipe pans the photo and the page stays at index 2.
        assertEquals(2, page.pager.getCurrentItem());
        // a tap hides the bars, another brings them back
        tap(v, 0.5f, 0.5f, false);
        Host.waitFor(() -> nav.getVisibility() != View.VISIBLE, 2000);
        // The toolbar is hidden along with the navigation bar.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.toolbar).getVisibility());
        tap(v, 0.5f, 0.5f, false);
        Host.waitFor(() -> nav.getVisibility() == View.VISIBLE, 2000);
        // fitted again, a swipe shows the album's next photo
        tap(v, 0.5f, 0.5f, true);
        assertTrue(v.isAtEdge(true, true));
        swipe(page.pager, 0.9f, 0.5f, 0.1f, 0.5f);
        // Fitted again, the same swipe moves the pager to index 3, item 4, whose date becomes the
        // title.
        assertEquals(3, page.pager.getCurrentItem());
        Host.waitFor(() -> Host.texts(nav).contains(title(p, 4)), 5000);
    }

    /** Zoomed in, the view spans tiles each way: the render walk reaches every one of them. */
    @Test
    public void a6RenderWalkReachesEveryTileInView() {
        Set<String> tiles = new HashSet<>();
        // The bounds 0 to 2 each way enclose 3 × 3 = 9 tiles; each visit records its x,y pair
        // once.
        SpiralTraversal.visitSpiral(0, 2, 0, 2, null, (i, x, y, cursor) -> tiles.add(x + "," + y));
        assertEquals(9, tiles.size());
    }

    @Test
    @Config(shadows = CanvasSurface.class)
    public void s9SwipeUpShowsTheItemOnTvOrTheRefusal() throws Exception {
        PreviewFragment shown = preview(3);
        Host.waitFor(() -> shown.thumbnailView.getVisibility() == View.GONE, 10000);
        StationServer station = Host.station();
        station.setRefusePlayback(true);
        // An upward swipe from 80% to 20% of the height asks the TV to show the item.
        swipe(shown.previewView, 0.5f, 0.8f, 0.5f, 0.2f);
        assertEquals(shown.j().getString(R.string.ms_NoAcceptPlay), Host.message(Host.waitForDialog(shown.j())));
        // The request names the root album 0 and item 3 and is logged even though it was refused.
        assertEquals(Arrays.asList("item albmId=0 itemId=3 file=h1.jpg res=1006"), station.playbackLog());
    }

    /** Taps at a point given as fractions of the view's size; with twice, a double tap. */
    static void tap(View v, float x, float y, boolean twice) {
        long t = SystemClock.uptimeMillis();
        // A single tap runs the loop once with d = 0; a double tap adds a second press at d = 150
        // ms. Each press lasts 50 ms.
        for (long d = 0; d <= (twice ? 150 : 0); d += 150) {
            v.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d, MotionEvent.ACTION_DOWN, x * v.getWidth(), y * v.getHeight(), 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d + 50, MotionEvent.ACTION_UP, x * v.getWidth(), y * v.getHeight(), 0));
        }
        // Lets the main looper handle the taps before the caller checks.
        Host.idle();
    }
}
