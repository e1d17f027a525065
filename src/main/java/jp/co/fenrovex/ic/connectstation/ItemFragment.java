/*
 * Shows one album's items as a sectioned collection grid, keeps the activity's navigation bar and
 * toolbar in step with a Normal or Select mode, and carries loading state, selection and scroll
 * position across reloads. Setup resolves the album from the "albumId" argument, binds an
 * AlbumCollectionAdapter and calls loadAlbumItems. Load results then arrive through the overridden
 * listener callbacks, which advance loadState and redraw. onItemsUpdated saves a bottom-relative
 * scroll offset and the current selection before the grid is cleared, and onDetailsUpdated
 * reselects those items; each layout pass reapplies the saved position through
 * restoreScrollPosition. For any album id other than 0, the title and toolbar work is handed to
 * the album detail page fragment.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.view.CollectionListener;
import jp.co.fenrovex.ic.connectstation.view.CollectionScrollView;
import jp.co.fenrovex.ic.connectstation.view.CollectionView;
import jp.co.fenrovex.ic.connectstation.view.IndexPath;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationItem;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class ItemFragment extends android.support.v4.a.u implements AlbumListener, PageProvider, LoadListener, CollectionListener {

    /**
     * Normal or Select. Change it through setMode so that adapter expansion, the title bar and the
     * toolbar follow.
     */
    ItemSelectionMode mode;
    /**
     * One of the LoadState constants. loadAlbumItems moves it from IDLE to LOADING, and onLoaded
     * or onItemsUpdated moves it from LOADING to LOADED; each change goes through setLoadState so
     * the progress bar is redrawn.
     */
    int loadState;
    /**
     * Null until setup finds an album. The title bar, toolbar, resume and teardown paths return
     * early while it is null.
     */
    Album album;
    /**
     * When true, the resume override stops right after the superclass call and skips all refresh
     * work.
     */
    boolean resumeHandled;
    /**
     * Distance from the collection view's bottom edge to the top of the visible area, saved in
     * onItemsUpdated; -1 means no position is saved.
     */
    private int scrollOffset;
    /**
     * Selected ContentItems copied in onItemsUpdated and matched by identity in onDetailsUpdated.
     */
    ArrayList selectedItems;

    public ItemFragment() {
        this.mode = ItemSelectionMode.Normal;
        this.loadState = LoadState.IDLE;
        this.album = null;
        this.scrollOffset = -1;
        this.resumeHandled = false;
        this.selectedItems = new ArrayList();
    }

    /**
     * When no load is running, moves IDLE to LOADING and asks the album for its item count,
     * passing the previous totalCount to ItemCountRefreshCallback. When a load is running, it only
     * joins it as a listener.
     */
    final void loadAlbumItems() {

        Album al = this.album;
        if (al.busy) {
            // A load is already running: keep this fragment as the only ItemFragment listening to it.
            Boolean boolResult = Boolean.valueOf(false);
            ArrayList loadListeners = al.listeners;
            if (loadListeners.size() > 0) {
                // After a removal, j-- visits the same index again. This matters because
                // removeListener can shrink this same list in place, which would otherwise skip
                // the next entry.
                for (int j = 0; j < loadListeners.size(); j++) {
                    // An entry whose referent has been collected yields null and stays in the list
                    // untouched.
                    LoadListener listener = (LoadListener)((WeakReference)loadListeners.get(j)).get();
                    if (listener != null && (listener instanceof ItemFragment)) {
                        if (listener == this) {
                            boolResult = Boolean.valueOf(true);
                        } else {
                            album.removeListener(listener);
                            j--;
                        }
                    }
                }
            }
            // Registers only when the scan did not find this fragment already present, so it is
            // never added twice.
            if (!boolResult) {
                album.addListener(this);
            }
        } else {
            // Only IDLE moves to LOADING here. A fragment that is already LOADED reloads without
            // bringing the spinner back.
            if (this.loadState == LoadState.IDLE) {
                setLoadState(LoadState.LOADING);
            }
            long albumTotal = this.album.totalCount;
            ItemCountRefreshCallback callback = new ItemCountRefreshCallback(this, albumTotal);
            this.album.loadItemCount(callback);
        }
        return;
    }

    /**
     * For a real album (id not 0), the page fragment redraws its own bar. For the all-images
     * album, this method builds the navigation bar for the current mode. It returns quietly when
     * the activity, album, page fragment or bar is missing.
     */
    private void updateTitleBar() {
        AlbumActivity activity = (AlbumActivity)j();
        if (activity == null) {
            return;
        }
        if (this.album == null) {
            return;
        }
        if (this.album.albumId != 0L) {
            ItemPageFragment pageFragment = activity.findAlbumDetailFragment();
            if (pageFragment == null) {
                return;
            }

            pageFragment.refreshUi();
        } else {
            NavigationBar navigationBar = (NavigationBar)activity.findViewById(R.id.navigation_bar);
            if (navigationBar != null) {
                switch (this.mode) {
                    case Normal:
                        // Example: server name NAS gives "[NAS]" followed by the all-images title
                        // string.
                        String serverName = "[" + this.album.getContext().serverName + "]";
                        if (this.album.albumId == 0L) {
                            serverName = serverName + this.k().getString(R.string.gl_Title_AllImages);
                        } else {
                            serverName = serverName + this.album.name;
                        }
                        navigationBar.setTitle(serverName);
                        navigationBar.showBackButton();
                        View backButton = navigationBar.getBackButton();
                        View.OnClickListener navListener = new NavigateBackClickListener(this, activity);
                        backButton.setOnClickListener(navListener);
                        ArrayList items = new ArrayList();
                        // The right items are a search image and then a Select text item. The
                        // listeners below index the returned buttons in that order, so index 0
                        // must stay an ImageButton and index 1 a Button.
                        NavigationItem rightItem = NavigationItem.fromImage(R.drawable.img_btn_search_nml);
                        items.add(rightItem);
                        rightItem = NavigationItem.create(this.k().getString(R.string.gl_Select));
                        items.add(rightItem);
                        navigationBar.setRightNavigationItems(items);
                        ArrayList buttons = navigationBar.getRightNavigationButtons();
                        ((ImageButton)buttons.get(0)).setOnClickListener(new ItemTapClickListener(this, activity));
                        ((Button)buttons.get(1)).setOnClickListener(new ItemSelectModeClickListener(this, activity));

                        break;
                    // Select mode clears the left items and shows one Cancel button, which returns
                    // to Normal through ItemNormalModeClickListener.
                    case Select:
                        navigationBar.setTitle(this.k().getString(R.string.gl_Title_SelectItem));
                        navigationBar.clearLeftItems();
                        items = new ArrayList();
                        rightItem = NavigationItem.create(this.k().getString(R.string.gl_Cancel));
                        items.add(rightItem);
                        navigationBar.setRightNavigationItems(items);
                        buttons = navigationBar.getRightNavigationButtons();
                        ((Button)buttons.get(0)).setOnClickListener(new ItemNormalModeClickListener(this));
                        break;
                }
            }
        }
        return;
    }

    /**
     * The spinner shows only while LOADING and before the album has any group. As soon as one
     * group exists, or in any other state, it is hidden, so partial results replace the spinner.
     */
    private void updateProgressBar() {
        View rootView = this.w();
        if (rootView == null) {
            return;
        }
        ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
        if (progressBar != null) {
            if (loadState == LoadState.LOADING) {
                if (this.album.groups.size() <= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    return;
                }
            }
            progressBar.setVisibility(View.GONE);
        }
        return;
    }

    /**
     * Applies the first saved position it finds, in this order: the bottom-relative scrollOffset;
     * then album.tag, the item or section stored by captureVisibleItem; then a jump to the bottom
     * when album.empty is set and groups exist. clearFlag consumes the marker that was used.
     * Layout passes pass false and the delayed reload passes true.
     */
    private void restoreScrollPosition(boolean clearFlag) {
        View rootView = this.w();
        if (rootView == null) {
            return;
        }
        CollectionView collectionView = (CollectionView) rootView.findViewById(R.id.uiid_item_collectionView);
        if (collectionView == null) {
            return;
        }
        CollectionScrollView scrollView = (CollectionScrollView)rootView.findViewById(R.id.uiid_item_scrollView);
        if (scrollView == null) {
            return;
        }
        if (this.scrollOffset != -1) {
            // scrollOffset is measured from the bottom of the collection view
            int scrollTo = collectionView.getHeight() - this.scrollOffset;
            scrollView.scrollTo(0, scrollTo);
            if (clearFlag) {
                this.scrollOffset = -1;
            }
        } else if (this.album != null) {
            Object object = this.album.tag;
            if (object != null) {
                collectionView.scrollToObject(object);
                if (clearFlag) {
                    this.album.tag = null;
                }
            } else if (this.album.empty) {
                int numGroups = this.album.groups.size();
                if (numGroups > 0) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    if (clearFlag) {
                        this.album.empty = false;
                    }
                }
            }
        }
        return;
    }

    /**
     * Returns null when there is no view or adapter. Otherwise it returns a new list holding only
     * the ContentItem entries of the adapter's selection; entries of other types are dropped.
     */
    public final ArrayList getSelectedItems() {
        AlbumCollectionAdapter adapter = this.getAdapter();
        if (adapter == null) {
            return null;
        }
        ArrayList ids = adapter.getSelectedItems();
        ArrayList result = new ArrayList();
        Iterator vals = ids.iterator();
        Object val = null;
        do {
            if (!vals.hasNext()) {
                return result;
            }
            val = vals.next();
            if (val instanceof ContentItem) {
                result.add((ContentItem)val);
            }
        } while (true);
    }

    /**
     * Null before the view exists or when the collection view is missing. The cast relies on setup
     * having installed an AlbumCollectionAdapter.
     */
    public final AlbumCollectionAdapter getAdapter() {
        View rootView = this.w();
        if (rootView == null) {
            return null;
        }
        CollectionView collectionView = (CollectionView) rootView.findViewById(R.id.uiid_item_collectionView);
        if (collectionView != null) {
            return (AlbumCollectionAdapter)collectionView.getAdapter();
        }
        return null;
    }

    /**
     * Reloads the items only when o() returns true; otherwise the notification is ignored.
     */
    @Override
    public final void onNoAlbumChanges() {
        if (!this.o()) {
            return;

        }
        this.loadAlbumItems();
        return;
    }

    /**
     * Stores in album.tag whatever lies at the top-left corner of the visible area: the item, or
     * the section when a header is hit. restoreScrollPosition later scrolls back to this object.
     * If no index path is found there, the old tag is kept.
     */
    public final void captureVisibleItem() {
        View rootView = this.w();
        if (rootView == null) {
            return;

        }
        CollectionView collectionView = (CollectionView) rootView.findViewById(R.id.uiid_item_collectionView);
        if (collectionView == null) {
            return;

        }
        AlbumCollectionAdapter adapter = (AlbumCollectionAdapter)collectionView.getAdapter();
        if (adapter == null) {
            return;
        }
        Rect bounds = new Rect();
        // The visible rect is in the view's own coordinates, so its left and top are positions
        // inside the collection.
        collectionView.getLocalVisibleRect(bounds);
        IndexPath indexPath = collectionView.indexPathAt(bounds.left, bounds.top);
        if (indexPath != null) {
            // a row of -1 marks a section header
            if (indexPath.row != -1) {
                this.album.tag = adapter.getItem(indexPath);
                return;
            } else {
                this.album.tag = adapter.getSection(indexPath.section);
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Normal mode: firmware 1.0, 1.1 or 1.2 gets share and upload with legacy listeners; newer
     * firmware with albums gets share, select-all, upload and albums; otherwise share and upload.
     * Select mode shows download and edit-info, each enabled by the selection count. A real album
     * hands the work to its page fragment.
     */
    public final void updateToolbar() {
        int share_nml = R.drawable.img_btn_image_sharing;
        int share_arrvl = R.drawable.img_btn_image_sharing_arrvl;
        int dwl_nml = R.drawable.img_btn_dwl_nml;
        int dwl_dis = R.drawable.img_btn_dwl_dis;
        int all_sel = R.drawable.img_btn_all_sel;
        int add_nml = R.drawable.img_btn_albums_nml;
        int upl_nml = R.drawable.img_btn_upl_nml;
        int edit_info_nml = R.drawable.img_btn_edit_info_nml;
        int edit_info_dis = R.drawable.img_btn_edit_info_dis;
        AlbumActivity activity = (AlbumActivity)j();
        if (activity == null) {
            return;
        }
        if (this.album == null) {
            return;
        }
        if (this.album.albumId != 0L) {
            ItemPageFragment pageFragment = activity.findAlbumDetailFragment();
            if (pageFragment == null) {
                return;
            }
            pageFragment.refreshUi();
        } else {
            Toolbar toolbar = (Toolbar)activity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                switch (this.mode) {
                    case Normal:

                        // Pending downloads or unread received shares switch the share icon to its
                        // arrival variant.
                        boolean shareFlag = ShareManager.getInstance().hasPendingDownloads() | ShareManager.getInstance().shareInfoList.hasUnreadReceived();


                        int myId = share_nml;
                        String version = this.album.getContext().firmwareVersion;
                        // This is a prefix match on the version string. For example, "1.2.5" takes
                        // the two-button legacy layout, while "2.0" goes on to the album-count
                        // check.
                        if (version.startsWith("1.0") || version.startsWith("1.1") || version.startsWith("1.2")) {
                            if (shareFlag) {
                                myId = share_arrvl;
                            }
                            int paramArr[];
                            paramArr = new int[2];
                            paramArr[0] = myId;
                            paramArr[1] = upl_nml;
                            toolbar.setToolbarItems(paramArr);
                            ArrayList buttons = toolbar.getToolbarButtons();
                            ((ImageButton)buttons.get(0)).setOnClickListener(new ItemLegacyShareClickListener(this, activity));
                            ((ImageButton)buttons.get(1)).setOnClickListener(new ItemLegacyUploadClickListener(this, activity));
                        } else {
                            if (this.album.getContext().totalAlbums > 0L) {
                                if (shareFlag) {
                                    myId = share_arrvl;
                                }
                                int paramArr[];
                                paramArr = new int[4];
                                paramArr[0] = myId;
                                paramArr[1] = all_sel;
                                paramArr[2] = upl_nml;
                                paramArr[3] = add_nml;
                                toolbar.setToolbarItems(paramArr);

                                // Listeners are bound by position, so the order of paramArr must
                                // match the indices used here.
                                ArrayList buttons = toolbar.getToolbarButtons();
                                ((ImageButton)buttons.get(0)).setOnClickListener(new SharingClickListener(this, activity));
                                ((ImageButton)buttons.get(2)).setOnClickListener(new AlbumUploadClickListener(this, activity));
                                ((ImageButton)buttons.get(3)).setOnClickListener(new AlbumOptionsClickListener(this, activity));
                            } else {
                                if (shareFlag) {
                                    myId = share_arrvl;
                                }
                                int paramArr[];
                                paramArr = new int[2];
                                paramArr[0] = myId;
                                paramArr[1] = upl_nml;
                                toolbar.setToolbarItems(paramArr);
                                ArrayList buttons = toolbar.getToolbarButtons();
                                ((ImageButton)buttons.get(0)).setOnClickListener(new NoAlbumsShareClickListener(this, activity));
                                ((ImageButton)buttons.get(1)).setOnClickListener(new NoAlbumsUploadClickListener(this, activity));
                            }
                        }
                        break;
                    case Select:
                        // selectList is null when no adapter exists. Both null and empty choose
                        // the disabled download icon.
                        ArrayList selectList = this.getSelectedItems();

                        int fst;
                        int snd;

                        if (selectList != null && selectList.size() > 0) {
                            fst = dwl_nml;
                        } else {
                            fst = dwl_dis;
                        }

                        // Example: with 3 items selected, download is enabled but edit-info is
                        // disabled; with exactly 1 selected, both are enabled.
                        if (selectList != null && selectList.size() == 1) {
                            snd = edit_info_nml;
                        } else {
                            snd = edit_info_dis;
                        }

                        int paramArr[];
                        paramArr = new int[2];
                        paramArr[0] = fst;
                        paramArr[1] = snd;
                        toolbar.setToolbarItems(paramArr);
                        ArrayList buttons = toolbar.getToolbarButtons();

                        ((ImageButton)buttons.get(0)).setOnClickListener(new ItemDownloadClickListener(this, selectList, activity));
                        ((ImageButton)buttons.get(1)).setOnClickListener(new ItemEditInfoClickListener(this, selectList, activity));
                        break;
                }
            }
        }
        return;
    }

    /**
     * Forces a new layout and a redraw of the collection view. It does nothing before the view
     * exists.
     */
    public final void refreshLayout() {

        View rootView = this.w();
        if (rootView == null) {
            return;
        }
        CollectionView collectionView = (CollectionView) rootView.findViewById(R.id.uiid_item_collectionView);
        if (collectionView == null) {
            return;
        }
        collectionView.requestLayout();
        collectionView.invalidate();
        return;
    }

    /**
     * Reports the grid's column count, or 8 while the root view or collection view is not
     * available.
     */
    @Override
    public final int getCount() {
        View rootView = this.w();
        if (rootView == null) {
            return 8;
        }
        CollectionView collectionView = (CollectionView)rootView.findViewById(R.id.uiid_item_collectionView);
        if (collectionView == null) {
            return 8;
        } else {
            return collectionView.getNumberOfColumns();
        }
    }

    /**
     * Inflates fragment_item without attaching it to the container.
     */
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_item, container, false);
    }

    /**
     * Resolves the album, wires the collection view to this fragment and a new adapter, then
     * starts loading. An unknown id, or a missing session or activity, leaves album null and skips
     * all wiring.
     */
    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        AlbumActivity activity = (AlbumActivity)j();
        if (activity == null) {
            return;
        }
        ConnectSession connectSession = activity.device;
        if (connectSession == null) {
            return;
        }
        Bundle bundle = this.h();
        this.album = null;
        // If the albumId key is missing, album stays null and the method returns before any
        // wiring.
        if (bundle.containsKey("albumId")) {
            long albumId = bundle.getLong("albumId");
            if (albumId == 0L) {
                // album id 0 stands for "all images" and is shared through the session
                this.album = connectSession.rootAlbum;
                if (this.album == null) {
                    this.album = new Album();
                    this.album.albumId = 0L;
                    this.album.setContext(connectSession);
                    connectSession.rootAlbum = this.album;
                }
            } else {
                this.album = connectSession.findAlbum(albumId);
            }
        }
        if (this.album == null) {
            return;
        }
        // The album holds this fragment only through a WeakReference, so the album cannot keep a
        // discarded fragment reachable.
        this.album.settingsRef = new WeakReference<>(this);
        CollectionView collectionView = (CollectionView)view.findViewById(R.id.uiid_item_collectionView);
        collectionView.setListener(this);
        AlbumCollectionAdapter adapter = new AlbumCollectionAdapter(this.album);
        collectionView.setAdapter(adapter);
        adapter.collectionView.requestLayout();

        // Loading starts only after the listener and adapter are in place.
        this.loadAlbumItems();
    }

    /**
     * Scrolls to the first date group whose getLabel text equals s. Example: labels A, B, C with s
     * "B" stop with i = 1. With no match, i ends at groups.size() and nothing scrolls.
     */
    public final void scrollToItem(String s) {
        View rootView = this.w();
        if (rootView == null) {
            return;
        }
        CollectionView collectionView = (CollectionView)rootView.findViewById(R.id.uiid_item_collectionView);
        if (collectionView == null) {
            return;
        }
        Iterator iterator = this.album.groups.iterator();
        int i = 0;
        while (iterator.hasNext() && !s.equals(((DateGroup)iterator.next()).getLabel(this.j()))) {
            i++;
        }
        if (i < this.album.groups.size()) {
            collectionView.scrollToSection(i);
        } else {
            return;
        }
    }

    /**
     * Ends LOADING when a load finishes, whatever the success flag. It is ignored when o() is
     * false or the state is not LOADING.
     */
    @Override
    public final void onLoaded(Album album, Boolean success) {
        if (this.o() && this.loadState == LoadState.LOADING) {
            this.setLoadState(LoadState.LOADED);
        }
    }

    /**
     * An added id reloads this album, and FragmentRefreshCallback then calls loadAlbumItems. A
     * removed id that is the activity's current album sends the activity back to the album list,
     * but only when there is no root split fragment.
     */
    @Override
    public final void onAlbumsSynced(ConnectSession connectSession, ArrayList addedList, ArrayList removedList) {
        AlbumActivity activity = (AlbumActivity)this.j();
        if (activity == null) {
            return;
        }
        if (addedList != null) {
            // contains compares against a boxed Long, so the lists must hold Long ids for a match.
            if (addedList.contains(this.album.albumId)) {
                this.album.reload(new FragmentRefreshCallback(this));
            }
        }

        if (removedList != null && removedList.contains(this.album.albumId)) {
            Album currentAlbum = activity.currentAlbum;
            if ( currentAlbum != null && currentAlbum == this.album) {
                AlbumSplitFragment splitFragment = activity.findRootFragment();
                if (splitFragment == null) {
                    activity.resetToAlbumList();
                }
            }
        }
        return;
    }

    /**
     * Normal also clears the activity's pending lists and the adapter selection; Select only
     * expands the adapter. The mode is stored even without an adapter, but then the title and
     * toolbar are not redrawn.
     */
    public final void setMode(ItemSelectionMode selectionMode) {
        this.mode = selectionMode;
        if (this.mode == ItemSelectionMode.Normal) {
            AlbumActivity activity = (AlbumActivity) this.j();
            if (activity != null) {
                activity.clearPendingLists();
            }
        }
        AlbumCollectionAdapter adapter = this.getAdapter();
        if (adapter == null) {
            return;
        }

        switch (this.mode) {
            case Select:
                adapter.expanded = true;
                break;
            case Normal:
                adapter.expanded = false;
                adapter.clearSelection();
                break;
        }
        this.updateTitleBar();
        this.updateToolbar();
        return;
    }

    /**
     * Resolves the tapped item with bounds checks on section and row. Taps outside the data, or on
     * an item without dateText, are ignored.
     */
    @Override
    public final void onItemClicked(IndexPath indexPath) {
        AlbumActivity activity = (AlbumActivity)j();
        if (activity == null) {
            return;
        }
        int section = indexPath.section;
        ContentItem selectItem = null;
        if (section < this.album.groups.size()) {
            DateGroup group = (DateGroup)this.album.groups.get(indexPath.section);

            // section now holds the row index.
            section = indexPath.row;
            if (section < group.items.size()) {
                selectItem = (ContentItem)group.items.get(indexPath.row);
            }
        }
        if (selectItem == null) {
            return;
        }
        if (selectItem.dateText == null) {
            return;
        }
        switch (this.mode) {
            case Normal:
                // An album page in select mode takes the tap instead of opening the preview
                Boolean retVal = Boolean.valueOf(false);
                // Walks the fragments returned by activity.d().c(). The first ItemPageFragment in
                // AlbumMode.Select is refreshed and the search stops.
                Iterator stackIterator = activity.d().c().iterator();
                while (stackIterator.hasNext()) {
                    android.support.v4.a.u fragment = (android.support.v4.a.u)stackIterator.next();
                    if (fragment instanceof ItemPageFragment) {
                        ItemPageFragment page = (ItemPageFragment)fragment;
                        if (page.viewMode == AlbumMode.Select) {
                            page.refreshUi();
                            retVal = Boolean.valueOf(true);
                            break;
                        }
                    }
                }
                if (retVal.booleanValue()) {
                    return;
                }
                // The preview opens only when the item has an owner album and a baseUrl. It
                // receives the device serverId, the owner's album id and the item id, with request
                // code 0.
                Album album = selectItem.getOwner();
                if (album != null) {
                    if (selectItem.baseUrl == null) {
                        return;
                    }
                    Intent intent = new Intent(activity, PreviewActivity.class);
                    intent.putExtra("deviceId", activity.device.serverId);
                    intent.putExtra("albumId", album.albumId);
                    intent.putExtra("itemId", selectItem.id);
                    activity.startActivityForResult(intent, 0);
                    return;
                } else {
                    return;
                }
            case Select:
                View rootView = this.w();
                CollectionView collectionView = (CollectionView)rootView.findViewById(R.id.uiid_item_collectionView);
                if (collectionView == null) {
                    return;
                }
                AlbumCollectionAdapter adapter = this.getAdapter();
                if (adapter == null) {
                    return;
                }
                activity.findAlbumDetailFragment();
                adapter.setItemSelected(indexPath, adapter.isItemSelected(indexPath) ? false : true);
                // The selection is mirrored into pendingItems so the resume override can restore
                // it. pendingAlbums is cleared so that only the item selection is pending.
                activity.pendingAlbums = null;
                activity.pendingItems = this.getSelectedItems();
                // Only the tapped cell is rebound, not the whole grid.
                collectionView.bindItem(indexPath);
                this.updateToolbar();
                break;
        }
    }

    /**
     * Runs 100 ms after each layout pass (ReloadRunnable): the saved scroll position is applied
     * once more and then consumed.
     */
    static void reload(ItemFragment fragment) {
        fragment.restoreScrollPosition(true);
    }

    @Override
    public final void onLayoutChanged(boolean changed, int i, int j, int k, int l) {
        // Not clearing here keeps the saved position until reload consumes it 100 ms later.
        this.restoreScrollPosition(false);
        // Each layout pass posts its own ReloadRunnable. Several passes within 100 ms each
        // schedule a separate delayed restore.
        new Handler(Looper.getMainLooper()).postDelayed(new ReloadRunnable(this, changed, i, j, k, l), 100L);
        return;
    }

    /**
     * Returns null when the view, the visible list or the adapter is missing, or when the list is
     * empty.
     */
    @Override
    public final IndexPath getPageView() {
        View rootView = this.w();
        if (rootView == null) {
            return null;
        }
        CollectionView collectionView = (CollectionView) rootView.findViewById(R.id.uiid_item_collectionView);
        if (collectionView == null) {
            return null;
        }
        ArrayList visible = collectionView.getVisibleIndexPaths();
        if (visible == null) {
            return null;
        }
        if (visible.size() == 0) {
            return null;
        }
        AlbumCollectionAdapter adapter = this.getAdapter();
        if (adapter == null) {
            return null;
        }

        // last visible item that has no date text yet
        int lastItem = visible.size() - 1;
        // Walking backwards makes the first hit the bottom-most match. Example: visible [a, b, c]
        // where only a lacks dateText returns a's path.
        for (int idx = lastItem; idx >= 0; idx--) {
            IndexPath indexPath = (IndexPath)visible.get(idx);
            ContentItem item = (ContentItem)adapter.getItem(indexPath);
            if (item != null) {
                if (item.dateText != null) {
                    continue;
                }
            } else {
                continue;
            }
            return indexPath;
        }
        return null;
    }

    /**
     * Every state change made through here redraws the progress bar to match.
     */
    public final void setLoadState(int state) {
        this.loadState = state;
        this.updateProgressBar();
        return;
    }

    /**
     * Ends LOADING and clears the grid's cells. It then saves the scroll offset and the selection
     * for restoreScrollPosition and onDetailsUpdated.
     */
    @Override
    public final void onItemsUpdated() {
        if (!this.o()) {
            return;

        }

        if (this.loadState == LoadState.LOADING) {
            this.setLoadState(LoadState.LOADED);
        }

        View rootView = this.w();
        if (rootView == null) {
            return;

        }

        CollectionView collectionView = (CollectionView)rootView.findViewById(R.id.uiid_item_collectionView);
        if (collectionView == null) {
            return;

        }

        collectionView.clear();

        CollectionScrollView scrollView = (CollectionScrollView)rootView.findViewById(R.id.uiid_item_scrollView);
        if (scrollView == null) {
            return;
        }

        // remember the scroll position from the bottom and the current selection
        Rect bounds = new Rect();
        scrollView.getLocalVisibleRect(bounds);
        // Example: collection height 2000 with visible top 1500 saves 500.
        this.scrollOffset = collectionView.getHeight() - bounds.top;
        // The list is copied because the adapter selection is cleared and rebuilt in onDetailsUpdated.
        this.selectedItems.clear();
        ArrayList selected = this.getSelectedItems();
        if (selected != null) {
            if (selected.size() > 0) {
                this.selectedItems.addAll(selected);
            }
        }
    }

    /**
     * Redoes the layout, then rebuilds the adapter selection by identity (==) with every saved
     * item. An item that no longer exists stays unselected. The break leaves only the row loop, so
     * later sections are still scanned.
     */
    @Override
    public final void onDetailsUpdated() {
        if (!this.o()) {
            return;
        }

        AlbumCollectionAdapter collectionAdapter = this.getAdapter();
        if (collectionAdapter != null) {
            collectionAdapter.collectionView.requestLayout();
            collectionAdapter.clearSelection();

            // select again the items remembered in onItemsUpdated
            for (Object obj : this.selectedItems) {
                ContentItem draftItem = (ContentItem)obj;
                for (int sec = 0; sec < collectionAdapter.getSectionCount(); sec++) {
                    for (int row = 0; row < collectionAdapter.getItemCount(sec); row++) {
                        IndexPath indexPath = new IndexPath(sec, row);
                        ContentItem item = (ContentItem)collectionAdapter.getItem(indexPath);
                        if (item == draftItem) {
                            collectionAdapter.setItemSelected(indexPath, true);
                            break;
                        }
                    }
                }
            }
            this.updateToolbar();
        } else {
            return;
        }
    }

    /**
     * Lays out the visible cells again when o() is true and the views exist.
     */
    @Override
    public final void onCancel() {
        if (!this.o()) {
            return;
        }

        View rootView = this.w();
        if (rootView == null) {
            return;
        }

        CollectionView collectionView = (CollectionView)rootView.findViewById(R.id.uiid_item_collectionView);
        if (collectionView == null) {
            return;
        }
        collectionView.layoutVisibleItems();
        return;
    }

    /**
     * Stores the top visible item in album.tag before the new configuration lays out, then redraws
     * the toolbar for it.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.captureVisibleItem();
        this.updateToolbar();
        return;
    }

    /**
     * Runs after super.x(). Skipped when resumeHandled is set or when the activity or album is
     * missing. It can force Normal mode, restore a pending selection, redraw the title bar,
     * toolbar and progress bar, and register with the album's context.
     */
    @Override
    public final void x() {
        super.x();
        if (this.resumeHandled) {
            return;
        }

        AlbumActivity activity = (AlbumActivity)this.j();
        if (activity == null) {
            return;
        }
        if (this.album == null) {
            return;
        }

        // needsRefresh is consumed only for album id 0; other albums leave it set.
        if (activity.needsRefresh && this.album.albumId == 0L) {
            this.setMode(ItemSelectionMode.Normal);
            activity.needsRefresh = false;
        }

        // restore a selection kept by the activity
        List items = activity.pendingItems;
        if (items != null) {
            this.setMode(ItemSelectionMode.Select);
            AlbumCollectionAdapter adapter = this.getAdapter();
            if (adapter == null) {
                // Without an adapter the method returns here, skipping the final redraws and the
                // context registration.
                return;
            }

            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ContentItem item = (ContentItem)iterator.next();
                for (int sec = 0; sec < adapter.getSectionCount(); sec++) {
                    for (int row = 0; row < adapter.getItemCount(sec); row++) {
                        IndexPath indexPath = new IndexPath(sec, row);
                        ContentItem contentItem = (ContentItem)adapter.getItem(indexPath);
                        if (contentItem == item) {
                            adapter.setItemSelected(indexPath, true);
                            break;
                        }
                    }
                }
            }
            this.updateToolbar();
            // A delayed refresh of the root split fragment follows the restored selection.
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedFragmentRefresher(this, activity), 100L);

        }
        this.updateTitleBar();
        this.updateToolbar();
        this.updateProgressBar();
        // Pairs with the removeListener call in y(), so the fragment listens to the context only
        // between these two calls.
        this.album.getContext().addListener(this);
    }

    /**
     * Undoes the context registration made in x(). It also stores the top visible item in
     * album.tag so a later restore can scroll back to it.
     */
    @Override
    public final void y() {
        super.y();
        if (this.album != null) {
            this.album.getContext().removeListener(this);
            this.captureVisibleItem();
        }
    }

    /**
     * Removes this fragment from the album's load listeners, undoing the addListener call in
     * loadAlbumItems.
     */
    @Override
    public final void z() {
        super.z();
        if (this.album != null) {
            this.album.removeListener(this);
        }
    }
}
