/*
 * Holds one album's metadata and its items, grouped by date, and drives their paged loading
 * through the shared HTTP request queue. startLoading is the entry point: it first requests the
 * total count if it is unknown. Once the total is known, the root album fetches thumbnail pages
 * chosen by flat item index, and other albums fetch pages from an anchor item. The static helpers
 * prune fetched positions, start item existence checks and notify listeners. The session, the page
 * settings and the listeners are held through weak references, and collected ones are skipped when
 * notifying. The busy and cancelled flags keep loads from overlapping and stop a fetch sequence
 * after reload.
 */
package jp.co.fenrovex.ic.connectstation;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.view.IndexPath;

public final class Album
{
	/**
	 * Weak reference to the PageProvider that supplies the page size and the currently viewed
	 * position; getSettings yields null when it is unset or collected.
	 */
	WeakReference settingsRef;

	private PageProvider getSettings()
	{
		return settingsRef == null ? null : (PageProvider)settingsRef.get();
	}

	/**
	 * getContext and most request paths dereference this without a null check, so setContext must
	 * run before any loading.
	 */
	WeakReference contextRef = null;

	public long albumId = 0;

	String name = "";
	String subtitle = "";
	String owner = "";
	String path = null;
	Orientation mode = Orientation.Normal;
	int colorR = 0;
	int colorG = 0;
	int colorB = 0;
	/**
	 * -1 marks the total as unknown; startLoading and the list adapter both request the count when
	 * they see it.
	 */
	long totalCount = -1;
	/**
	 * DateGroup objects; concatenating their item lists in order defines the flat indices stored
	 * in selectedIndices.
	 */
	final ArrayList groups = new ArrayList();
	String comment = null;
	int fetchedCount = 0;
	int pageSize = 0;
	int sourceIndex = 0;
	boolean isNewVersion = false;
	boolean itemCountLoading = false;
	/**
	 * True while a load runs; startLoading refuses a second load, and each ending path clears it
	 * before dispatching the result.
	 */
	boolean busy = false;
	/**
	 * Item whose id and baseUrl start the next page request for non-root albums; null makes
	 * fetchPage ask for the last page instead.
	 */
	ContentItem anchor = null;
	/**
	 * Set by reload so the next fetchPage or fetchItemPage reports false instead of issuing
	 * another request.
	 */
	boolean cancelled = false;
	int requestId = 0;
	/**
	 * Flat item indices still to fetch, in priority order; the first entry decides where the next
	 * thumbnail page starts.
	 */
	final ArrayList selectedIndices = new ArrayList();
	int pendingRequests = 0;
	boolean empty = false;
	Object tag = null;
	final ArrayList listeners = new ArrayList();

	/**
	 * An item counts as loaded once its dateText is set; items still without it are the ones
	 * fetchItemPage queues.
	 */
	public final List getLoadedItems()
	{
		ArrayList list = new ArrayList();
		Iterator group = groups.iterator();
		while(group.hasNext())
		{
			DateGroup g = (DateGroup)group.next();
			Iterator i = g.items.iterator();
			while(i.hasNext())
			{
				ContentItem item = (ContentItem)i.next();
				if(item.dateText != null)
				{
					list.add(item);
				}
			}
		}
		return list;
	}

	public final List getAllItems()
	{
		ArrayList list = new ArrayList();
		Iterator group = groups.iterator();
		while(group.hasNext())
		{
			DateGroup g = (DateGroup)group.next();
			Iterator i = g.items.iterator();
			while(i.hasNext())
			{
				ContentItem item = (ContentItem)i.next();
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Linear scan over every group; the first item with a matching id wins, and null means no
	 * match.
	 */
	public final ContentItem findItem(long id)
	{
		Iterator i = getAllItems().iterator();
		while(i.hasNext())
		{
			ContentItem item = (ContentItem)i.next();
			if(item.id == id)
			{
				return item;
			}
		}
		return null;
	}

	public final ConnectSession getContext()
	{
		return (ConnectSession)contextRef.get();
	}

	/**
	 * Compares by identity, so adding the same listener twice keeps one entry; cleared references
	 * are not pruned here.
	 */
	public final void addListener(LoadListener loadListener)
	{
		ArrayList alreadyAdded = listeners;
		boolean exists = false;
		if(alreadyAdded.size() > 0)
		{
			for(int i = 0; i < listeners.size(); i++)
			{
				if(((WeakReference)listeners.get(i)).get() != null
					&& ((WeakReference)listeners.get(i)).get() == loadListener)
				{
					exists = true;
					break;
				}
			}
		}
		if(!exists)
		{
			listeners.add(new WeakReference(loadListener));
		}
	}

	public final void removeListener(LoadListener listener)
	{
		if(listeners.size() > 0)
		{
			for(int i = 0; i < listeners.size(); i++)
			{
				if(((WeakReference)listeners.get(i)).get() != null
					&& ((WeakReference)listeners.get(i)).get() == listener)
				{
					listeners.remove(listeners.get(i));
				}
			}
		}
	}

	/**
	 * Calls onCancel on each live listener; handleLoadedItems does this between thumbnail pages.
	 */
	final void notifyRefreshed()
	{
		if(listeners.size() > 0)
		{
			for(int i = 0; i < listeners.size(); i++)
			{
				if(((WeakReference)listeners.get(i)).get() != null)
				{
					LoadListener l = (LoadListener)((WeakReference)listeners.get(i)).get();
					l.onCancel();
				}
			}
		}
	}

	final void fetchTotalCount()
	{
		HttpRequestQueue.getInstance().enqueue(getContext().urlBuilder.getMoListUrl(), "GET", new MonthListResponseHandler(this));
	}

	/**
	 * If no position is selected, it queues every index whose item lacks dateText; when none are
	 * left, the load ends with false.
	 */
	final void fetchItemPage()
	{
		if(!cancelled)
		{
			List all = getAllItems();
			PageProvider settings = getSettings();
			if(settings != null)
			{
				final IndexPath pageView = settings.getPageView();
				if(pageView != null)
				{
					selectItem(pageView.section, pageView.row);
				}
			}
			if(selectedIndices.size() == 0)
			{
				for(int index = 0; index < all.size(); ++index)
				{
					if(((ContentItem)all.get(index)).dateText == null)
					{
						if(!selectedIndices.contains(Integer.valueOf(index)))
						{
							selectedIndices.add(Integer.valueOf(index));
						}
					}
				}
				if(selectedIndices.size() == 0)
				{
					busy = false;
					dispatchLoadResult(Boolean.valueOf(false));
					return;
				}
			}
			long groupId = 0;
			String baseUrl = "0";
			long currentCount = 0;
			if(all.size() > 0)
			{
				ContentItem item = (ContentItem)all.get(0);
				groupId = item.id;
				baseUrl = item.baseUrl != null ? item.baseUrl : "0";
			}
			long baseIndex = 0;
			if(groupId != 0 && !baseUrl.equals("0"))
			{
				// Scans from 7 positions before the first selected index toward it and starts at
				// the earliest one also selected, so nearby pending items share a request; index 0
				// is never chosen. Example: first entry 10 with 5 and 8 also selected gives
				// baseIndex 5.
				long index = ((Integer)selectedIndices.get(0)).intValue();
				for(long j = 7; j >= 0; --j)
				{
					long tempIndex = index - j;
					if(tempIndex > 0 && selectedIndices.contains(Integer.valueOf((int)tempIndex)))
					{
						baseIndex = tempIndex;
						break;
					}
				}
			}
			// At most 8 items per request, clipped to the items from baseIndex on: with 12 items
			// and baseIndex 5, the count is 7 and the offset is 4.
			long selCountLong = 8;
			if(baseIndex + selCountLong > all.size())
			{
				selCountLong = all.size() - baseIndex;
			}
			long offsetIndex = baseUrl.equals("0") ? 0 : baseIndex - 1;
			URL url = getContext().urlBuilder.getItemThumbnailListUrl(albumId, groupId, baseUrl, currentCount, selCountLong, offsetIndex);
			HttpRequestQueue.getInstance().enqueue(url, "GET", new ItemResponseHandler(this, (int)baseIndex, all));
		}
		else
		{
			busy = false;
			dispatchLoadResult(Boolean.valueOf(false));
		}
	}
	
	/**
	 * Converts a (group, row) pair to a flat index by adding the sizes of earlier groups, then
	 * moves it to the front. Example: group sizes 3 and 5, selectItem(1, 2) gives 5, and [2, 5, 9]
	 * becomes [5, 2, 9].
	 */
	public final void selectItem(int groupIndex, int itemIndex)
	{
		int globalIndex = 0;
		ArrayList groups = this.groups;
		for(int count = 0; count < groupIndex; count++)
		{
			DateGroup target = (DateGroup)groups.get(count);
			globalIndex += target.items.size();
		}
		globalIndex += itemIndex;
		ArrayList _selectedIndices = selectedIndices;
		Integer globalIdx = Integer.valueOf(globalIndex);
		int index = _selectedIndices.indexOf(globalIdx);
		if(index != -1)
		{
			selectedIndices.remove(Integer.valueOf(globalIndex));
		}
		selectedIndices.add(0, Integer.valueOf(globalIndex));
	}

	/**
	 * Passes this album and the outcome to each live listener; false comes from a busy, cancelled
	 * or sessionless state or from nothing left to fetch.
	 */
	final void dispatchLoadResult(Boolean result)
	{
		if(listeners.size() > 0)
		{
			for(int i = 0; i < listeners.size(); i++)
			{
				if(((WeakReference)listeners.get(i)).get() != null)
				{
					LoadListener l = (LoadListener)((WeakReference)listeners.get(i)).get();
					l.onLoaded(this, result);
				}
			}
		}
	}

	/**
	 * The page size is the PageProvider count when positive, otherwise 20. With an anchor, the
	 * load ends with true once all items are present; otherwise it asks for pageSize + 1 items
	 * from the anchor.
	 */
	final void fetchPage()
	{
		if(!cancelled)
		{
			PageProvider settings = getSettings();
			long pageSize = 20;
			if(settings != null)
			{
				int count = settings.getCount();
				if(count > 0)
				{
					pageSize = count;
				}
			}
			URL url;
			if(anchor != null)
			{
				List items = getAllItems();
				if(items.size() >= totalCount)
				{
					busy = false;
					dispatchLoadResult(Boolean.valueOf(true));
					return;
				}
				url = getContext().urlBuilder.getItemThumbnailListUrl(albumId, anchor.id, anchor.baseUrl, pageSize + 1, 0, null);
			}
			else
			{
				url = getContext().urlBuilder.getItemThumbnailListLastUrl(albumId, pageSize);
			}
			HttpRequestQueue.getInstance().enqueue(url, "GET",
					new ItemListResponseHandler(this));
		}
		else
		{
			busy = false;
			dispatchLoadResult(Boolean.valueOf(false));
		}
	}

	public final void setContext(ConnectSession context)
	{
		contextRef = new WeakReference(context);
	}

	/**
	 * Reports false with a null index while a count request is already pending or when the session
	 * is gone; otherwise CountItemsCallback receives the response along with callback.
	 */
	public final void loadItemCount(ItemCountListener callback)
	{
		if(itemCountLoading)
		{
			callback.onResult(Boolean.valueOf(false), null);
			return;
		}

		// Set flag
		itemCountLoading = true;

		// Validate context
		ConnectSession ctx = (ConnectSession)contextRef.get();
		if(ctx == null)
		{
			itemCountLoading = false;
			callback.onResult(Boolean.valueOf(false), null);
			return;
		}

		
		// Build URL and enqueue the request
		HttpRequestQueue.getInstance().enqueue(ctx.urlBuilder.getItemCountUrl(albumId), "GET",
				new CountItemsCallback(this, callback, ctx));

	}

	/**
	 * Drops a trailing "./" and joins the rest to the server URL with a slash, so path "a/b./"
	 * becomes server + "/a/b"; any URI or URL error is printed and yields null.
	 */
	public final URL getPathUrl()
	{
		URL serverUrl = getContext().getServerUrl();
		String thumb = path;
		if(thumb.endsWith("./"))
			thumb = thumb.substring(0, thumb.length() - 2);
		URL thumbUrl;
		try {
			thumbUrl = new URI(serverUrl.toString() + "/" + thumb).toURL();
		} catch (Exception error) {
			error.printStackTrace();
			thumbUrl = null;
		}
		return thumbUrl;
	}

	/**
	 * Album id 0 marks the root, which startLoading fetches by flat index instead of by anchor.
	 */
	public final boolean isRoot()
	{
		return albumId == 0;
	}

	public final void loadInfo(PositionListener callback)
	{
		URL url = getContext().urlBuilder.getAlbumPlaybackUrl(albumId, "0");
		HttpRequestQueue.getInstance().enqueue(url, "GET",
				new ParsedResponseCallback(this, callback));
	}

	/**
	 * Marks the album cancelled so pending fetch steps stop, clears all groups and the total, then
	 * requests a fresh count with done wrapped in CompletionCallback.
	 */
	public final void reload(DoneCallback done)
	{
		cancelled = true;
		groups.clear();
		totalCount = -1;
		loadItemCount(new CompletionCallback(this, done));
	}

	public final void startLoading()
	{
		if(busy)
		{
			dispatchLoadResult(Boolean.valueOf(false));
		} 
		else
		{
			busy = true;
			ConnectSession ctx = (ConnectSession)contextRef.get();
			if(ctx == null)
			{
				busy = false;
				dispatchLoadResult(Boolean.valueOf(false));
			} 
			else 
			{
				if (totalCount == -1)
				{
					// With no total yet, only the count is requested here, and ResultCallback
					// receives the result.
					loadItemCount(new ResultCallback(this));
				}
				else
				{
					List loaded = getLoadedItems();
					// Every item already has dateText, so the load finishes with true without a
					// request.
					if (loaded.size() == totalCount)
					{
						busy = false;
						dispatchLoadResult(Boolean.valueOf(true));
					} 
					else 
					{
						if (getLoadedItems().size() == totalCount)
						{
							busy = false;
							dispatchLoadResult(Boolean.valueOf(true));
						} 
						else 
						{
							// Clears any earlier reload cancellation before a new fetch sequence
							// starts.
							cancelled = false;
							isNewVersion = false;
							List loadedNow = getAllItems();
							if (loadedNow.size() == 0)
							{
								empty = true;
							}
							if (isRoot())
							{
								isNewVersion = ctx.isNewerVersion("2.4");
								// Compares all items, including those without dateText, with the
								// total: a mismatch asks for the list again, otherwise thumbnail
								// pages are fetched.
								if (loadedNow.size() != totalCount) {
									requestId = 0;
									fetchTotalCount();
								} else {
									requestId = 0;
									fetchItemPage();
								}
							} 
							else
							{
								if (loaded.size() > 0)
								{
									// The first loaded item anchors the next page request.
									anchor = (ContentItem) loaded.get(0);
								}
								else
								{
									anchor = null;
								}
								requestId = 0;
								fetchPage();
							}
						}
					}
				}
			}
		}
	}

	// Each result holds the item at index 0 and its position at index 1
	static void handleLoadedItems(Album album, ArrayList results)
	{
		album.contextRef.get();
		// For newer servers, returned positions leave selectedIndices, listeners get onCancel, and
		// fetchItemPage continues until no unloaded item remains.
		if(album.isNewVersion)
		{
			Iterator i = results.iterator();
			while(i.hasNext())
			{
				ArrayList result = (ArrayList)i.next();
				Integer position = (Integer)result.get(1);
				if(album.selectedIndices.contains(position))
				{
					album.selectedIndices.remove(position);
				}
			}
			album.notifyRefreshed();
			album.requestId = 0;
			album.fetchItemPage();
		}
		else
		{
			// For older servers, pendingRequests restarts at zero, and each returned item checks
			// that it still exists, with ItemDeleteCallback holding its pair and the full results.
			album.pendingRequests = 0;
			Iterator i = results.iterator();
			while(i.hasNext())
			{
				ArrayList result = (ArrayList)i.next();
				((ContentItem)result.get(0)).checkExists(new ItemDeleteCallback(album, result, results));
			}
		}
	}

	static void loadItemDetails(Album album, List items)
	{
		// Restarts pendingRequests at zero and begins an existence check for each item, with every
		// GroupByMonthCallback sharing the same item list.
		album.pendingRequests = 0;
		Iterator i = items.iterator();
		while(i.hasNext())
		{
			ContentItem item = (ContentItem)i.next();
			item.checkExists(new GroupByMonthCallback(album, items));
		}
	}

	static void notifyItemsUpdated(Album album)
	{
		// Calls onItemsUpdated on each listener that is still alive.
		if(album.listeners.size() > 0)
		{
			for(int i = 0; i < album.listeners.size(); i++)
			{
				if(((WeakReference)album.listeners.get(i)).get() != null)
				{
					LoadListener l = (LoadListener)((WeakReference)album.listeners.get(i)).get();
					l.onItemsUpdated();
				}
			}
		}
	}

	static void notifyDetailsUpdated(Album album)
	{
		// Calls onDetailsUpdated on each listener that is still alive.
		if(album.listeners.size() > 0)
		{
			for(int i = 0; i < album.listeners.size(); i++)
			{
				if(((WeakReference)album.listeners.get(i)).get() != null)
				{
					LoadListener l = (LoadListener)((WeakReference)album.listeners.get(i)).get();
					l.onDetailsUpdated();
				}
			}
		}
	}
}
