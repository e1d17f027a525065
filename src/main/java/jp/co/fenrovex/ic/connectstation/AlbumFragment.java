/*
 * Shows the albums of the ConnectSession held by the host AlbumActivity in a ListView backed by an
 * AlbumListAdapter, and rebuilds the toolbar and navigation bar to match a Normal or Select mode.
 * attachAlbumListener either registers this fragment as the session's callback or fetches the
 * firmware version with an AlbumLoadCallback. After that, the load callbacks onLoadStart,
 * onLoadDone and onLoadEnd refresh the list, rebuild the detail pager and carry the selection
 * across a reload. State that outlives the view lives on the activity: pendingAlbums,
 * needsRefresh, and a scroll anchor in unusedAlbum and pendingCount that saveScrollPosition writes
 * and x reads back.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.a.u;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationItem;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class AlbumFragment extends u implements AlbumListener, AlbumSetObserver
{
    /**
     * Current list mode; change it only through setMode, which also switches the adapter's
     * selection mode, clears the selection and redraws both bars. AlbumItemClickListener reads it
     * to decide whether a tap opens a row or toggles it.
     */
    MasterViewMode mode = MasterViewMode.Normal;

    /**
     * One of the ViewState constants; write it through setViewState so the progress bar is
     * re-evaluated. attachAlbumListener moves IDLE to LOADING, and onLoadDone or AlbumLoadCallback
     * move LOADING to LOADED.
     */
    int viewState = ViewState.IDLE;

    /**
     * When true, x skips all of its restore work and y skips saving the scroll anchor.
     */
    boolean restoringState = false;
    // Selection remembered before a refresh and restored afterwards
    ArrayList selectedItems = new ArrayList();

    /**
     * Mirrors adapter.selectionMode as last set by setSelectMode.
     */
    private boolean selectMode = false;

    /**
     * Inflates fragment_album with attachToRoot false, so the view is returned without being added
     * to container.
     */
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_album, container, false);
    }

    /**
     * Returns null when w() gives no view, the list is not in it, or no adapter has been set;
     * every caller here checks for null and then skips its work. The cast relies on the adapter
     * installed in a(View, Bundle).
     */
    public final AlbumListAdapter getAlbumAdapter()
    {
        AlbumListAdapter adapter = null;
        View view = w();
        if (view != null)
        {
            ListView listView = (ListView)view.findViewById(R.id.uiid_album_tableview);
            if (listView != null)
            {
                adapter = (AlbumListAdapter)listView.getAdapter();
            }
        }
        return adapter;
    }

    /**
     * Reads the device field of the AlbumActivity obtained from j(), and returns null when j()
     * returns null. The cast means this fragment must be hosted by an AlbumActivity.
     */
    final ConnectSession getAlbumSet()
    {
        ConnectSession albumSet = null;
        AlbumActivity albumActivity = (AlbumActivity)j();
        if (albumActivity != null)
        {
            albumSet = albumActivity.device;
        }
        return albumSet;
    }

    /**
     * Builds the list only when the session exists; without it no adapter is installed, and the
     * methods that need the adapter stay inert. The adapter and click listener are set before
     * attachAlbumListener so that load callbacks which look the adapter up can find it.
     */
    @Override
    public final void a(View view, Bundle bundle)
    {
        super.a(view, bundle);
        ConnectSession albumSet = getAlbumSet();
        if (albumSet != null)
        {
            ListView listview = (ListView)view.findViewById(R.id.uiid_album_tableview);
            if (listview != null)
            {
                AlbumListAdapter adapter = new AlbumListAdapter(albumSet);
                listview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                listview.setOnItemClickListener(new AlbumItemClickListener(this, adapter));
                attachAlbumListener();
            }
        }
    }

    /**
     * Saves the first visible album and its offset to the activity before rebuilding the toolbar,
     * so the anchor is current if x later restores it.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        saveScrollPosition();
        updateToolbar();
    }

    /**
     * Restores state kept on the activity unless restoringState is set. In order, it drops to
     * Normal mode when needsRefresh is set and there is no root selection, then re-enters Select
     * mode and reselects pendingAlbums. It then restores the scroll anchor, refreshes both bars,
     * the progress bar and the single-row selection, and registers as a session listener. Two
     * runnables posted 100 ms later refresh the root fragment and rebind the visible rows. y
     * removes the registration and saves the anchor.
     */
    @Override
    public final void x()
    {
        super.x();
        if (!restoringState)
        {
            AlbumActivity activity = (AlbumActivity)j();
            if (activity != null)
            {
            	if (activity.needsRefresh)
            	{
	                boolean hasRoot = activity.hasRootSelection();
	                if (!hasRoot)
	                {
	                    // needsRefresh is cleared only on this path; with a root selection it
	                    // stays set for a later call.
	                    setMode(MasterViewMode.Normal);
	                    activity.needsRefresh = false;
	                }
            	}
                List pendingAlbums = activity.pendingAlbums;
                if (pendingAlbums != null)
                {
                    // setMode clears the adapter selection first, so only the pending albums end
                    // up selected.
                    setMode(MasterViewMode.Select);
                    AlbumListAdapter adapter = getAlbumAdapter();
                    // Without an adapter this returns from x entirely, so the scroll restore and
                    // listener registration below are skipped as well.
                    if (adapter == null) {
						return;
					}
                    Album album;
                    int position;
                    boolean selected;
                    for (Iterator itemIterator = pendingAlbums.iterator(); itemIterator.hasNext();)
                    {
                        album = (Album)itemIterator.next();
                        for (position = 0; position < adapter.getCount(); position++)
                        {
                            // Matches by reference, so a different Album object with equal content
                            // is not reselected. Each pending album selects at most its first
                            // matching row.
                            selected = adapter.getItem(position) == album;
                            if (selected)
                            {
                                adapter.setSelected(position, true);
                                break;
                            }
                        }
                    }
                    updateToolbar();
                    // Bound to the main looper explicitly; DelayedFlushRunnable refreshes the root
                    // split fragment 100 ms later.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new DelayedFlushRunnable(this, activity), 100L);
                }
				View view = w();
                if (view != null)
                {
                    final ListView listView = (ListView)view.findViewById(R.id.uiid_album_tableview);
                    if (listView != null)
                    {
                        Album album = activity.unusedAlbum;
                        if (album != null)
                        {
                            // The saved anchor album is found by reference in the current album
                            // list; -1 means it is no longer there, and no scroll happens.
                            // Example: an anchor at index 12 with pendingCount -40 puts the top of
                            // row 12 40 px above the top of the list.
                            int index = activity.device.albums.indexOf(album);
                            if (index != -1)
                            {
                                listView.setSelectionFromTop(index, activity.pendingCount);
                            }
                            // Cleared whether or not the album was found, so the anchor is applied
                            // once.
                            activity.unusedAlbum = null;
                        }
                        updateNavigationBar();
                        updateToolbar();
                        updateProgressVisibility();
                        // Runs after updateToolbar; syncAdapterSelection calls updateToolbar again
                        // when its own conditions hold.
                        syncAdapterSelection();
                        ConnectSession connectSession = getAlbumSet();
                        if (connectSession != null)
                        {
                            // Removed again in y, so this registration lasts from x to y.
                            connectSession.addListener(this);
                        }
                        final Handler handler = new Handler();
        				// new Handler() uses the calling thread's looper; DelayedRowRefresher
        				// rebinds the visible rows after 100 ms.
        				handler.postDelayed(new DelayedRowRefresher(this), 100L);
                    }
                }
            }
        }
    }

    /**
     * Unregisters from the session, then saves the scroll anchor into the activity for x to
     * restore; restoringState suppresses only the save.
     */
    @Override
    public final void y()
    {
        super.y();
        ConnectSession albumSet = getAlbumSet();
        if (albumSet != null)
        {
            albumSet.removeListener(this);
        }
        if (!restoringState)
        {
            saveScrollPosition();
        }
    }

    /**
     * Mirrors the activity's currentAlbum into the list when not in Select mode and the activity
     * has a root selection. A null currentAlbum clears the selection; otherwise exactly that
     * album's row is selected and scrolled to.
     */
    final void syncAdapterSelection()
    {
        AlbumActivity albumActivity = (AlbumActivity)j();
        if (albumActivity != null)
        {
            View view = w();
            if (view != null)
            {
                ConnectSession albumSet = getAlbumSet();
                if (albumSet != null)
                {
                    AlbumListAdapter adapter = getAlbumAdapter();
                    if (adapter != null && mode != MasterViewMode.Select && albumActivity.hasRootSelection())
                    {
                        ListView listView = (ListView)view.findViewById(R.id.uiid_album_tableview);
                        Album currentAlbum = albumActivity.currentAlbum;
                        if (currentAlbum == null)
                        {
                            adapter.clearSelection();
                        }
                        else
                        {
                            // The index in the session's albums is used as the adapter position,
                            // which relies on the adapter listing albums in that order. Example:
                            // currentAlbum at index 3 with rows 1 and 3 selected deselects row 1
                            // and keeps row 3. An album not in the list (-1) leaves the selection
                            // unchanged.
                            int index = albumSet.albums.indexOf(currentAlbum);
                            if (index != -1)
                            {
                                for (int i = 0; i < adapter.getCount(); i++)
                                {
                                    boolean selected = adapter.isSelected(i);
                                    if (i == index && !selected)
                                    {
                                        adapter.setSelected(i, true);
                                    }
                                    else if (i != index && selected)
                                    {
                                        adapter.setSelected(i, false);
                                    }
                                }
                                listView.smoothScrollToPosition(index);
                            }
                        }
                        // Runs on every branch that passed the checks above, including when the
                        // album was not found.
                        updateToolbar();
                    }
                }
            }
        }
    }

    /**
     * Starts or joins album loading. While loadingAlbums is set, it only makes sure this fragment
     * is the session's callback. Otherwise it moves IDLE to LOADING and fetches the firmware
     * version, and AlbumLoadCallback then decides whether the album list must be reloaded.
     */
    final void attachAlbumListener()
    {
        ConnectSession albumSet = getAlbumSet();
        if (albumSet != null)
        {
            if (albumSet.loadingAlbums)
            {
                // The object held by the session's listener reference is compared with this
                // fragment, and setCallback runs only when they differ.
                AlbumSetObserver observer = albumSet.listener == null ? null : (AlbumSetObserver)albumSet.listener.get();
                if (observer != this)
                {
                    albumSet.setCallback(this);
                }
            }
            else
            {
                if (viewState == ViewState.IDLE)
                {
                    // Only IDLE is promoted; a LOADED fragment keeps its state on this path.
                    setViewState(ViewState.LOADING);
                }
                albumSet.fetchFirmwareVersion(new AlbumLoadCallback(this, albumSet));
            }
        }
    }

    /**
     * When o() holds, runs attachAlbumListener again, which either rejoins loading or fetches the
     * firmware version anew.
     */
    @Override
    public final void onNoAlbumChanges()
    {
        if (o())
        {
            attachAlbumListener();
        }
    }

    /**
     * Rebuilds the detail pager and snapshots the current selection into selectedItems, so
     * onLoadEnd can reapply it.
     */
    @Override
    public final void onLoadStart()
    {
        if (o())
        {
            AlbumListAdapter adapter = getAlbumAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
                AlbumActivity albumActivity = (AlbumActivity)j();
                if (albumActivity != null)
                {
                    if (albumActivity.hasRootSelection())
                    {
                        AlbumSplitFragment splitFragment = albumActivity.findRootFragment();
                        if (splitFragment != null)
                        {
                            ItemPageFragment itemPageFragment = splitFragment.getDetailFragment();
                            if (itemPageFragment != null)
                            {
                                AlbumPagerAdapter pagerAdapter = itemPageFragment.getPagerAdapter();
                                if (pagerAdapter != null)
                                {
                                    pagerAdapter.clearFragments();
                                }
                                itemPageFragment.setupPager();
                            }
                        }
                    }
                    // Cleared first so a snapshot from an earlier load is not mixed in; a null or
                    // empty result leaves it empty.
                    selectedItems.clear();
                    List selectedAlbums = getSelectedAlbums();
                    if (selectedAlbums != null && selectedAlbums.size() > 0)
                    {
                        selectedItems.addAll(selectedAlbums);
                    }
                }
            }
        }
    }

    /**
     * Does the same list and pager refresh as onLoadStart but leaves the selection alone; it then
     * finishes LOADING and redraws both bars.
     */
    @Override
    public final void onLoadDone()
    {
        if (o())
        {
            AlbumListAdapter adapter = getAlbumAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
                AlbumActivity albumActivity = (AlbumActivity)j();
                if (albumActivity != null)
                {
                    if (albumActivity.hasRootSelection())
                    {
                        AlbumSplitFragment splitFragment = albumActivity.findRootFragment();
                        if (splitFragment != null)
                        {
                            ItemPageFragment itemPageFragment = splitFragment.getDetailFragment();
                            if (itemPageFragment != null)
                            {
                                AlbumPagerAdapter pagerAdapter = itemPageFragment.getPagerAdapter();
                                if (pagerAdapter != null)
                                {
                                    pagerAdapter.clearFragments();
                                }
                                itemPageFragment.setupPager();
                            }
                        }
                    }
                    // An IDLE state is left unchanged here.
                    if (viewState == ViewState.LOADING)
                    {
                        setViewState(ViewState.LOADED);
                    }
                    updateNavigationBar();
                    updateToolbar();
                }
            }
        }
    }

    /**
     * After the shared refresh, replaces the adapter selection with the albums that onLoadStart
     * saved in selectedItems.
     */
    @Override
    public final void onLoadEnd()
    {
        if (o())
        {
            AlbumListAdapter adapter = getAlbumAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
                AlbumActivity albumActivity = (AlbumActivity)j();
                if (albumActivity != null)
                {
                    if (albumActivity.hasRootSelection())
                    {
                        AlbumSplitFragment splitFragment = albumActivity.findRootFragment();
                        if (splitFragment != null)
                        {
                            ItemPageFragment itemPageFragment = splitFragment.getDetailFragment();
                            if (itemPageFragment != null)
                            {
                                AlbumPagerAdapter pagerAdapter = itemPageFragment.getPagerAdapter();
                                if (pagerAdapter != null)
                                {
                                    pagerAdapter.clearFragments();
                                }
                                itemPageFragment.setupPager();
                            }
                        }
                    }
                    adapter.clearSelection();
                    Album selectedAlbum;
                    for (Iterator itemIterator = selectedItems.iterator(); itemIterator.hasNext();)
                    {
                        selectedAlbum = (Album)itemIterator.next();
                        for (int position = 0; position < adapter.getCount(); position++)
                        {
                            // Reapplied by reference, so albums missing from the reloaded list are
                            // dropped. Example: a snapshot of [A, B] where only A is present, at
                            // row 4, leaves just row 4 selected.
                            boolean selected = adapter.getItem(position) == selectedAlbum;
                            if (selected)
                            {
                                adapter.setSelected(position, true);
                                break;
                            }
                        }
                    }
                    updateNavigationBar();
                    updateToolbar();
                }
            }
        }
    }

    /**
     * Single write point for viewState, so the progress bar follows each change.
     */
    public final void setViewState(int newViewState)
    {
        viewState = newViewState;
        updateProgressVisibility();
    }

    /**
     * Does nothing when j() is null. Otherwise calls resetAlbums on the session and fetches the
     * firmware version again with a ConnectDoneListener wrapping SelectionChangedCallback. With a
     * root selection, it also sets the activity's current album to null.
     */
    @Override
    public final void onAlbumsSynced(ConnectSession albumSet, ArrayList albumItems, ArrayList allItems)
    {
        AlbumActivity albumActivity = (AlbumActivity)j();
        if (albumActivity != null)
        {
            albumSet.resetAlbums();
            albumSet.fetchFirmwareVersion(new ConnectDoneListener(albumSet, new SelectionChangedCallback(this)));
            if (albumActivity.hasRootSelection())
            {
                albumActivity.setCurrentAlbum(null);
            }
        }
    }
    /**
     * Switches the adapter's selectionMode and invalidates it, then posts VisibleRowRefresher to
     * rebind the visible rows 100 ms later. Without an adapter, only the field changes.
     */
    public final void setSelectMode(boolean enabled)
    {
        selectMode = enabled;
        AlbumListAdapter adapter = getAlbumAdapter();
        if (adapter != null)
        {
            adapter.selectionMode = enabled;
            adapter.notifyDataSetInvalidated();
            final Handler handler = new Handler();
            handler.postDelayed(new VisibleRowRefresher(this), 100L);
        }
    }
    /**
     * Returns null when there is no adapter; otherwise returns a new list, possibly empty, of the
     * selected rows that are Album instances, in row order. When stored as pendingAlbums, null
     * keeps x out of Select mode, but an empty list does not.
     */
    public final ArrayList getSelectedAlbums()
    {
        AlbumListAdapter adapter = getAlbumAdapter();
        ArrayList selectedAlbums;
        if (adapter == null)
        {
        	selectedAlbums = null;
        }
        else
        {
	        ArrayList items = new ArrayList();
	        boolean selected;
	    	for (int i = 0; i < adapter.getCount(); i++)
	    	{
	    		selected = adapter.isSelected(i);
	    	    if (selected)
	    	    {
	    	    	items.add(adapter.getItem(i));
	    	    }
	    	}
	        selectedAlbums = new ArrayList();
	        Object obj;
	        for (Iterator itemIterator = items.iterator(); itemIterator.hasNext();)
	        {
	            obj = itemIterator.next();
	        	// Rows that are not Album instances are filtered out in this second pass.
	        	if (obj instanceof Album)
	            {
	            	selectedAlbums.add((Album)obj);
	            }
	        }
        }
        return selectedAlbums;
    }
    /**
     * Clears the selection whenever an adapter exists, even if the mode does not change, and in
     * Normal mode also calls clearPendingLists on the activity. Both bars are redrawn last so they
     * read the new mode and the empty selection.
     */
    public final void setMode(MasterViewMode newMode)
    {
        mode = newMode;
        setSelectMode(newMode == MasterViewMode.Select);
        AlbumListAdapter adapter = getAlbumAdapter();
        if (adapter != null)
        {
            adapter.clearSelection();
        }
        if (newMode == MasterViewMode.Normal)
        {
            AlbumActivity albumActivity = (AlbumActivity)j();
            if (albumActivity != null)
            {
                albumActivity.clearPendingLists();
            }
        }
        updateNavigationBar();
        updateToolbar();
    }

    /**
     * With a root selection, the root fragment's refresh handles the toolbar; otherwise the
     * toolbar is rebuilt from the mode. Buttons are fetched by index, in the order passed to
     * setToolbarItems.
     */
    public final void updateToolbar()
    {
        AlbumActivity albumActivity = (AlbumActivity)j();
        if (albumActivity != null)
        {
            if (albumActivity.hasRootSelection())
            {
                albumActivity.findRootFragment().refresh();
            }
            else
            {
                ConnectSession albumSet = getAlbumSet();
                if (albumSet != null)
                {
                    Toolbar toolBar = (Toolbar)albumActivity.findViewById(R.id.toolbar);
                    if (toolBar != null)
                    {
                        switch (mode)
                        {
                        case Normal: {
                            String version = albumSet.firmwareVersion;
                            // Firmware versions starting with 1.0, 1.1 or 1.2 get the two-button
                            // toolbar in the else branch; any other version gets four buttons.
                            if (!version.startsWith("1.0") && !version.startsWith("1.1") && !version.startsWith("1.2"))
                            {
                                int sendIcon = R.drawable.img_btn_image_sharing;
                                // The sharing icon switches to its arrival variant when
                                // ShareManager has pending downloads or unread received shares.
                                if (ShareManager.getInstance().hasPendingDownloads() | ShareManager.getInstance().shareInfoList.hasUnreadReceived())
                                {
                                    sendIcon = R.drawable.img_btn_image_sharing_arrvl;
                                }
                                toolBar.setToolbarItems(new int[] { sendIcon, R.drawable.img_btn_all_nml, R.drawable.img_btn_upl_nml, R.drawable.img_btn_albums_sel });
                                ArrayList buttons = toolBar.getToolbarButtons();
                                ((ImageButton)buttons.get(0)).setOnClickListener(new SendClickListener(this, albumActivity));
                                ((ImageButton)buttons.get(1)).setOnClickListener(new AlbumListAllItemsClickListener(this, albumActivity));
                                ((ImageButton)buttons.get(2)).setOnClickListener(new AlbumListUploadClickListener(this, albumActivity));
                            }
                            else
                            {
                                int icon = R.drawable.img_btn_image_sharing;
                                if (ShareManager.getInstance().hasPendingDownloads() | ShareManager.getInstance().shareInfoList.hasUnreadReceived())
                                {
                                    icon = R.drawable.img_btn_image_sharing_arrvl;
                                }
                                toolBar.setToolbarItems(new int[] { icon, R.drawable.img_btn_upl_nml });
                                ArrayList buttons = toolBar.getToolbarButtons();
                                ((ImageButton)buttons.get(0)).setOnClickListener(new ShareSelectedClickListener(this, albumActivity));
                                ((ImageButton)buttons.get(1)).setOnClickListener(new AlbumListLegacyUploadClickListener(this, albumActivity));
                            }
                        }
                            break;
                        // The buttons capture the selectedAlbums list as it is now, so the toolbar
                        // must be rebuilt after each selection change; AlbumItemClickListener does
                        // so.
                        case Select: {
                            ArrayList selectedAlbums = getSelectedAlbums();
                            int downloadIcon;
                            // Download needs at least one selected album, while edit and TV
                            // display need exactly one. Example: two selected albums give an
                            // enabled download icon and disabled edit and display icons.
                            if (selectedAlbums != null && selectedAlbums.size() > 0)
                            {
                                downloadIcon = R.drawable.img_btn_dwl_nml;
                            }
                            else
                            {
                                downloadIcon = R.drawable.img_btn_dwl_dis;
                            }
                            int editIcon;
                            if (selectedAlbums != null && selectedAlbums.size() == 1)
                            {
                                editIcon = R.drawable.img_btn_edit_info_nml;
                            }
                            else
                            {
                                editIcon = R.drawable.img_btn_edit_info_dis;
                            }
                            int displayIcon;
                            if (selectedAlbums != null && selectedAlbums.size() == 1)
                            {
                                displayIcon = R.drawable.img_btn_disp_tv_nml;
                            }
                            else
                            {
                                displayIcon = R.drawable.img_btn_disp_tv_dis;
                            }
                            toolBar.setToolbarItems(new int[] { downloadIcon, editIcon, displayIcon });
                            ArrayList buttons = toolBar.getToolbarButtons();
                            ((ImageButton)buttons.get(0)).setOnClickListener(new DownloadClickListener(this, selectedAlbums, albumActivity));
                            ((ImageButton)buttons.get(1)).setOnClickListener(new EditInfoClickListener(this, selectedAlbums, albumActivity));
                            ((ImageButton)buttons.get(2)).setOnClickListener(new DisplayTvClickListener(this, selectedAlbums, albumActivity));
                        }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Like updateToolbar, defers to the root fragment when there is a root selection. Normal mode
     * shows a back button, a Select button and a title prefixed with the bracketed server name.
     * Select mode removes the left items and shows a Cancel button handled by
     * NormalModeClickListener.
     */
    private void updateNavigationBar()
    {
        AlbumActivity albumActivity = (AlbumActivity)j();
        if (albumActivity != null)
        {
            if (albumActivity.hasRootSelection())
            {
                albumActivity.findRootFragment().refresh();
            }
            else
            {
                ConnectSession albumSet = getAlbumSet();
                if (albumSet != null)
                {
                    NavigationBar navigationBar = (NavigationBar)albumActivity.findViewById(R.id.navigation_bar);
                    if (navigationBar != null)
                    {
                        boolean enabled;
                        switch (mode)
                        {
                        case Normal:
                            navigationBar.showBackButton();
                            
                            navigationBar.getBackButton().setOnClickListener(new AlbumBackClickListener(this, albumActivity));
                            
                            ArrayList items = new ArrayList();
                            items.add(NavigationItem.create(k().getString(R.string.gl_Select)));
                            navigationBar.setRightNavigationItems(items);
                            Button selectButton = (Button)navigationBar.getRightNavigationButtons().get(0);
                            // Select is enabled only when the session has at least one album; the
                            // text color below follows that enabled state.
                            if (albumSet.albums.size() > 0)
                            {
                                enabled = true;
                            }
                            else
                            {
                                enabled = false;
                            }
                            selectButton.setEnabled(enabled);
                            int color = -12303292;
                            if(selectButton.isEnabled())
                            {
                            	color = Color.parseColor("#007aff");
                            }
                            selectButton.setTextColor(color);
                            
                            selectButton.setOnClickListener(new SelectItemsClickListener(this, albumSet, albumActivity));
                            // Example: a serverName of abc gives a title that starts with [abc].
                            String serverName = "[" + albumSet.serverName + "]";
                            navigationBar.setTitle(serverName + k().getString(R.string.gl_Title_SelectAlbum));
                            break;
                        case Select:
                            navigationBar.clearLeftItems();
                            items = new ArrayList();
                            items.add(NavigationItem.create(k().getString(R.string.gl_Cancel)));
                            navigationBar.setRightNavigationItems(items);
                            Button button = (Button)navigationBar.getRightNavigationButtons().get(0);
                            button.setOnClickListener(new NormalModeClickListener(this));
                            navigationBar.setTitle(k().getString(R.string.gl_Title_SelectItem));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the progress bar only while LOADING and while the album list is empty. Example:
     * LOADING with 0 albums shows it, but LOADING with 3 albums hides it, so partially loaded
     * albums appear without the bar.
     */
    private void updateProgressVisibility()
    {
        View view = w();
        if (view != null)
        {
            ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
            if (progressBar != null)
            {
                ConnectSession albumSet = getAlbumSet();
                if (albumSet != null)
                {
                    if (viewState == ViewState.LOADING && albumSet.albums.size() <= 0)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Stores the first visible album in unusedAlbum and its child's top offset in pixels in
     * pendingCount; x passes both to setSelectionFromTop.
     */
    private void saveScrollPosition()
    {
        ConnectSession albumSet = getAlbumSet();
        if (albumSet != null)
        {
            AlbumActivity albumActivity = (AlbumActivity)j();
            if (albumActivity != null)
            {
                View view = w();
                if (view != null)
                {
                    AlbumListAdapter adapter = getAlbumAdapter();
                    if (adapter != null)
                    {
                        ListView listView = (ListView)view.findViewById(R.id.uiid_album_tableview);
                        int position = listView.getFirstVisiblePosition();
                        // Positions at or past the album count are not saved, leaving the previous
                        // anchor in place.
                        if (position < albumSet.albums.size())
                        {
                            Album album = (Album)adapter.getItem(position);
                            int offset = 0;
                            // The offset stays 0 when the list has no child views.
                            if (listView.getChildAt(0) != null)
                            {
                                offset = listView.getChildAt(0).getTop();
                            }
                            albumActivity.unusedAlbum = album;
                            albumActivity.pendingCount = offset;
                        }
                    }
                }
            }
        }
    }
}
