/*
 * Shows a swipeable pager of previews for either a remote album item or a local media item, chosen
 * by the ids passed to newInstance. On view creation it reads the ids, restores any saved list and
 * page, or else builds the list with PreviewInfo.collectPreviews. It then installs the adapter,
 * the navigation and toolbar buttons, and registers itself as a device and album listener; d()
 * later removes those listeners under the same conditions. It also starts, cancels and reloads the
 * loads of its PreviewFragment children. onCancel fills in missing item ids for the pages next to
 * the current one.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.Album;
import jp.co.fenrovex.ic.connectstation.AlbumListener;
import jp.co.fenrovex.ic.connectstation.ConnectSession;
import jp.co.fenrovex.ic.connectstation.ContentItem;
import jp.co.fenrovex.ic.connectstation.DeviceManager;
import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.LoadListener;
import jp.co.fenrovex.ic.connectstation.tiles.ViewerManager;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class PreviewPageFragment extends android.support.v4.a.u implements AlbumListener, LoadListener {
    PreviewListener listener;
    public PreviewPager pager;
    public int currentPage;
    /**
     * Holds PreviewInfo entries and is written into and read back from the saved-state bundle, so
     * parcelling keeps the list across recreation.
     */
    ArrayList previewList;
    /**
     * The index collectPreviews returned for the requested item; onCancel uses it as the reference
     * page when it maps pages to album positions.
     */
    private int firstPage;
    private String deviceId;
    private long albumId;
    private long itemId;
    private long assetId;
    private boolean fullScreenMode;
    private boolean sendMode;

    /**
     * A value of -1 means no album, item, asset or page has been chosen yet.
     */
    public PreviewPageFragment() {
        this.albumId = -1L;
        this.itemId = -1L;
        this.assetId = -1L;
        this.sendMode = false;
        this.firstPage = -1;
        this.currentPage = -1;
    }

    /**
     * Restarts a child's load only when no thumbnail task is running and its page is not yet
     * cached, so loads in progress and cached pages are left alone.
     */
    final void reloadItems() {
        android.support.v4.a.z parent = this.j();
        if (parent != null) {
            for (PreviewFragment localPreviewFragment : (List<PreviewFragment>) ImageUtils.findPreviewFragments(parent.d())) {
                if (localPreviewFragment.previewInfo != null) {
                    boolean needsLoad = false;
                    if (localPreviewFragment.thumbnailTask == null
                            && !PreviewCacheManager.getInstance().isCached(localPreviewFragment.previewInfo, localPreviewFragment.position)) {
                        needsLoad = true;
                    }
                    if (needsLoad) {
                        localPreviewFragment.loadPreview();
                    }
                }
            }
        }
    }

    /**
     * The bundle keys must match the ones read back when the view is created; renaming one side
     * silently leaves that field at its default.
     */
    public static PreviewPageFragment newInstance(String deviceId, long albumId, long itemId, long assetId, boolean sendMode) {
        PreviewPageFragment fragment = new PreviewPageFragment();
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        args.putLong("albumId", albumId);
        args.putLong("itemId", itemId);
        args.putLong("assetId", assetId);
        args.putBoolean("cigsend", sendMode);
        fragment.e(args);
        fragment.r();
        return fragment;
    }

    /**
     * A negative album id means local media mode. This choice picks the toolbar button and the
     * adapter color value.
     */
    final boolean hasNoAlbum() {
        return this.albumId < 0L;
    }

    @Override
    public final void E() {
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_preview_page, container, false);
    }

    /**
     * Cancels and clears all three tasks of every child first. A child whose page is cached and
     * whose thumbnail is hidden only has its preview view reset. Every other child, including one
     * whose thumbnail is still visible, starts loading again.
     */
    public final void cancelLoading() {
        android.support.v4.a.z parent = this.j();
        if (parent != null) {
            for (PreviewFragment previewFragment : (List<PreviewFragment>) ImageUtils.findPreviewFragments(parent.d())) {
                if (previewFragment.previewInfo != null) {
                    if (previewFragment.thumbnailTask != null) {
                        previewFragment.thumbnailTask.cancel(true);
                        previewFragment.thumbnailTask = null;
                    }

                    if (previewFragment.cacheTask != null) {
                        previewFragment.cacheTask.cancel(true);
                        previewFragment.cacheTask = null;
                    }

                    if (previewFragment.fallbackTask != null) {
                        previewFragment.fallbackTask.cancel(true);
                        previewFragment.fallbackTask = null;
                    }

                    if (PreviewCacheManager.getInstance().isCached(previewFragment.previewInfo, previewFragment.position)
                            && previewFragment.thumbnailView != null
                            && previewFragment.thumbnailView.getVisibility() != View.VISIBLE) {
                        if (previewFragment.previewView != null) {
                            previewFragment.previewView.reset();
                        }
                        continue;
                    }

                    previewFragment.loadPreview();
                }
            }
        }
    }

    @Override
    public final void a(Activity current) {
        super.a(current);

        if (current instanceof PreviewListener) {
            this.listener = (PreviewListener) current;
        } else {
            throw new RuntimeException(current.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void a(Bundle bundle) {
        super.a(bundle);
        // Only when no saved bundle is given are the caches reopened and the viewer cache resized
        // to the size from getLargeMemoryBytes.
        if (bundle == null) {
            android.support.v4.a.z parentActivity = this.j();
            if (parentActivity != null) {
                PreviewCacheManager.getInstance().reopenCaches(parentActivity.getApplicationContext());
                int cacheSize = PreviewCacheManager.getLargeMemoryBytes(parentActivity);
                ViewerManager.getInstance().resizeCache(cacheSize);
            }
        }
    }

    @Override
    public final void a(View view, Bundle bundle) {
        super.a(view, bundle);
        // The arguments set the ids first; then saved state, if any, restores the page fields and
        // the list.
        Bundle bundle2 = h();
        if (bundle2 != null) {
            this.deviceId = bundle2.getString("deviceId");
            this.albumId = bundle2.getLong("albumId");
            this.itemId = bundle2.getLong("itemId");
            this.assetId = bundle2.getLong("assetId");
            this.sendMode = bundle2.getBoolean("cigsend");
        }

        if (bundle != null) {
            this.firstPage = bundle.getInt("firstPage", -1);
            this.currentPage = bundle.getInt("currentPage", -1);
            this.previewList = bundle.getParcelableArrayList("previewList");
            this.fullScreenMode = bundle.getBoolean("fullScreenMode");
        }

        // Listeners are added only when both the device and the album are found, matching the
        // checks d() makes before removing them.
        if (this.deviceId != null && this.albumId >= 0L) {
            ConnectSession localDevice = DeviceManager.getInstance().findDeviceByIdentifier(this.deviceId);
            if (localDevice != null) {
                Album localAlbum = localDevice.findAlbum(this.albumId);
                if (localAlbum != null) {
                    localDevice.addListener(this);
                    localAlbum.addListener(this);
                }
            }
        }

        android.support.v4.a.z localActivity = this.j();
        if (localActivity != null) {
            if (view == null) {
                return;
            }
            this.pager = (PreviewPager) view.findViewById(R.id.pager);
            if (this.pager != null) {
                int i = -1;
                new StringBuilder("PreviewPageFragment#onViewCreated() DeviceId=").append(this.deviceId).append(", AlbumId=").append(this.albumId).append(", ItemId=").append(this.itemId).append(", AssetId=").append(this.assetId);
                // A saved currentPage is used only if it is a valid index into the restored list.
                if (this.previewList != null) {
                    if ((this.currentPage >= 0) && (this.currentPage < this.previewList.size())) {
                        i = this.currentPage;
                    }
                }
                // With no restored list, the list is built now and the page found by
                // collectPreviews is used. For example, a requested item at loop index 4 gives i =
                // 4.
                if (this.previewList == null) {
                    this.previewList = new ArrayList();
                    this.firstPage = PreviewInfo.collectPreviews(this.deviceId, this.albumId, this.itemId, this.assetId, this.previewList);
                    if ((i < 0) || (i >= this.previewList.size())) {
                        i = this.firstPage;
                    }
                }

                // Falls back to getPosition2 when no valid page was found; this covers a restored
                // list whose saved page is out of range.
                if ((i < 0) || (this.previewList.size() <= i)) {
                    i = PreviewInfo.getPosition2(this.deviceId, this.albumId, this.itemId, this.assetId);
                }
                // Without a valid page nothing else is set up: no adapter, buttons or title.
                if ((this.previewList != null) && (i >= 0) && (this.previewList.size() > i)) {
                    int color = -1;
                    if (!this.hasNoAlbum()) {
                        color = -16777216;
                    }
                    PreviewPagerAdapter adapter = new PreviewPagerAdapter(this.l(), this.previewList, color);
                    this.pager.setAdapter(adapter);
                    this.pager.setOnPageChangeListener(new PageChangeListener(this));
                    this.pager.setCurrentItem(i);
                    // The tile directory is cleared before the viewer loads its description
                    // through PreviewDataSource; without a directory this step is skipped.
                    String tileDir = PreviewCacheManager.getTileDirectory(localActivity);
                    if (tileDir != null) {
                        ImageUtils.deleteRecursively(new File(tileDir), false);
                        ViewerManager.getInstance().loadXml("Dummy", new PreviewDataSource(this));
                    }
                    android.support.v4.a.z l = this.j();
                    if (l != null) {
                        NavigationBar navBar = (NavigationBar) l.findViewById(R.id.navigation_bar);
                        if (navBar != null) {
                            navBar.showBackButton();
                            ImageButton back = navBar.getBackButton();
                            back.setOnClickListener(new PreviewClickListener(this));
                        }
                    }
                    android.support.v4.a.z parent = this.j();
                    if (parent != null) {
                        Toolbar toolBar = (Toolbar) parent.findViewById(R.id.toolbar);
                        if (toolBar != null) {
                            // Exactly one toolbar button is shown, picked from three images by
                            // local mode and send mode, and only the first button gets the click
                            // handler.
                            if (this.hasNoAlbum()) {
                                if (this.sendMode) {
                                    toolBar.setToolbarItems(new int[]{R.drawable.img_btn_snd_nml});
                                } else {
                                    toolBar.setToolbarItems(new int[]{R.drawable.img_btn_loc_upl_nml});
                                }
                            } else {
                                toolBar.setToolbarItems(new int[]{R.drawable.img_btn_dwl_nml});
                            }
                            ArrayList buttons = toolBar.getToolbarButtons();
                            if (buttons.size() > 0) {
                                ImageButton button = (ImageButton) buttons.get(0);
                                button.setOnClickListener(new PreviewItemClickListener(this));
                            }
                        }
                    }
                    // Reapplies the saved full-screen state before recording the page and showing
                    // its title.
                    this.setFullScreen(this.fullScreenMode);
                    this.currentPage = i;
                    this.updateTitle(this.currentPage);
                }
            }
        }
    }

    @Override
    public final void onLoaded(Album album, Boolean album2) {
    }

    @Override
    public final void onNoAlbumChanges() {
    }

    @Override
    public final void onAlbumsSynced(ConnectSession cs, ArrayList added, ArrayList removed) {
        // Closes through the listener when this album is among the removed ones; after d() clears
        // the listener, this does nothing.
        if (this.albumId >= 0L && removed != null && removed.contains(this.albumId) && this.listener != null) {
            this.listener.onScreenTapped();
        }
    }

    /**
     * page must be a valid index into previewList, since get throws otherwise. A timestamp of 0
     * leaves the title empty. Otherwise the title is the date and time in the device's own
     * formats.
     */
    final void updateTitle(int page) {
        android.support.v4.a.z layout = this.j();
        if (layout != null) {
            NavigationBar title = (NavigationBar) layout.findViewById(R.id.navigation_bar);
            if (title != null) {
                String text = "";
                PreviewInfo info = null;
                if (this.previewList != null) {
                    info = (PreviewInfo) this.previewList.get(page);
                }

                Date date = null;
                if (info != null && info.timestamp != 0L) {
                    date = new Date(info.timestamp);
                }

                if (date != null) {
                    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(layout);
                    DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(layout);
                    text = dateFormat.format(date) + " " + timeFormat.format(date);
                }

                title.setTitle(text);
            }
        }
    }

    @Override
    public final void onItemsUpdated() {
    }

    /**
     * Changes state only when both bars are found. INVISIBLE hides the bars but keeps their layout
     * space, and each child then updates its bottom bar to the new mode.
     */
    public final void setFullScreen(boolean setting) {
        android.support.v4.a.z layout = this.j();
        if (layout != null) {
            NavigationBar title = (NavigationBar) layout.findViewById(R.id.navigation_bar);
            Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
            if (title != null && toolbar != null) {
                this.fullScreenMode = setting;
                ImageUtils.setCancelled(this.fullScreenMode);
                int visibility = View.VISIBLE;
                if (this.fullScreenMode) {
                    visibility = View.INVISIBLE;
                }

                title.setVisibility(visibility);
                toolbar.setVisibility(visibility);
                for (PreviewFragment fragment : (List<PreviewFragment>) ImageUtils.findPreviewFragments(layout.d())) {
                    fragment.updateBottomBar();
                }
            }
        }
    }

    @Override
    public final void d() {
        super.d();
        // Clearing the listener stops later album removals from calling into a detached host.
        this.listener = null;
        if (this.deviceId != null && this.albumId >= 0L) {
            ConnectSession cs = DeviceManager.getInstance().findDeviceByIdentifier(this.deviceId);
            if (cs != null) {
                Album album = cs.findAlbum(this.albumId);
                if (album != null) {
                    cs.removeListener(this);
                    album.removeListener(this);
                }
            }
        }
    }

    @Override
    public final void d(Bundle bundle) {
        super.d(bundle);
        if (bundle != null) {
            bundle.putInt("firstPage", this.firstPage);
            bundle.putInt("currentPage", this.currentPage);
            bundle.putParcelableArrayList("previewList", this.previewList);
            bundle.putBoolean("fullScreenMode", this.fullScreenMode);
        }
    }

    @Override
    public final void onDetailsUpdated() {
    }

    /**
     * Checks only the pages from currentPage - 1 to currentPage + 1, and only remote entries whose
     * itemId is 0 or less.
     */
    @Override
    public final void onCancel() {
        boolean updated = false;
        if (this.previewList != null) {
            int size = this.previewList.size();
            // refresh the pages next to the current one whose item id is not known yet
            for (int page = this.currentPage - 1; page <= this.currentPage + 1; page++) {
                if (page >= 0 && page < size) {
                    PreviewInfo localPreviewInfo = (PreviewInfo) this.previewList.get(page);
                    if (localPreviewInfo != null) {
                        long selectedItemId = this.itemId;
                        int fp = this.firstPage;
                        boolean changed = false;
                        if (localPreviewInfo.itemId <= 0L
                                && localPreviewInfo.deviceId != null && localPreviewInfo.albumId >= 0L) {
                            ConnectSession session = DeviceManager.getInstance().findDeviceByIdentifier(localPreviewInfo.deviceId);
                            if (session != null) {
                                Album localAlbum = session.findAlbum(localPreviewInfo.albumId);
                                if (localAlbum != null) {
                                    List localList = localAlbum.getAllItems();
                                    int count = localList.size();
                                    int index = -1;
                                    for (int i3 = 0; i3 < count; i3++) {
                                        ContentItem localItem = (ContentItem) localList.get(i3);
                                        if (localItem != null && localItem.id == selectedItemId) {
                                            // Maps the page to an album position relative to the
                                            // selected item. For example, a selected item at album
                                            // index 10, with firstPage 4 and page 5, gives index
                                            // 11.
                                            index = i3 - fp + page;
                                            break;
                                        }
                                    }

                                    if (index >= 0 && index < count) {
                                        ContentItem item = (ContentItem) localList.get(index);
                                        if (item != null && item.id > 0L) {
                                            localPreviewInfo.itemId = item.id;
                                            // Rebuilds the key in the same format as the
                                            // PreviewInfo constructor, so cache lookups match the
                                            // new id.
                                            localPreviewInfo.key = localPreviewInfo.deviceId + "_" + localPreviewInfo.albumId + "_" + localPreviewInfo.itemId;
                                            if (item.hasResources()) {
                                                localPreviewInfo.updateFrom(item);
                                            }
                                            changed = true;
                                        }
                                    }
                                }
                            }
                        }
                        if (changed) {
                            updated = true;
                        }
                    }
                }
            }
        }

        // Title and reloads are refreshed only when at least one page got a real id.
        if (updated) {
            this.updateTitle(this.currentPage);
            this.reloadItems();
        }
    }

    @Override
    public final void z() {
        super.z();
        android.support.v4.a.z layout = this.j();
        if (layout != null) {
            ViewerManager.getInstance().release();
            PreviewCacheManager cacheManager = PreviewCacheManager.getInstance();
            Context context = layout.getApplicationContext();
            cacheManager.activeTasks.clear();
            (new CacheClearTask(cacheManager, context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        }
    }
}
