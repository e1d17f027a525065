/*
 * Runs a two-pane album screen: AlbumFragment lists albums in R.id.master_view and
 * ItemPageFragment shows items in R.id.detail_view. The mode field (Normal or Select) decides
 * which navigation bar items and toolbar buttons are built and which listeners they get. setMode
 * pushes the mode into the active pane (the master while AlbumActivity.currentAlbum is null, the
 * detail page otherwise), then rebuilds the bars and resizes the master. The current selection is
 * copied into the activity's pendingAlbums or pendingItems, and x() switches back to Select
 * whenever one of them is set.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationItem;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class AlbumSplitFragment extends android.support.v4.a.u {
    /**
     * Read by the click listeners and assigned here only by setMode, so pane modes and bars stay
     * in step with it.
     */
    DetailMode mode = DetailMode.Normal;
    /**
     * y() sets this to true and b_() sets it to false. x() recreates both panes only while it is
     * true and neither pane is found.
     */
    private Boolean pendingRestore = false;

    /**
     * Returns the detail page's item controller only when an album is open. It returns null when
     * there is no activity, no current album or no detail pane. Callers treat null as meaning that
     * the master's album selection is the one that counts.
     */
    private ItemFragment getDetailModel() {
        AlbumActivity activity = (AlbumActivity) j();
        if (activity == null) {
            return null;
        }
        if (activity.currentAlbum == null) {
            return null;
        }
        ItemPageFragment pageController = getDetailFragment();
        if (pageController == null) {
            return null;
        }
        return pageController.getItemController();
    }

    /**
     * Rebuilds the navigation bar for the current mode. It does nothing if the activity, its
     * session or the bar view is missing.
     */
    private void updateNavigationBar() {
        AlbumActivity activity = (AlbumActivity) j();
        if (activity != null) {
            ConnectSession station = activity.device;
            if (station != null) {
                NavigationBar navBar = (NavigationBar) activity.findViewById(R.id.navigation_bar);
                if (navBar != null) {
                    switch (this.mode) {
                        case Normal:
                            // The current album is used only while a detail pane exists; otherwise
                            // the title, search image and search listener are built as if no album
                            // were open.
                            Album album = null;
                            if (getDetailFragment() != null) {
                                album = activity.currentAlbum;
                            }
                            if (album == null) {
                                navBar.setTitle("[" + station.serverName + "]" + k().getString(R.string.gl_Title_SelectAlbum));
                            } else {
                                navBar.setTitle("[" + station.serverName + "]" + album.name);
                            }
                            navBar.showBackButton();
                            navBar.getBackButton().setOnClickListener(new NavBackClickListener(this, activity));
                            ArrayList<NavigationItem> items = new ArrayList<>();
                            // The order of the items fixes the button indexes used below: 0 is the
                            // search image button and 1 is the Select text button.
                            items.add(NavigationItem.fromImage(album == null ? R.drawable.img_btn_search_dis : R.drawable.img_btn_search_nml));
                            items.add(NavigationItem.create(k().getString(R.string.gl_Select)));
                            navBar.setRightNavigationItems(items);
                            ArrayList navButtons = navBar.getRightNavigationButtons();
                            ((ImageButton) navButtons.get(0)).setOnClickListener(new AlbumSelectClickListener(this, album, activity));
                            Button selectButton = (Button) navButtons.get(1);
                            // Select is enabled only when the session has albums. For example,
                            // with 0 albums it is disabled and drawn in the disabled color instead
                            // of #007aff.
                            selectButton.setEnabled(station.albums.size() > 0);
                            selectButton.setTextColor(selectButton.isEnabled() ? Color.parseColor("#007aff") : -12303292);
                            selectButton.setOnClickListener(new EnterSelectModeClickListener(this, activity, station));
                            return;
                        case Select:
                            // In Select mode the left items are cleared and a single Cancel button
                            // returns to Normal mode.
                            navBar.setTitle(k().getString(R.string.gl_Title_SelectItem));
                            navBar.clearLeftItems();
                            ArrayList<NavigationItem> items2 = new ArrayList<>();
                            items2.add(NavigationItem.create(k().getString(R.string.gl_Cancel)));
                            navBar.setRightNavigationItems(items2);
                            ((Button) navBar.getRightNavigationButtons().get(0)).setOnClickListener(new ExitSelectModeClickListener(this));
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * Sizes the master pane and, in Select mode, records the selection in the activity. In Normal
     * mode the master is 400 dp wide, which is 400 px at density 1.0 and 800 px at 2.0. In Select
     * mode it fills the view's width while no album is open and collapses to 0 once one is open.
     */
    private void updateMasterLayout() {
        AlbumActivity activity = (AlbumActivity) j();
        if (activity != null) {
            View view = w();
            if (view == null) {
                return;
            }
            if (getDetailFragment() != null) {
                FrameLayout masterLayout = (FrameLayout) view.findViewById(R.id.master_view);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) masterLayout.getLayoutParams();
                int pixels = Math.round(400.0f * k().getDisplayMetrics().density);
                if (this.mode == DetailMode.Select) {
                    pixels = activity.currentAlbum == null ? view.getWidth() : 0;
                }
                params2.width = pixels;
                masterLayout.setLayoutParams(params2);
                if (this.mode == DetailMode.Select) {
                    if (activity.currentAlbum == null) {
                        AlbumFragment list = getMasterFragment();
                        if (list != null) {
                            if (list.n()) {
                                // With no album open, the master's album selection becomes the
                                // pending selection and pendingItems is cleared, so at most one
                                // pending list is set.
                                activity.pendingAlbums = list.getSelectedAlbums();
                                activity.pendingItems = null;
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // With an album open, the detail page's item selection replaces any pending
                    // albums.
                    ItemFragment drawer = getDetailModel();
                    if (drawer != null) {
                        activity.pendingAlbums = null;
                        activity.pendingItems = drawer.getSelectedItems();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the toolbar and navigation bar, then sets the title again from currentAlbum
     * directly, even without a detail pane, and finally resizes the master and records the
     * selection.
     */
    public final void refresh() {
        updateToolbar();
        updateNavigationBar();
        AlbumActivity activity = (AlbumActivity) j();
        if (activity != null) {
            ConnectSession station = activity.device;
            if (station != null) {
                NavigationBar navBar = (NavigationBar) activity.findViewById(R.id.navigation_bar);
                if (navBar != null) {
                    switch (this.mode) {
                        case Normal:
                            Album album = activity.currentAlbum;
                            if (album != null) {
                                navBar.setTitle("[" + station.serverName + "]" + album.name);
                                break;
                            } else {
                                navBar.setTitle("[" + station.serverName + "]" + k().getString(R.string.gl_Title_SelectAlbum));
                                break;
                            }
                        case Select:
                            navBar.setTitle(k().getString(R.string.gl_Title_SelectItem));
                            break;
                    }
                }
            }
        }
        updateMasterLayout();
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // Inflates the split layout without attaching it to container.
        return inflater.inflate(R.layout.fragment_album_split, container, false);
    }

    public final AlbumFragment getMasterFragment() {
        // Can be null until the panes exist; setMode and the Select branch of updateToolbar check
        // for that.
        return (AlbumFragment) l().a(R.id.master_view);
    }

    public final void setMode(DetailMode newMode) {
        this.mode = newMode;
        android.support.v4.a.z activity = j();
        if (activity != null) {
            AlbumActivity activity2 = (AlbumActivity) activity;
            // Only the active pane receives the mode. If that pane is missing, the method returns
            // early and leaves the bars and layout unchanged, even though mode has already been
            // changed.
            if (activity2.currentAlbum == null) {
                AlbumFragment controller = getMasterFragment();
                if (controller == null) {
                    return;
                }
                controller.setSelectMode(newMode == DetailMode.Select);
                controller.setMode(newMode == DetailMode.Select ? MasterViewMode.Select : MasterViewMode.Normal);
            } else {
                ItemPageFragment controller2 = getDetailFragment();
                if (controller2 == null) {
                    return;
                }
                controller2.setViewMode(newMode == DetailMode.Select ? AlbumMode.Select : AlbumMode.Normal);
            }
            // The bars are rebuilt for the new mode first, and then updateMasterLayout stores the
            // selection as pending when the mode is Select.
            updateNavigationBar();
            updateToolbar();
            updateMasterLayout();
        }
    }

    public final ItemPageFragment getDetailFragment() {
        return (ItemPageFragment) l().a(R.id.detail_view);
    }

    @Override
    public final void b_() {
        super.b_();
        AlbumFragment list = new AlbumFragment();
        l().a().b(R.id.master_view, list).a();
        ItemPageFragment pageController = new ItemPageFragment();
        l().a().b(R.id.detail_view, pageController).a();
        this.pendingRestore = false;
    }

    /**
     * Picks the toolbar buttons from the mode, the firmware version and the current selection.
     * Each button gets a listener that captures this fragment and the activity.
     */
    public final void updateToolbar() {
        AlbumActivity activity = (AlbumActivity) j();
        if (activity != null) {
            ConnectSession station = activity.device;
            if (station != null) {
                Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
                if (toolbar != null) {
                    List<ImageButton> buttons;
                    switch (this.mode) {
                        case Normal:
                            String fwVersion = station.firmwareVersion;
                            // Firmware strings starting with 1.0, 1.1 or 1.2 get two buttons
                            // (share, upload). Any other string gets four; for example, "1.3.0"
                            // takes the four-button path. Because startsWith is used, "1.10" also
                            // counts as 1.1.
                            if (fwVersion.startsWith("1.0") || fwVersion.startsWith("1.1") || fwVersion.startsWith("1.2")) {
                                int[] iArr = new int[2];
                                // The share image switches to the arrival variant when
                                // ShareManager has pending downloads or unread received shares.
                                // The non-short-circuit | evaluates both calls.
                                iArr[0] = (ShareManager.getInstance().hasPendingDownloads() | ShareManager.getInstance().shareInfoList.hasUnreadReceived()) ? R.drawable.img_btn_image_sharing_arrvl : R.drawable.img_btn_image_sharing;
                                iArr[1] = R.drawable.img_btn_upl_nml;
                                toolbar.setToolbarItems(iArr);
                                buttons = toolbar.getToolbarButtons();
                                buttons.get(0).setOnClickListener(new SplitLegacyShareClickListener(this, activity));
                                buttons.get(1).setOnClickListener(new UploadClickListener(this, activity));
                                return;
                            }
                            int[] iArr2 = new int[4];
                            iArr2[0] = (ShareManager.getInstance().hasPendingDownloads() | ShareManager.getInstance().shareInfoList.hasUnreadReceived()) ? R.drawable.img_btn_image_sharing_arrvl : R.drawable.img_btn_image_sharing;
                            iArr2[1] = R.drawable.img_btn_all_nml;
                            iArr2[2] = R.drawable.img_btn_upl_nml;
                            iArr2[3] = R.drawable.img_btn_albums_sel;
                            toolbar.setToolbarItems(iArr2);
                            List<ImageButton> buttons2 = toolbar.getToolbarButtons();
                            // Only the first three buttons get listeners here; the fourth, the
                            // albums image, gets none.
                            buttons2.get(0).setOnClickListener(new ShareAllClickListener(this, activity));
                            buttons2.get(1).setOnClickListener(new AlbumsClickListener(this, activity));
                            buttons2.get(2).setOnClickListener(new UploadAllClickListener(this, activity));
                            return;
                        case Select:
                            ArrayList<ContentItem> items = null;
                            ArrayList<Album> albums = null;
                            AlbumFragment list = getMasterFragment();
                            if (list == null) {
                                return;
                            }
                            // A null controller means no album is open, so the master's selected
                            // albums feed the toolbar; otherwise the detail page's selected items
                            // do. At most one of the two lists is non-null.
                            ItemFragment drawer = getDetailModel();
                            if (drawer == null) {
                                albums = list.getSelectedAlbums();
                            } else {
                                items = drawer.getSelectedItems();
                            }
                            if (drawer == null) {
                                int[] iArr3 = new int[3];
                                // Download needs at least one selected entry, while edit-info and
                                // TV need exactly one. For example, 2 albums selected enables
                                // download and disables the other two.
                                iArr3[0] = (albums == null || albums.size() <= 0) ? R.drawable.img_btn_dwl_dis : R.drawable.img_btn_dwl_nml;
                                iArr3[1] = (albums == null || albums.size() != 1) ? R.drawable.img_btn_edit_info_dis : R.drawable.img_btn_edit_info_nml;
                                iArr3[2] = (albums == null || albums.size() != 1) ? R.drawable.img_btn_disp_tv_dis : R.drawable.img_btn_disp_tv_nml;
                                toolbar.setToolbarItems(iArr3);
                            } else {
                                // In item selection there is no TV button, so only two images are
                                // set, and the size check below skips the third listener.
                                int[] iArr4 = new int[2];
                                iArr4[0] = (items == null || items.size() <= 0) ? R.drawable.img_btn_dwl_dis : R.drawable.img_btn_dwl_nml;
                                iArr4[1] = (items == null || items.size() != 1) ? R.drawable.img_btn_edit_info_dis : R.drawable.img_btn_edit_info_nml;
                                toolbar.setToolbarItems(iArr4);
                            }
                            buttons = toolbar.getToolbarButtons();
                            // The listeners keep the lists as they are now. A later change of
                            // selection reaches them only when updateToolbar runs again.
                            buttons.get(0).setOnClickListener(new SplitDownloadClickListener(this, items, albums, activity));
                            buttons.get(1).setOnClickListener(new ItemDetailClickListener(this, items, albums, activity));
                            if (buttons.size() > 2) {
                                buttons.get(2).setOnClickListener(new SplitTvClickListener(this, items, albums, activity));
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the toolbar is rebuilt when the configuration changes.
        updateToolbar();
    }

    @Override
    public final void x() {
        super.x();
        AlbumFragment master = getMasterFragment();
        ItemPageFragment detail = getDetailFragment();
        if (master == null && detail == null && this.pendingRestore.booleanValue()) {
            AlbumFragment master2 = new AlbumFragment();
            l().a().b(R.id.master_view, master2).a();
            ItemPageFragment detail2 = new ItemPageFragment();
            l().a().b(R.id.detail_view, detail2).a();
        }
        updateNavigationBar();
        updateToolbar();
        AlbumActivity activity = (AlbumActivity) j();
        if (activity != null) {
            if (activity.needsRefresh) {
                setMode(DetailMode.Normal);
                activity.needsRefresh = false;
            }
            List<Album> albums = activity.pendingAlbums;
            List<ContentItem> items = activity.pendingItems;
            if (albums != null || items != null) {
                setMode(DetailMode.Select);
            }
        }
    }

    @Override
    public final void y() {
        super.y();
        android.support.v4.a.ag manager = l();
        android.support.v4.a.au txn = manager.a();
        AlbumFragment master = (AlbumFragment) manager.a(R.id.master_view);
        if (master != null) {
            txn.a(master);
        }
        ItemPageFragment detail = (ItemPageFragment) manager.a(R.id.detail_view);
        if (detail != null) {
            txn.a(detail);
        }
        txn.a();
        this.pendingRestore = true;
    }
}
