/*
 * Shows local media as a sectioned grid and lets the user either choose one item (Normal mode) or
 * toggle many for sending or uploading (Select mode). a(Context) takes the hosting context as
 * ImagePickerListener and registers with MediaLibrary, and d() undoes both. a(View, Bundle) loads
 * album 0, builds the CollectionGridAdapter and sets up the bars; setMode, the click handler and
 * getSelectedItems use that adapter without a null check, so it must exist first. The selection is
 * mirrored as media ids in the activity's pendingAssetIds so x() can rebuild it, and
 * onMediaChanged defers reloads to x() through needsRefresh. The first visible header or item is
 * kept in model.lock so the scroll position survives layout changes.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.AlertDialog;
import android.content.Context;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.view.CollectionListener;
import jp.co.fenrovex.ic.connectstation.view.CollectionScrollView;
import jp.co.fenrovex.ic.connectstation.view.CollectionView;
import jp.co.fenrovex.ic.connectstation.view.IndexPath;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationItem;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class ImagePickerFragment extends android.support.v4.a.u implements MediaChangeListener, CollectionListener {

    /**
     * Normal means a tap chooses one item; Select means taps toggle selection.
     */
    PickerMode mode = PickerMode.Normal;
    ImagePickerListener listener;
    CollectionGridAdapter adapter;
    private int defaultModeValue = PickerDefaults.MODE;
    MediaGroupList model = null;
    private boolean needsRefresh = false;
    /**
     * Read from the arguments bundle. True gives the send flow with a back button, send icons and
     * a 300-item cap; false gives the upload flow with a close button.
     */
    boolean cigSend = false;

    /**
     * Rebuilds the bar from scratch for the current mode. The right buttons come back in the order
     * they were added, so in Normal mode index 0 is the search icon and index 1 the Select text.
     */
    private void setupNavigationBar() {
        NavigationBar navBar = (NavigationBar) j().findViewById(R.id.navigation_bar);
        if (navBar == null) return;
        ImagePickerFragment pickerFrag = this;

        switch (mode) {
            case Normal: {
                // Both variants route to BackClickListener; only the button differs.
                if (cigSend)
                {
                    navBar.showBackButton();
                    ImageButton backButton = navBar.getBackButton();
                    backButton.setOnClickListener(new BackClickListener(pickerFrag));
                }
                else
                {
                    navBar.showCloseButton();
                    ImageButton closeButton = navBar.getCloseButton();
                    closeButton.setOnClickListener(new BackClickListener(pickerFrag));
                }          
                ArrayList<NavigationItem> navRight = new ArrayList<>();
                navRight.add(NavigationItem.fromImage(R.drawable.img_btn_search_nml));
                navRight.add(NavigationItem.create(k().getString(R.string.gl_Select)));
                navBar.setRightNavigationItems(navRight);
                ArrayList buttons = navBar.getRightNavigationButtons();
                ImageButton searchButton = (ImageButton)buttons.get(0);
                searchButton.setOnClickListener(new SearchClickListener(pickerFrag));
                Button selectButton = (Button)buttons.get(1);
                selectButton.setOnClickListener(new SelectModeClickListener(pickerFrag));
                String assetString = k().getString(R.string.gl_Title_AllImages);
                navBar.setTitle(assetString);
                break;
            }
            case Select: {
                navBar.clearLeftItems();
                ArrayList<NavigationItem> navRight = new ArrayList<>();
                navRight.add(NavigationItem.create(k().getString(R.string.gl_Cancel)));
                navBar.setRightNavigationItems(navRight);
                ArrayList buttons = navBar.getRightNavigationButtons();
                Button cliButton = (Button)buttons.get(0);
                cliButton.setOnClickListener(new CancelSelectClickListener(pickerFrag));
                String album_name = k().getString(R.string.gl_Title_SelectItem); 
                navBar.setTitle(album_name);
                break;
            }
        }
    }
    /**
     * Rebuilds the toolbar for the current mode. In Select mode the submit button gets a snapshot
     * of the selection taken now, so the toolbar must be rebuilt after every selection change;
     * this is why each path that changes the selection ends with a call here.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) j().findViewById(R.id.toolbar);
        if (toolbar == null) return;
        toolbar.setVisibility(View.VISIBLE);
        ImagePickerFragment pickerFrag = this;

        switch (mode) {
            case Normal: {
                int[] images = new int[] {
                        R.drawable.img_btn_camera_nml
                };
                toolbar.setToolbarItems(images);
                ArrayList buttons = toolbar.getToolbarButtons();
                ImageButton button = (ImageButton)buttons.get(0);
                button.setOnClickListener(new CameraClickListener(pickerFrag));
                break;
            }
            case Select: {
                int imageRes;
                ArrayList<MediaItem> selmedias = new ArrayList<>();
                getSelectedItems();
                for (Object item : getSelectedItems()) {
                    if (item instanceof MediaItem) {
                        selmedias.add((MediaItem) item);
                    }
                }
                // Send icons when cigSend, upload icons otherwise, each in an enabled or disabled
                // look; the button itself is disabled when nothing is selected.
                if (cigSend)
                {
                    if (selmedias.size() > 0) {
                        imageRes = R.drawable.img_btn_snd_nml;
                        } else {
                        imageRes = R.drawable.img_btn_snd_dis;
                        }
                }
                else
                {
                    if (selmedias.size() > 0) {
                        imageRes = R.drawable.img_btn_loc_upl_nml;
                        } else {
                        imageRes = R.drawable.img_btn_loc_upl_dis;
                        }
                }
                toolbar.setToolbarItems(new int[] { imageRes });
                ArrayList cibuttons = toolbar.getToolbarButtons();
                ImageButton button = (ImageButton)cibuttons.get(0);
                button.setEnabled(selmedias.size() > 0);
                button.setOnClickListener(new PickerSubmitClickListener(pickerFrag, selmedias));
                break;
            }
        }
    }
    /**
     * Writes the selected media ids to the activity. An empty selection stores an empty list, not
     * null, so x() still comes back in Select mode; only setMode(Normal) sets it to null.
     */
    final void saveSelectedIds() {
        ImagePickerActivity activity = (ImagePickerActivity) j();
        if (activity == null) return;
        List<Long> mediaIds = new ArrayList<>();
        List selected = getSelectedItems();
        if (selected.size() > 0) {
            for (MediaItem item : (List<MediaItem>) selected) {
            mediaIds.add(Long.valueOf(item.mediaId));
        }
       }
        activity.pendingAssetIds = mediaIds;
     }
    /**
     * Scrolls the grid back after a layout. A saved lock object wins; otherwise a dirty model with
     * at least one month group is scrolled to the given bottom. With isLock true the lock or dirty
     * flag is consumed, so the first pass from onLayoutChanged keeps them for the delayed second
     * pass, which clears them.
     */
    void restoreScroll(int bottom, boolean isLock) {
        View layout = w();
        if (layout == null) return;
        CollectionView collectionView = (CollectionView)layout.findViewById(R.id.uiid_imagepicker_asset_collectionView);
    if (collectionView == null) return;
        CollectionScrollView scrollView = (CollectionScrollView)layout.findViewById(R.id.uiid_imagepicker_asset_scrollView);
        if (scrollView == null) return;
        if (model == null) return;
        Object lockObj = model.lock;
        if (lockObj != null) {
            collectionView.scrollToObject(lockObj);
            if (isLock) model.lock = null;
            return;
        }
        if (model.dirty && model.monthGroups.size() > 0) {
            scrollView.scrollTo(0, bottom);
        if (isLock) model.dirty = false;
        }
    }
    /**
     * Filters the adapter's selection down to MediaItem entries in a new list.
     */
    private ArrayList getSelectedItems() {
        ArrayList seledMedias = adapter.getSelectedItems();
        ArrayList<MediaItem> selectItem = new ArrayList<>();
        for (Object item : seledMedias) {
            if (item instanceof MediaItem) {
                selectItem.add((MediaItem)item);
            }
        }
        return selectItem;
    }
    /**
     * Records the entry under the top-left corner of the visible area as model.lock, for
     * restoreScroll to use later.
     */
    private void saveVisiblePosition() {
        View layout = w();
        if (layout == null) return;
        CollectionView collectionView = (CollectionView)layout.findViewById(R.id.uiid_imagepicker_asset_collectionView);
    if (collectionView == null) return;
        if (adapter == null) return;
        Rect rect = new Rect();
        collectionView.getLocalVisibleRect(rect);
        IndexPath path = collectionView.indexPathAt(rect.left, rect.top);
        if (path != null) {
            // An item index of -1 marks a section header
            if (path.row == -1) {
                // For a header the section object is stored, so restoring scrolls to the header
                // itself.
                model.lock = adapter.getSection(path.section);
            } else {
                model.lock = adapter.getItem(path);
            }
        }
    }
    
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_imagepicker_asset, container, false);
    }
    /**
     * When the app state is not Foreground or o() is false, only needsRefresh is set and the
     * reload waits for x(); otherwise nothing happens here.
     */
    @Override
    public final void onMediaChanged() {
        AppState state = ((App)j().getApplication()).appState;
        if (state != AppState.Foreground || !o()) {
            needsRefresh = true;
        }
    }    
    @Override
    public final void a(Context context) {
        super.a(context);
        // The cast comes first, so a context that is not an ImagePickerListener is logged and the
        // fragment is not registered for media changes either. The contains check keeps a repeated
        // attach from adding it twice.
        try {
            listener = (ImagePickerListener) context;
            MediaLibrary mediaLibrary = MediaLibrary.getInstance();
            if (!mediaLibrary.listeners.contains(this)) {
                mediaLibrary.listeners.add(this);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
    /**
     * Media is loaded before album 0 is taken as the model, and dirty is set so the first layout
     * scrolls to the bottom. The adapter is created only when the layout holds the collection
     * view, and setMode needs it.
     */
    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        MediaLibrary.getInstance().loadMedia(j());
        model = MediaLibrary.getInstance().getAlbum(0L);
        model.dirty = true;
        Bundle bundle = h();
        cigSend = bundle.getBoolean("cigSend", false);      
        View localview = w();
        if (localview != null) {
            CollectionView collectionView = (CollectionView)localview.findViewById(R.id.uiid_imagepicker_asset_collectionView);
            if (collectionView != null) {
                collectionView.setListener(this);
                adapter = new CollectionGridAdapter(model);
                adapter.context = j();
                collectionView.setAdapter(adapter);
                adapter.collectionView.requestLayout();
            }
        }
        setupNavigationBar();
        setupToolbar();
    }
    /**
     * Deselects every selected item that appears in mediaItems, then rebuilds the toolbar; with
     * nothing selected it does nothing, not even the rebuild.
     */
    public final void refreshItems(List mediaItems) {
            ArrayList<MediaItem> selectedItems = (ArrayList<MediaItem>)getSelectedItems();
            if (selectedItems.size() > 0) {
                for (MediaItem media : selectedItems) {
                    if (mediaItems.contains(media)) {
                    IndexPath path = adapter.findPosition(media);
                    adapter.setItemSelected(path, false);
                    }
                }
                setupToolbar();
        }
    }
    /**
     * Normal drops the activity's saved ids, clears the selection and collapses the grid; Select
     * expands it, enables selection and forces a relayout. The bars are then rebuilt and the title
     * set for the new mode.
     */
    public final void setMode(PickerMode pickerMode) {
        mode = pickerMode;
        if (pickerMode == PickerMode.Normal) {
            ImagePickerActivity activity = (ImagePickerActivity) j();
            if (activity != null) {
                activity.pendingAssetIds = null;
        }
        }
        switch (pickerMode) {
            case Normal: {
                adapter.expanded = false;
            adapter.clearSelection();
                adapter.selectable = false;
                break;
            }
            case Select: {
                adapter.expanded = true;
                adapter.selectable = true;
                adapter.collectionView.requestLayout();
                break;
            }
        }
        setupNavigationBar();
        setupToolbar();
        String albumName = "";
        NavigationBar navBar = (NavigationBar) j().findViewById(R.id.navigation_bar);
    if (navBar == null)return;

        switch (mode) {
            case Normal:
                albumName = k().getString(R.string.gl_Title_AllImages);
                break;
            case Select:
                albumName = k().getString(R.string.gl_Title_SelectItem); 
            break;
    }
        navBar.setTitle(albumName);
    }    
    @Override
    public final void onItemClicked(IndexPath indexPath) {
        if (cigSend)
        {
            // Sending is limited to 300 selected items
            int selectsize = getSelectedItems().size();
        boolean alreadySelected = adapter.isItemSelected(indexPath);
            // The count is taken before this tap, so with 299 selected a 300th is accepted and the
            // next is refused. Taps on items that are already selected still pass, so they can be
            // deselected.
            if (selectsize >= 300 && !alreadySelected){
                AlertDialog.Builder builder = new AlertDialog.Builder(j());
                builder.setMessage(k().getString(R.string.ms_ImageLimitSelected, 300));
                builder.setPositiveButton(a(R.string.gl_OK), new LimitDialogClickListener(this));
                builder.show();
                return;
            }
        }
        Object objasset = null;
        // Section and row are checked against the model; a tap outside it is ignored.
        if (indexPath.section < model.monthGroups.size()) {
            MonthGroup sections = (MonthGroup) model.monthGroups.get(indexPath.section);
        if (indexPath.row < sections.items.size()) objasset = sections.items.get(indexPath.row);
        }
        if (objasset == null) return;
        MediaItem asset = (MediaItem) objasset;
        // File.length gives 0 for a missing file, so such a file passes the size check.
        final long fileSize = new File(asset.filePath).length();
        // 3 GB per file
        long maxSize = 0xC0000000L;  
        // 0xC0000000 is 3,221,225,472 bytes. A file of exactly that size is still accepted, and
        // the check applies in both modes.
        if (maxSize < fileSize){
            AlertDialog.Builder builder = new AlertDialog.Builder(j());
            builder.setMessage(k().getString(R.string.ms_ImageLimitSelectedFileSize, 3L));
            builder.setPositiveButton(a(R.string.gl_OK), new FileSizeDialogClickListener(this));
            builder.show();
            return;
        }
        switch (mode) {
            case Normal: {
                if (listener != null) listener.onItemChosen(asset);
                break;
            }
            case Select: {
                // Items already pending in MediaLibrary cannot be toggled.
                if (MediaLibrary.getInstance().pendingItems.contains(Long.valueOf(asset.mediaId))) break;
                boolean isSelected = adapter.isItemSelected(indexPath);
                adapter.setItemSelected(indexPath, !isSelected);
                // Saving right after the toggle keeps the activity's ids in step with this change.
                saveSelectedIds();
                // Only a newly selected item is queued with PickerFileValidationCallback;
                // deselecting queues nothing.
                if (!isSelected) {
                    AssetTransferManager.getInstance().queueUpload(asset, new PickerFileValidationCallback(this, asset, indexPath));
                }
                setupToolbar();
                View layout = w();
                if (layout == null) return;
                CollectionView collectionView = (CollectionView)layout.findViewById(R.id.uiid_imagepicker_asset_collectionView);
    if (collectionView == null) return;
                // Redraws only the tapped cell so it shows its new selected state.
                collectionView.bindItem(indexPath);                
                break;
            }
        }
    }
    /**
     * Scroll is restored once now, keeping lock and dirty, and again 500 ms later on the main
     * thread through PostScrollRunnable, which clears them, so a late layout pass still lands on
     * the saved position.
     */
    @Override
    public final void onLayoutChanged(boolean animate, int left, int top, int right, int bottom) {
        restoreScroll(bottom, false);
        Handler handler = new Handler(Looper.getMainLooper());
        PostScrollRunnable runnable = new PostScrollRunnable(this, animate, left, top, right, bottom);
        handler.postDelayed(runnable, 500L);
    }
    /**
     * Unregisters from MediaLibrary and drops the listener; click handlers that check for a null
     * listener then do nothing.
     */
    @Override
    public final void d() {
        super.d();
        MediaLibrary mediaLibrary = MediaLibrary.getInstance();
        if (mediaLibrary.listeners.contains(this)) mediaLibrary.listeners.remove(this);
        listener = null;
    }    
    /**
     * The visible position is saved before the new configuration lays out the grid, and the
     * toolbar is rebuilt for it.
     */
    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        saveVisiblePosition();
        setupToolbar();
    }    
    /**
     * First performs any deferred reload, saving the position so it survives clearing the grid.
     * Then, if the activity still holds saved ids, Select mode is entered and each id is matched
     * against every item.
     */
    @Override
    public final void x() {
        super.x();
        if (needsRefresh) {
            saveVisiblePosition();
            View layout = w();
            if (layout != null) {
                CollectionView collectionView = (CollectionView) layout.findViewById(R.id.uiid_imagepicker_asset_collectionView);
                if (collectionView != null) {
                    collectionView.clear();
                    MediaLibrary.getInstance().loadMedia(j());
                    collectionView.layoutVisibleItems();
                }
            }
            needsRefresh = false;
        }
        ImagePickerActivity activity = (ImagePickerActivity) j();
        if (activity == null) return;
        List assetids = activity.pendingAssetIds;
        boolean isExist = assetids != null;
        if (!isExist) return;
        setMode(PickerMode.Select);
        CollectionGridAdapter gridAdapter = adapter;
        if (gridAdapter == null) return;
        // Restore the selection kept by the activity
        gridAdapter.clearSelection();
        // For each id, every section is scanned; the break ends only that section's row loop, so
        // later sections are still searched. Cost grows with the number of ids times the number of
        // items.
        for (Long assetid : (List<Long>) assetids) {
            for (int sec = 0; sec < gridAdapter.getSectionCount(); sec++) {
                for (int item = 0; item < gridAdapter.getItemCount(sec); item++) {
                    IndexPath path = new IndexPath(sec, item);
        MediaItem mediaItem = (MediaItem)gridAdapter.getItem(path);
                    if (mediaItem.mediaId == assetid.longValue()) {
                        gridAdapter.setItemSelected(path, true);
                        break;
                    }
                }
            }
        }
        setupToolbar();
    }
    /**
     * Saves the visible position so the next layout can restore it.
     */
    @Override
    public final void y() {
        super.y();
        saveVisiblePosition();
    }
}
