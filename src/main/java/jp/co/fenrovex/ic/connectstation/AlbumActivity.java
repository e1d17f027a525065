/*
 * Hosts the album browsing screens for one connected device and swaps album list, album detail,
 * split and all-items fragments into R.id.container as the user navigates. onCreate looks the
 * device up from the deviceId extra and finishes when none is found; several later methods then
 * read device.serverId without checking it. On tablets the layout follows orientation, and
 * orientation changes that arrive while paused are deferred to onResume. Transfer, edit and search
 * flows start from here, and the transfer callback onItemsAdded trims selections and the pending
 * item or album lists.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.a.au;
import android.support.v4.a.u;
import android.support.v7.a.s;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.CigTopActivity;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.view.IndexPath;
import jp.co.fenrovex.ic.connectstation.view.ItemViewPager;

public class AlbumActivity extends s implements ProgressHostListener, SearchDialogListener {
   /**
    * Set in onCreate from the deviceId extra. When it stays null the activity finishes.
    */
   ConnectSession device = null;
   /**
    * Album whose detail is shown. A null value leads showAlbumDetail away in portrait, because
    * updateLayoutForOrientation then takes the default screen instead of the detail page.
    */
   Album currentAlbum = null;
   /**
    * True between onResume and onPause. It decides whether onConfigurationChanged applies the
    * layout at once or defers it.
    */
   private boolean resumed = false;
   /**
    * Set when a configuration change arrives while not resumed. onResume applies the layout and
    * clears it.
    */
   private boolean configChangePending = false;
   /**
    * Set to true when onItemsAdded receives null results, together with clearing selection and
    * both pending lists.
    */
   boolean needsRefresh = false;
   /**
    * Albums and items still waiting after a transfer. onItemsAdded removes finished entries;
    * clearPendingLists or null results reset both to null.
    */
   List pendingAlbums = null;
   List pendingItems = null;
   Album unusedAlbum = null;
   int pendingCount = 0;
   /**
    * True while the search dialog is up. It is cleared on dismissal or when a search key is
    * chosen.
    */
   boolean searchShown = false;

   // orientation 1 is portrait, 2 is landscape
   private void updateLayoutForOrientation(Configuration configuration) {
      // Only tablets react. Nothing happens unless at least one of the list, detail or split
      // fragments is present, and orientations other than 1 and 2 are ignored.
      if(MediaUtils.isTablet(this)) {
         AlbumFragment albumFragment = this.findAlbumListFragment();
         ItemPageFragment pageFragment = this.findAlbumDetailFragment();
         AlbumSplitFragment rootFragment = this.findRootFragment();
         if(albumFragment != null || pageFragment != null || rootFragment != null) {
            if(configuration.orientation == 1) {
               if(albumFragment != null) {
                  // In both orientations the existing list and item fragments are flagged before
                  // the screen is switched below.
                  albumFragment.restoringState = true;
               }

               if(pageFragment != null) {
                  ItemFragment itemFragment = pageFragment.getItemController();
                  if(itemFragment != null) {
                     itemFragment.resumeHandled = true;
                  }
               }

               // With no current album, showDefaultScreen in portrait leads to the album list.
               // Otherwise the album detail page is shown.
               if(this.currentAlbum == null) {
                  this.showDefaultScreen();
               } else {
                  this.showAlbumDetail();
               }
            } else if(configuration.orientation == 2) {
               if(albumFragment != null) {
                  albumFragment.restoringState = true;
               }

               if(pageFragment != null) {
                  ItemFragment itemFragment = pageFragment.getItemController();
                  if(itemFragment != null) {
                     itemFragment.resumeHandled = true;
                  }
               }

               // Landscape always goes to the split screen. showItemListScreen creates one only
               // when none exists.
               this.showItemListScreen();
            }
         }
      }

   }

   private void showAlbumGrid(Bundle args) {
      // Creates a ProgressFragment carrying the transfer arguments for R.id.top_container. While
      // such a fragment is found in d().c(), onBackPressed does nothing, and onItemsAdded looks it
      // up first.
      ProgressFragment fragment = new ProgressFragment();
      fragment.e(args);
      d().a().a(R.id.top_container, fragment).a();
   }

   /**
    * Static so that a caller holding only the activity reference can raise the refusal alert. The
    * OK button's listener is EmptyClickListener.
    */
   static void showPlayRefusedDialog(AlbumActivity activity) {
      String message = activity.getString(R.string.ms_NoAcceptPlay);
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(message);
      builder.setPositiveButton(activity.getString(R.string.gl_OK), new EmptyClickListener(activity));
      builder.show();
   }

   /**
    * Returns the first AlbumFragment in d().c(), or null when that list is null or holds none.
    * findItemListFragment, findRootFragment and findAlbumDetailFragment follow the same
    * first-match rule for their own types.
    */
   private AlbumFragment findAlbumListFragment() {
      List fragments = this.d().c();
      if(fragments != null) {
         Iterator iterator = fragments.iterator();

         while(iterator.hasNext()) {
            u fragment = (u)iterator.next();
            if(fragment instanceof AlbumFragment) {
               return (AlbumFragment)fragment;
            }
         }
      }

      return null;
   }

   private ItemFragment findItemListFragment() {
      List fragments = this.d().c();
      if(fragments != null) {
         Iterator iterator = fragments.iterator();

         while(iterator.hasNext()) {
            u fragment = (u)iterator.next();
            if(fragment instanceof ItemFragment) {
               return (ItemFragment)fragment;
            }
         }
      }

      return null;
   }

   /**
    * Same test as hasRootSelection: true whenever a split fragment exists, whatever its mode.
    */
   private boolean hasRootFragment() {
      AlbumSplitFragment rootFragment = this.findRootFragment();
      boolean found;
      if(rootFragment != null) {
         found = true;
      } else {
         found = false;
      }

      return found;
   }

   private void showAlbumList() {
      // A new AlbumFragment is created for R.id.container when no list exists yet, or when the
      // split fragment is present so that the split screen gives way. An existing standalone list
      // is kept as is.
      if(this.findAlbumListFragment() == null || this.hasRootFragment()) {
         AlbumFragment fragment = new AlbumFragment();
         this.d().a().b(R.id.container, fragment).a();
      }

   }

   private void showItemListScreen() {
      // Guarded so that an existing split fragment is kept, and repeated landscape events do not
      // create another one.
      if(!this.hasRootFragment()) {
         AlbumSplitFragment fragment = new AlbumSplitFragment();
         this.d().a().b(R.id.container, fragment).b();
      }

   }

   @Override
   public final void onSearchSelected(String key) {
      // Finds the search dialog among d().c(). If one is found, its b() is called and searchShown
      // is cleared before scrolling.
      Iterator iterator = this.d().c().iterator();

      SearchDialogFragment dialog;
      while(true) {
         if(!iterator.hasNext()) {
            dialog = null;
            break;
         }

         u fragment = (u)iterator.next();
         if(fragment instanceof SearchDialogFragment) {
            dialog = (SearchDialogFragment)fragment;
            break;
         }
      }

      if(dialog != null) {
         dialog.b();
         this.searchShown = false;
      }

      // The item controller of the detail page is preferred. The standalone item list is used only
      // when no detail page exists. With neither present the key is ignored.
      ItemPageFragment pageFragment = this.findAlbumDetailFragment();
      if(pageFragment != null) {
         ItemFragment itemFragment = pageFragment.getItemController();
         if(itemFragment != null) {
            itemFragment.scrollToItem(key);
         }
      } else {
         ItemFragment itemFragment = this.findItemListFragment();
         if(itemFragment != null) {
            itemFragment.scrollToItem(key);
         }
      }

   }

   /**
    * Album ids are collected in list order, and the progress fragment is opened in download mode.
    * An empty list gives an empty id array; device must be non-null.
    */
   final void downloadAlbums(ArrayList albums) {
      long[] albumIds = new long[albums.size()];

      for(int i = 0; i < albums.size(); ++i) {
         albumIds[i] = ((Album)albums.get(i)).albumId;
      }

      Bundle args = new Bundle();
      args.putString("deviceId", this.device.serverId);
      args.putLongArray("albumIds", albumIds);
      args.putInt("mode", TransferType.Download.code);
      this.showAlbumGrid(args);
   }

   final void downloadItems(ArrayList items) {
      // Builds two parallel arrays in which index i holds item i's owning album and its own id.
      // For example, items 11 and 12 from album 5 and item 21 from album 7 give albumIds [5,5,7]
      // and itemIds [11,12,21].
      long[] albumIds = new long[items.size()];
      long[] itemIds = new long[items.size()];

      for(int i = 0; i < items.size(); ++i) {
         albumIds[i] = ((ContentItem)items.get(i)).getOwner().albumId;
         itemIds[i] = ((ContentItem)items.get(i)).id;
      }

      Bundle args = new Bundle();
      args.putString("deviceId", this.device.serverId);
      args.putLongArray("albumIds", albumIds);
      args.putLongArray("itemIds", itemIds);
      args.putInt("mode", TransferType.Download.code);
      this.showAlbumGrid(args);
   }

   /**
    * Both download callbacks go through the same path, downloadItems.
    */
   public final void onDownloadItems(ArrayList items) {
      this.downloadItems(items);
   }

   public final void onDownloadItemsRequested(ArrayList items) {
      this.downloadItems(items);
   }

   @Override
   public final void onResult(ErrorCode code, List list, boolean flag) {
   }

   @Override
   public final void onItemsAdded(List items, List results) {
      // The first ProgressFragment found is passed to d().a().a(...) and the search stops there,
      // so a second one would not be reached.
      Iterator fragmentIterator = this.d().c().iterator();

      while(fragmentIterator.hasNext()) {
         u fragment = (u)fragmentIterator.next();
         if(fragment instanceof ProgressFragment) {
            ProgressFragment progress = (ProgressFragment)fragment;
            this.d().a().a(progress).b();
            break;
         }
      }

      // Null results are handled as a full reset: select mode is left, both pending lists are
      // dropped and needsRefresh is set. Non-null results with null or empty items change nothing
      // further.
      if(results == null) {
         this.clearSelection();
         this.needsRefresh = true;
         this.pendingItems = null;
         this.pendingAlbums = null;
      } else if(items != null && items.size() > 0) {
         // Chooses which single fragment's selection to trim; afterwards at most one of
         // albumFragment and itemFragment is non-null. A split fragment in select mode wins. It
         // defers to its master list if that list is selecting, else to its detail page's item
         // controller if that page is selecting, else to neither. Without it, the standalone list,
         // detail page and item list are tried in that order.
         AlbumSplitFragment rootFragment = this.findRootFragment();
         AlbumFragment albumFragment = this.findAlbumListFragment();
         ItemPageFragment pageFragment = this.findAlbumDetailFragment();
         ItemFragment itemFragment = this.findItemListFragment();
         if(rootFragment != null && rootFragment.mode == DetailMode.Select) {
            albumFragment = rootFragment.getMasterFragment();
            if(albumFragment != null && albumFragment.mode == MasterViewMode.Select) {
               itemFragment = null;
            } else {
               ItemPageFragment childPage = rootFragment.getDetailFragment();
               if(childPage != null && childPage.viewMode == AlbumMode.Select) {
                  itemFragment = childPage.getItemController();
                  albumFragment = null;
               } else {
                  itemFragment = null;
                  albumFragment = null;
               }
            }
         } else if(albumFragment != null && albumFragment.mode == MasterViewMode.Select) {
            itemFragment = null;
         } else if(pageFragment != null && pageFragment.viewMode == AlbumMode.Select) {
            itemFragment = pageFragment.getItemController();
            albumFragment = null;
         } else if(itemFragment != null && itemFragment.mode == ItemSelectionMode.Select) {
            albumFragment = null;
         } else {
            itemFragment = null;
            albumFragment = null;
         }

         // Each selected album whose items all appear in items is deselected at its index in the
         // session's album list. An album with no items counts as finished, because the inner loop
         // ends at once. The toolbar updates even when nothing was deselected.
         if(albumFragment != null && items != null && items.size() > 0) {
            ArrayList selectedAlbums = albumFragment.getSelectedAlbums();
            if(selectedAlbums != null && selectedAlbums.size() > 0) {
               ConnectSession session = albumFragment.getAlbumSet();
               if(session != null) {
                  Iterator albumIterator = selectedAlbums.iterator();

                  while(albumIterator.hasNext()) {
                     Album album = (Album)albumIterator.next();
                     Iterator itemIterator = album.getAllItems().iterator();

                     // an album counts as done once all of its items are in the list
                     boolean allIncluded;
                     while(true) {
                        if(itemIterator.hasNext()) {
                           if(items.contains((ContentItem)itemIterator.next())) {
                              continue;
                           }

                           allIncluded = false;
                           break;
                        }

                        allIncluded = true;
                        break;
                     }

                     if(allIncluded) {
                        int index = session.albums.indexOf(album);
                        albumFragment.getAlbumAdapter().setSelected(index, false);
                     }
                  }

                  albumFragment.updateToolbar();
               }
            }
         }

         // Deselects each selected item that was just transferred, locating its position through
         // the adapter as an IndexPath.
         if(itemFragment != null && items != null && items.size() > 0) {
            ArrayList selectedItems = itemFragment.getSelectedItems();
            if(selectedItems != null && selectedItems.size() > 0) {
               Iterator selectedIterator = selectedItems.iterator();

               while(selectedIterator.hasNext()) {
                  ContentItem item = (ContentItem)selectedIterator.next();
                  if(items.contains(item)) {
                     IndexPath path = itemFragment.getAdapter().findPosition(item);
                     itemFragment.getAdapter().setItemSelected(path, false);
                  }
               }

               itemFragment.updateToolbar();
            }
         }

         // Only one pending list is trimmed per call: items when any remain, otherwise albums. For
         // example, pending items [x,y,z] with items [y] leave [x,z]. The same list object is
         // changed in place and stored back.
         if(this.pendingItems != null && this.pendingItems.size() > 0) {
            List remaining = this.pendingItems;
            Iterator doneIterator = items.iterator();

            while(doneIterator.hasNext()) {
               ContentItem item = (ContentItem)doneIterator.next();
               if(remaining.contains(item)) {
                  remaining.remove(item);
               }
            }

            this.pendingItems = remaining;
         } else if(this.pendingAlbums != null && this.pendingAlbums.size() > 0) {
            // Album trimming also needs device to be non-null.
            List remaining = this.pendingAlbums;
            if(remaining != null && remaining.size() > 0 && this.device != null) {
               // Finished albums are collected first and removed in a second pass, so that
               // remaining is not modified while its iterator is open.
               ArrayList finished = new ArrayList();
               Iterator pendingIterator = remaining.iterator();

               while(pendingIterator.hasNext()) {
                  Album album = (Album)pendingIterator.next();
                  Iterator itemIterator = album.getAllItems().iterator();

                  boolean allIncluded;
                  while(true) {
                     if(itemIterator.hasNext()) {
                        if(items.contains((ContentItem)itemIterator.next())) {
                           continue;
                        }

                        allIncluded = false;
                        break;
                     }

                     allIncluded = true;
                     break;
                  }

                  if(allIncluded) {
                     finished.add(album);
                  }
               }

               Iterator finishedIterator = finished.iterator();

               while(finishedIterator.hasNext()) {
                  Album album = (Album)finishedIterator.next();
                  if(remaining.contains(album)) {
                     remaining.remove(album);
                  }
               }

               this.pendingAlbums = remaining;
            }
         }
      }

   }

   @Override
   public final void onItemsRemoved(List items, List results) {
   }

   @Override
   public final void onRefresh() {
   }

   /**
    * With a split fragment present, only the current album changes. Otherwise every album in the
    * session is flagged empty and the detail page is shown, but only when the session and its
    * album list exist.
    */
   public final void onAlbumSelected(Album album) {
      this.setCurrentAlbum(album);
      if(this.findRootFragment() == null) {
         ConnectSession session = this.device;
         if(session != null) {
            List albums = session.albums;
            if(albums != null) {
               Iterator iterator = albums.iterator();

               while(iterator.hasNext()) {
                  ((Album)iterator.next()).empty = true;
               }

               this.showAlbumDetail();
            }

         }
      }
   }

   @Override
   public final void onDismissed() {
      this.searchShown = false;
   }

   public final void clearPendingLists() {
      this.pendingAlbums = null;
      this.pendingItems = null;
   }

   public final void setCurrentAlbum(Album album) {
      // Root albums and the album already current are ignored. Null is accepted and clears the
      // choice.
      if((album == null || !album.isRoot()) && this.currentAlbum != album) {
         AlbumSplitFragment rootFragment = this.findRootFragment();
         // Clearing the album also takes the split fragment out of select mode.
         if(rootFragment != null && album == null && rootFragment.mode != DetailMode.Normal) {
            rootFragment.setMode(DetailMode.Normal);
         }

         this.currentAlbum = album;
         AlbumFragment albumFragment = this.findAlbumListFragment();
         if(albumFragment != null) {
            albumFragment.syncAdapterSelection();
         }

         ItemPageFragment pageFragment = this.findAlbumDetailFragment();
         if(pageFragment != null) {
            // The detail page is updated in place rather than rebuilt. It needs its activity,
            // session, view, pager and adapter all present, and stops silently at the first
            // missing one.
            AlbumActivity activity = (AlbumActivity)pageFragment.j();
            if(activity != null) {
               ConnectSession session = activity.device;
               if(session != null) {
                  View view = pageFragment.w();
                  if(view != null) {
                     ItemViewPager pager = (ItemViewPager)view.findViewById(R.id.pager);
                     if(pager != null) {
                        AlbumPagerAdapter adapter = pageFragment.getPagerAdapter();
                        if(adapter != null) {
                           Album shown = activity.currentAlbum;
                           // With no album, setAlbum(null) is applied only if the adapter still
                           // holds something, and the pager is hidden.
                           if(shown == null) {
                              if(adapter.album != null) {
                                 adapter.setAlbum((ConnectSession)null);
                                 adapter.d();
                              }

                              if(pager.getVisibility() != 4) {
                                 pager.setVisibility(View.INVISIBLE);
                              }

                              pageFragment.refreshView();
                           } else {
                              // An album missing from session.albums gives index -1 and leaves the
                              // page untouched. Otherwise the adapter is pointed at the session
                              // when it is not already, the index goes to the pager, the pager is
                              // shown and the items reload.
                              int index = session.albums.indexOf(shown);
                              if(index != -1) {
                                 shown.empty = true;
                                 if(adapter.album != session) {
                                    adapter.setAlbum(session);
                                    adapter.d();
                                 }

                                 pager.a(index, true);
                                 if(pager.getVisibility() != 0) {
                                    pager.setVisibility(View.VISIBLE);
                                 }

                                 ItemFragment itemFragment = pageFragment.getItemController();
                                 if(itemFragment != null) {
                                    itemFragment.loadAlbumItems();
                                    pageFragment.refreshView();
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // The split fragment refreshes after every accepted change.
         if(rootFragment != null) {
            rootFragment.refresh();
         }
      }

   }

   public final AlbumSplitFragment findRootFragment() {
      List fragments = this.d().c();
      if(fragments != null) {
         Iterator iterator = fragments.iterator();

         while(iterator.hasNext()) {
            u fragment = (u)iterator.next();
            if(fragment instanceof AlbumSplitFragment) {
               return (AlbumSplitFragment)fragment;
            }
         }
      }

      return null;
   }

   public final ItemPageFragment findAlbumDetailFragment() {
      ItemPageFragment found = null;
      List fragments = this.d().c();
      if(fragments != null) {
         Iterator iterator = fragments.iterator();

         while(iterator.hasNext()) {
            u fragment = (u)iterator.next();
            if(fragment instanceof ItemPageFragment) {
               found = (ItemPageFragment)fragment;
               return found;
            }
         }
      }

      return found;
   }

   /**
    * Returns the first non-null entry whose p() is false. Null entries are skipped, and null is
    * returned when nothing qualifies or the list itself is null.
    */
   public final u findVisibleFragment() {
      u fragment = null;
      boolean hidden = false;
      List fragments = this.d().c();
      if(fragments != null) {
         Iterator iterator = fragments.iterator();

         while(iterator.hasNext()) {
            fragment = (u)iterator.next();
            if(fragment != null) {
               hidden = fragment.p();
               if(!hidden) {
                  return fragment;
               }
            }
         }

         fragment = null;
      }

      return fragment;
   }

   public final boolean hasRootSelection() {
      AlbumSplitFragment rootFragment = this.findRootFragment();
      boolean found;
      if(rootFragment != null) {
         found = true;
      } else {
         found = false;
      }

      return found;
   }

   final void showDefaultScreen() {
      // Tablet landscape gets the split screen. Phones and tablet portrait get the album list.
      if(MediaUtils.isTablet(this) && this.getResources().getConfiguration().orientation == 2) {
         this.showItemListScreen();
      } else {
         this.showAlbumList();
      }
   }

   final void showAlbumDetail() {
      // Requires currentAlbum to be non-null, since its albumId goes into the arguments. A new
      // page is created when none exists or when the split fragment is present.
      if(this.findAlbumDetailFragment() == null || this.hasRootFragment()) {
         ItemPageFragment fragment = new ItemPageFragment();
         Bundle args = new Bundle();
         args.putLong("albumId", this.currentAlbum.albumId);
         fragment.e(args);
         au transaction = this.d().a();
         transaction.b(R.id.container, fragment);
         transaction.a();
      }

   }

   final void showItemList() {
      // Returns early when the shown item list already holds the root album. Otherwise a new one
      // is built with album id 0, the value onCreate checks for, stored as an int.
      ItemFragment current = this.findItemListFragment();
      if(current != null) {
         Album album = current.album;
         if(album != null && album.isRoot()) {
            return;
         }
      }

      ItemFragment fragment = new ItemFragment();
      Bundle args = new Bundle();
      args.putString("deviceId", this.device.serverId);
      args.putInt("albumId", 0);
      fragment.e(args);
      this.d().a().b(R.id.container, fragment).a();
   }

   public final void openCigTop() {
      // The request is dropped unless the application reports Foreground state.
      if(((App)this.getApplication()).appState == AppState.Foreground) {
         this.startActivityForResult(new Intent(this, CigTopActivity.class), 0);
      }

   }

   final void openImagePicker() {
      // External storage must be mounted; otherwise an alert is shown in place of the picker.
      if(!"mounted".equals(Environment.getExternalStorageState())) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage(this.getString(R.string.ms_NoPermissionPictureService));
         builder.setPositiveButton(this.getString(R.string.gl_OK), new EmptyDialogListener(this));
         builder.show();
      } else {
         Intent intent = new Intent(this, ImagePickerActivity.class);
         intent.putExtra("deviceId", this.device.serverId);
         this.startActivityForResult(intent, 0);
      }
   }

   final void openItemEditor(ContentItem item) {
      // Items without an owning album are ignored. Request code 1001 is shared with
      // openAlbumEditor, so onActivityResult treats both edit results alike.
      Album album = item.getOwner();
      if(album != null) {
         Intent intent = new Intent(this, EditActivity.class);
         intent.putExtra("deviceId", this.device.serverId);
         intent.putExtra("albumId", album.albumId);
         intent.putExtra("itemId", item.id);
         intent.putExtra("mode", EditTarget.Item.code);
         this.startActivityForResult(intent, 1001);
      }

   }

   final void openAlbumEditor(Album album) {
      Intent intent = new Intent(this, EditActivity.class);
      intent.putExtra("deviceId", this.device.serverId);
      intent.putExtra("albumId", album.albumId);
      intent.putExtra("mode", EditTarget.Album.code);
      this.startActivityForResult(intent, 1001);
   }

   final void showSearchDialog(Album album) {
      // Does nothing for albums without groups. Groups whose label is null are left out, so
      // dateStrings can be shorter than groups.
      List dates = album.groups;
      if(dates != null) {
         ArrayList<String> dateStrings = new ArrayList<>();

         for(DateGroup date : (List<DateGroup>)dates) {
            String text = date.getLabel(this);
            if(text != null) {
               dateStrings.add(text);
            }
         }

         SearchDialogFragment dialog = new SearchDialogFragment();
         Bundle args = new Bundle();
         args.putStringArrayList("dateStrings", dateStrings);
         dialog.e(args);
         dialog.a(this.d(), "search");
         this.searchShown = true;
      }
   }

   /**
    * Returns true when back was consumed. A standalone album list finishes the activity. A
    * standalone item list finishes it when showing the root album; otherwise it returns to the
    * album list with no current album. With a split fragment the activity finishes, but false is
    * returned.
    */
   final boolean handleBackNavigation() {
      AlbumFragment albumFragment = this.findAlbumListFragment();
      ItemFragment itemFragment = this.findItemListFragment();
      AlbumSplitFragment rootFragment = this.findRootFragment();
      boolean handled = true;
      if(albumFragment != null && rootFragment == null) {
         this.finish();
      } else if(itemFragment != null && rootFragment == null) {
         Album album = itemFragment.album;
         if(album != null && album.isRoot()) {
            this.finish();
         } else {
            this.currentAlbum = null;
            this.showAlbumList();
         }
      } else {
         if(rootFragment != null) {
            this.finish();
         }

         handled = false;
      }

      return handled;
   }

   /**
    * Leaves select mode on the first selecting fragment in the order split, album list, detail
    * page, item list. Only one is reset per call.
    */
   final void clearSelection() {
      AlbumSplitFragment rootFragment = this.findRootFragment();
      AlbumFragment albumFragment = this.findAlbumListFragment();
      ItemPageFragment pageFragment = this.findAlbumDetailFragment();
      ItemFragment itemFragment = this.findItemListFragment();
      if(rootFragment != null && rootFragment.mode == DetailMode.Select) {
         rootFragment.setMode(DetailMode.Normal);
      } else if(albumFragment != null && albumFragment.mode == MasterViewMode.Select) {
         albumFragment.setMode(MasterViewMode.Normal);
      } else if(pageFragment != null && pageFragment.viewMode == AlbumMode.Select) {
         pageFragment.setViewMode(AlbumMode.Normal);
      } else if(itemFragment != null && itemFragment.mode == ItemSelectionMode.Select) {
         itemFragment.setMode(ItemSelectionMode.Normal);
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A successful edit, request code 1001, drops the pending lists and leaves select mode.
      if(requestCode == 1001 && resultCode == Activity.RESULT_OK) {
         this.clearPendingLists();
         this.clearSelection();
      }

   }

   @Override
   public void onBackPressed() {
      List fragments = this.d().c();
      ProgressFragment progress = null;
      if(fragments != null) {
         Iterator iterator = fragments.iterator();

         while(iterator.hasNext()) {
            u fragment = (u)iterator.next();
            if(fragment instanceof ProgressFragment) {
               progress = (ProgressFragment)fragment;
               break;
            }
         }
      }

      // back is ignored while a transfer is in progress
      if(progress == null) {
         // Back first ends select mode on the visible fragment. Only when nothing is selecting
         // does navigation run, and super.onBackPressed is called only when handleBackNavigation
         // returns false.
         u visible = this.findVisibleFragment();
         boolean selecting = false;
         if(visible != null) {
            boolean inSelectMode;
            if(visible instanceof AlbumSplitFragment) {
               if(((AlbumSplitFragment)visible).mode.equals(DetailMode.Select)) {
                  inSelectMode = true;
               } else {
                  inSelectMode = false;
               }

               selecting = inSelectMode;
            } else if(visible instanceof AlbumFragment) {
               if(((AlbumFragment)visible).mode.equals(MasterViewMode.Select)) {
                  inSelectMode = true;
               } else {
                  inSelectMode = false;
               }

               selecting = inSelectMode;
            } else if(visible instanceof ItemPageFragment) {
               if(((ItemPageFragment)visible).viewMode.equals(AlbumMode.Select)) {
                  inSelectMode = true;
               } else {
                  inSelectMode = false;
               }

               selecting = inSelectMode;
            } else if(visible instanceof ItemFragment && ((ItemFragment)visible).mode.equals(ItemSelectionMode.Select)) {
               selecting = true;
            }
         }

         if(selecting) {
            this.clearSelection();
         } else if(!this.handleBackNavigation()) {
            super.onBackPressed();
            return;
         }
      }

   }

   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      // while paused the layout change is applied on resume
      if(this.resumed) {
         this.updateLayoutForOrientation(configuration);
      } else {
         this.configChangePending = true;
      }

      // The visible fragment's view is asked for a new layout on every change, whether or not the
      // activity is resumed.
      u visible = this.findVisibleFragment();
      if(visible != null) {
         View view = visible.w();
         if(view != null) {
            view.requestLayout();
         }
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_album);
      Intent intent = this.getIntent();
      String deviceId = intent.getStringExtra("deviceId");
      if(deviceId != null) {
         this.device = DeviceManager.getInstance().findDeviceByIdentifier(deviceId);
      }

      // Without a matching device the activity finishes, because later methods read
      // device.serverId. A missing albumId extra or any other value takes the default screen.
      if(this.device == null) {
         this.finish();
      } else if(intent.hasExtra("albumId") && intent.getIntExtra("albumId", -1) == 0) {
         // album id 0 opens the list of all items
         this.showItemList();
      } else {
         this.showDefaultScreen();
      }

   }

   @Override
   protected void onPause() {
      super.onPause();
      // From here on, configuration changes are deferred until onResume.
      this.resumed = false;
   }

   @Override
   public void onResume() {
      super.onResume();
      this.resumed = true;
      // A layout change deferred while paused is applied using the configuration current at
      // resume, and the flag is cleared.
      if(this.configChangePending) {
         this.updateLayoutForOrientation(this.getResources().getConfiguration());
         this.configChangePending = false;
      }

   }

   public final void resetToAlbumList() {
      // Clears the current album first. On tablets the orientation layout then runs again, so
      // portrait ends on the album list and landscape on the split screen, provided one of those
      // fragments exists. Phones go to the album list.
      this.setCurrentAlbum((Album)null);
      if(MediaUtils.isTablet(this)) {
         Configuration configuration = this.getResources().getConfiguration();
         this.updateLayoutForOrientation(configuration);
      } else {
         this.showDefaultScreen();
      }
   }
}
