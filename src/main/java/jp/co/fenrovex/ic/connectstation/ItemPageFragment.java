/*
 * Hosts a view pager of per-album item fragments and rebuilds the activity's navigation bar,
 * toolbar and title to match the page's current mode, Normal or Select. setupPager creates the
 * pager adapter and a PageChangeListener that makes a swiped-to album current. setViewMode is the
 * single switch: it stores the mode, passes it to the current item fragment, locks or unlocks
 * paging and then redraws every bar. The click listeners built here call back into this fragment
 * and the AlbumActivity, which holds the shared state: current album, session, pending selections
 * and refresh flag. While the activity reports a root selection, each bar update only asks the
 * root fragment to refresh.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.view.ItemViewPager;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationItem;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class ItemPageFragment extends android.support.v4.a.u {
    /**
     * Current mode, Normal from the constructor on; updateNavigationBar, updateToolbar,
     * updateTitle and OpenAlbumClickListener read it at the time they run, and in this file only
     * setViewMode changes it.
     */
    AlbumMode viewMode;

    public ItemPageFragment() {
        this.viewMode = AlbumMode.Normal;
    }

    /**
     * Rebuilds the navigation bar's buttons and their listeners for the current mode; each call
     * replaces the right items, so listeners from the previous mode do not stay on the bar.
     */
    private void updateNavigationBar() {
        AlbumActivity activity = (AlbumActivity) j();
        if (activity == null) {
            return;
        }
        // With a root selection the bars are left to the root fragment's refresh, and nothing
        // below runs.
        if (activity.hasRootSelection()) {
            activity.findRootFragment().refresh();
            return;
        }
        NavigationBar navigationBar = (NavigationBar) activity.findViewById(R.id.navigation_bar);
        if (navigationBar == null) {
            return;
        }

        switch (this.viewMode) {
            case Normal: {
                navigationBar.showBackButton();
                navigationBar.getBackButton().setOnClickListener(new NavigateBackClickListenerB(this, activity));

                ArrayList<NavigationItem> navItems = new ArrayList<>();
                navItems.add(NavigationItem.fromImage(R.drawable.img_btn_search_nml));
                navItems.add(NavigationItem.create(k().getString(R.string.gl_Select)));
                navigationBar.setRightNavigationItems(navItems);

                // The casts assume the returned buttons follow the order of navItems: index 0 the
                // search image, index 1 the Select text. Reordering navItems means changing these
                // indexes too.
                ArrayList buttons = navigationBar.getRightNavigationButtons();
                ImageButton searchBtn = (ImageButton) buttons.get(0);
                searchBtn.setOnClickListener(new OpenAlbumClickListener(this, activity));
                Button selectBtn = (Button) buttons.get(1);
                selectBtn.setOnClickListener(new EnterSelectClickListener(this, activity));
                break;
            }
            case Select: {
                // Select mode drops the back button so the only way out is Cancel, whose listener
                // returns the page to Normal.
                navigationBar.clearLeftItems();

                ArrayList<NavigationItem> navItems = new ArrayList<>();
                navItems.add(NavigationItem.create(k().getString(R.string.gl_Cancel)));
                navigationBar.setRightNavigationItems(navItems);

                ArrayList buttons = navigationBar.getRightNavigationButtons();
                Button cancelBtn = (Button) buttons.get(0);
                cancelBtn.setOnClickListener(new ExitSelectClickListener(this));

                navigationBar.setTitle(k().getString(R.string.gl_Title_SelectItem));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the bar title from the mode. In normal mode it is the server name in brackets followed
     * by the album name, for example server Station and album Trip give "[Station]Trip". In select
     * mode it is the select-item text. With no current album the title becomes an empty string, so
     * a stale title is not left showing.
     */
    private void updateTitle() {
        AlbumActivity activity = (AlbumActivity) j();
        if (activity == null) {
            return;
        }
        if (activity.hasRootSelection()) {
            activity.findRootFragment().refresh();
            return;
        }
        ConnectSession session = activity.device;
        if (session == null) {
            return;
        }
        NavigationBar navigationBar = (NavigationBar) activity.findViewById(R.id.navigation_bar);
        if (navigationBar == null) {
            return;
        }

        String title = null;
        switch (this.viewMode) {
            case Normal: {
                Album album = activity.currentAlbum;
                if (album != null) {
                    title = "[" + session.serverName + "]" + album.name;
                }
                break;
            }
            case Select: {
                title = k().getString(R.string.gl_Title_SelectItem);
                break;
            }
            default:
                break;
        }

        if (title == null) {
            title = "";
        }
        navigationBar.setTitle(title);
    }

    /**
     * Shows the no-album message only while the activity has no current album, and hides it with
     * GONE otherwise so it takes no layout space.
     */
    final void updateNoAlbumText() {
        AlbumActivity activity = (AlbumActivity) j();
        if (activity == null) {
            return;
        }
        View rootView = w();
        if (rootView == null) {
            return;
        }
        Album album = activity.currentAlbum;
        TextView textView = (TextView) rootView.findViewById(R.id.uiid_itempage_noAlbumTextView);
        textView.setVisibility(album == null ? View.VISIBLE : View.GONE);
    }

    /**
     * Attaches a new AlbumPagerAdapter on every call and needs the activity, its session, the root
     * view and the pager; if any of them is missing, nothing changes.
     */
    public final void setupPager() {
        AlbumActivity activity = (AlbumActivity) j();
        if (activity == null) {
            return;
        }
        ConnectSession session = activity.device;
        if (session == null) {
            return;
        }
        View rootView = w();
        if (rootView == null) {
            return;
        }
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        if (pager == null) {
            return;
        }

        AlbumPagerAdapter adapter = new AlbumPagerAdapter(this.l());
        // A weak reference lets the adapter reach this fragment without keeping it alive.
        adapter.currentFragmentRef = new WeakReference<>(this);
        pager.setAdapter(adapter);

        Album album = activity.currentAlbum;
        if (album != null) {
            adapter.setAlbum(session);
            adapter.d();
            // An album missing from the session's album list gives -1, and the pager then keeps
            // its default page.
            int index = session.albums.indexOf(album);
            if (index != -1) {
                pager.setCurrentItem(index);
            }
            // The toolbar redraw runs 100 ms later on the main looper rather than now; in select
            // mode updateToolbar depends on the pager's primary item being an ItemFragment.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new UpdateToolbarRunnable(this), 100);
        }

        // The PageChangeListener shares this session, activity and adapter, so landing on a page
        // sets that album current and refreshes its item fragment.
        pager.a(new PageChangeListener(this, session, activity, adapter));
    }

    /**
     * Redraws toolbar, navigation bar and title for the current mode; refreshView adds the
     * no-album message.
     */
    public final void refreshUi() {
        updateToolbar();
        updateNavigationBar();
        updateTitle();
    }

    final void refreshView() {
        refreshUi();
        updateNoAlbumText();
    }

    @Override
    public final View a(LayoutInflater inflator, ViewGroup container) {
        // Passing false for attach means the caller adds the returned view to the container; the
        // container here only supplies layout parameters.
        View v = inflator.inflate(R.layout.fragment_item_page, container, false);
        return v;
    }

    /**
     * Returns null when there is no root view or no pager; the cast expects the AlbumPagerAdapter
     * that setupPager installs.
     */
    public final AlbumPagerAdapter getPagerAdapter() {
        View rootView = this.w();
        AlbumPagerAdapter adapter = null;
        if (rootView != null) {
            ItemViewPager pager = (ItemViewPager) rootView.findViewById(R.id.pager);
            if (pager != null) {
                adapter = (AlbumPagerAdapter) pager.getAdapter();
            }
        }
        return adapter;
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // The pager is built before the no-album text is set, and setupPager itself stops quietly
        // if the activity, session or pager is missing.
        this.setupPager();
        TextView textView = (TextView) view.findViewById(R.id.uiid_itempage_noAlbumTextView);
        textView.setText(k().getString(R.string.gl_lbl_NoSelectedAlbum));
    }

    /**
     * Stores the mode first because every update method at the end reads viewMode. Normal clears
     * the activity's pending lists, the item fragment gets the matching ItemSelectionMode, and
     * paging is only enabled in Normal, so the user cannot swipe to another album while selecting.
     */
    public final void setViewMode(AlbumMode mode) {
        this.viewMode = mode;
        if (mode == AlbumMode.Normal) {
            AlbumActivity activity = (AlbumActivity) j();
            if (activity != null) {
                activity.clearPendingLists();
            }
        }

        ItemFragment itemFragment = this.getItemController();
        if (itemFragment != null) {
            ItemSelectionMode selMode = this.viewMode == AlbumMode.Normal ? ItemSelectionMode.Normal : ItemSelectionMode.Select;
            itemFragment.setMode(selMode);
        }

        View rootView = this.w();
        ItemViewPager pager = (ItemViewPager) rootView.findViewById(R.id.pager);
        if (pager != null) {
            pager.setPagingEnabled(this.viewMode == AlbumMode.Normal);
        }

        this.updateNavigationBar();
        this.updateToolbar();
        this.updateTitle();
        this.updateNoAlbumText();
    }

    /**
     * Returns the adapter's primary item when it is an ItemFragment, and null when there is no
     * adapter or the primary item is of another type.
     */
    public final ItemFragment getItemController() {
        AlbumPagerAdapter adapter = this.getPagerAdapter();
        ItemFragment itemFragment = null;
        if (adapter != null && adapter.primaryItem instanceof ItemFragment) {
            itemFragment = (ItemFragment) adapter.primaryItem;
        }
        return itemFragment;
    }

    /**
     * Rebuilds the bottom toolbar icons and listeners for the current mode, using the session's
     * firmware version to choose between the four-button and two-button layouts in normal mode.
     */
    public final void updateToolbar() {
        AlbumActivity activity = (AlbumActivity) j();
        if (activity == null) {
            return;
        }
        if (activity.hasRootSelection()) {
            activity.findRootFragment().refresh();
            return;
        }
        ConnectSession session = activity.device;
        if (session == null) {
            return;
        }
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }

        int itemActionIcon;
        switch (this.viewMode) {
            case Normal: {
                String version = session.firmwareVersion;
                // Firmware whose version starts with 1.0, 1.1 or 1.2 skips this block and falls
                // through to the two-button legacy layout below.
                if (!version.startsWith("1.0") && !version.startsWith("1.1") && !version.startsWith("1.2")) {
                    // The non-short-circuit | calls both ShareManager checks; either pending
                    // downloads or an unread received share switches the icon to the arrival
                    // variant.
                    boolean hasDownloads = ShareManager.getInstance().hasPendingDownloads() | ShareManager.getInstance().shareInfoList.hasUnreadReceived();
                    itemActionIcon = !hasDownloads ? R.drawable.img_btn_image_sharing : R.drawable.img_btn_image_sharing_arrvl;

                    int[] icons = new int[4];
                    icons[0] = itemActionIcon;
                    icons[1] = R.drawable.img_btn_all_nml;
                    icons[2] = R.drawable.img_btn_upl_nml;
                    icons[3] = R.drawable.img_btn_albums_sel;
                    toolbar.setToolbarItems(icons);

                    // Listeners are set on the first three buttons only; the fourth, albums icon
                    // gets none from this method.
                    ArrayList buttons = toolbar.getToolbarButtons();
                    ImageButton shareBtn = (ImageButton) buttons.get(0);
                    shareBtn.setOnClickListener(new ItemActionClickListener(this, activity));
                    ImageButton albumBtn = (ImageButton) buttons.get(1);
                    albumBtn.setOnClickListener(new AlbumToolbarClickListener(this, activity));
                    ImageButton cameraBtn = (ImageButton) buttons.get(2);
                    cameraBtn.setOnClickListener(new ItemPageUploadClickListener(this, activity));
                    break;
                }

                boolean hasDownloads = ShareManager.getInstance().hasPendingDownloads() | ShareManager.getInstance().shareInfoList.hasUnreadReceived();
                itemActionIcon = !hasDownloads ? R.drawable.img_btn_image_sharing : R.drawable.img_btn_image_sharing_arrvl;

                int[] icons = new int[2];
                icons[0] = itemActionIcon;
                icons[1] = R.drawable.img_btn_upl_nml;
                toolbar.setToolbarItems(icons);

                ArrayList buttons = toolbar.getToolbarButtons();
                ImageButton shareBtn = (ImageButton) buttons.get(0);
                shareBtn.setOnClickListener(new ItemPageLegacyShareClickListener(this, activity));
                ImageButton cameraBtn = (ImageButton) buttons.get(1);
                cameraBtn.setOnClickListener(new ItemPageLegacyUploadClickListener(this, activity));
                break;
            }
            case Select: {
                ItemFragment itemFragment = this.getItemController();
                if (itemFragment != null) {
                    ArrayList<ContentItem> selected = itemFragment.getSelectedItems();
                    // Download is drawn enabled for one or more selected items, and edit only for
                    // exactly one. For example three selected items give an enabled download icon
                    // and a disabled edit icon, which matches SingleItemClickListener acting only
                    // on a single item.
                    itemActionIcon = selected.size() > 0 ? R.drawable.img_btn_dwl_nml : R.drawable.img_btn_dwl_dis;
                    int editIcon = selected.size() == 1 ? R.drawable.img_btn_edit_info_nml : R.drawable.img_btn_edit_info_dis;

                    int[] icons = new int[2];
                    icons[0] = itemActionIcon;
                    icons[1] = editIcon;
                    toolbar.setToolbarItems(icons);

                    ArrayList buttons = toolbar.getToolbarButtons();
                    ImageButton commitBtn = (ImageButton) buttons.get(0);
                    commitBtn.setOnClickListener(new ItemCommitClickListener(this, activity));
                    ImageButton editBtn = (ImageButton) buttons.get(1);
                    editBtn.setOnClickListener(new SingleItemClickListener(this, activity));
                }
                break;
            }
        }
    }

    /**
     * Redraws the toolbar after a configuration change so its icons and listeners are rebuilt.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.updateToolbar();
    }

    @Override
    public final void x() {
        super.x();
        // Calls d() on the adapter before the activity's flags are checked.
        AlbumPagerAdapter adapter = this.getPagerAdapter();
        if (adapter != null) {
            adapter.d();
        }

        AlbumActivity activity = (AlbumActivity) j();
        if (activity != null) {
            // A pending refresh resets the page to Normal and clears the flag, but only when no
            // root selection is active; otherwise the flag stays set for a later call.
            if (activity.needsRefresh && !activity.hasRootSelection()) {
                this.setViewMode(AlbumMode.Normal);
                activity.needsRefresh = false;
            }
            // Checked after the refresh reset, so when pending items exist the page ends up in
            // Select mode.
            if (activity.pendingItems != null) {
                this.setViewMode(AlbumMode.Select);
            }

            // Redraws all bars even when setViewMode already did, so they are current when neither
            // branch above ran.
            this.updateNavigationBar();
            this.updateToolbar();
            this.updateTitle();
            this.updateNoAlbumText();
        }
    }

    @Override
    public final void y() {
        super.y();
        // Has the current item fragment call captureVisibleItem when the pager's primary item is
        // an ItemFragment.
        ItemFragment itemFragment = this.getItemController();
        if (itemFragment != null) {
            itemFragment.captureVisibleItem();
        }
    }
}
