/*
 * Handles each page of the album thumbnail list and drives the paging loop together with
 * ConnectSession.loadNextAlbumPage. A good page is appended to the session's albums and then
 * triggers the next request, so pages keep chaining until loadNextAlbumPage finds the list
 * finished. A missing response is retried through the shared session.retryCount. An unparseable
 * body, or one without an "albums" list, ends loading. Every stop clears session.loadingAlbums and
 * calls the observer's onLoadDone, so refreshAlbums can start a new load.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class AlbumListCallback implements ResponseCallback {
    final ConnectSession session;

    AlbumListCallback(ConnectSession session) {
        this.session = session;
    }

    @Override
    public final void onResponse(String data) {
        if (data == null) {
            StringBuilder message = new StringBuilder("Failed to send get album thumbnail list request, mRetryCount ");
            message.append(this.session.retryCount);
            // The post-increment compares the old count, so counts 0, 1 and 2 retry and the fourth
            // failure in a row stops. A good page or refreshAlbums resets the count to 0.
            if (this.session.retryCount++ < 3) {
                this.session.loadNextAlbumPage();
            } else {
                this.session.loadingAlbums = false;
                if (this.session.listener.get() != null) {
                    AlbumSetObserver observer = (AlbumSetObserver) this.session.listener.get();
                    Boolean.valueOf(false);
                    observer.onLoadDone();
                }
            }
        } else {
            Object output = StationJsonParser.parseAlbumThumbnails(data);
            if (output == null) {
                this.session.loadingAlbums = false;
                if (this.session.listener.get() != null) {
                    AlbumSetObserver observer = (AlbumSetObserver) this.session.listener.get();
                    Boolean.valueOf(false);
                    observer.onLoadDone();
                }
            } else {
                List albumList = (List) ((Map) output).get("albums");
                if (albumList == null) {
                    this.session.loadingAlbums = false;
                    if (this.session.listener.get() != null) {
                        AlbumSetObserver observer = (AlbumSetObserver) this.session.listener.get();
                        Boolean.valueOf(false);
                        observer.onLoadDone();
                    }
                } else {
                    if (this.session.listener.get() != null) {
                        ((AlbumSetObserver) this.session.listener.get()).onLoadStart();
                    }

                    // Albums are appended between onLoadStart and onLoadEnd, so the observer sees
                    // the list change inside that bracket.
                    this.session.albums.addAll(albumList);
                    Iterator iterator = albumList.iterator();

                    while (iterator.hasNext()) {
                        Album album = (Album) iterator.next();
                        // Each album gets the session as its context and listener, which routes
                        // the album's load results to ConnectSession.onLoaded.
                        album.setContext(this.session);
                        album.addListener(this.session);
                    }

                    if (this.session.listener.get() != null) {
                        ((AlbumSetObserver) this.session.listener.get()).onLoadEnd();
                    }

                    // The last album of the page becomes the cursor (id and owner) for the next
                    // request. An empty page leaves the previous cursor in place.
                    if (albumList.size() > 0) {
                        int size = albumList.size();
                        this.session.lastAlbum = (Album) albumList.get(size - 1);
                    }

                    // The retry count is reset only after a good page, so the three retries apply
                    // to consecutive failures.
                    this.session.retryCount = 0;
                    this.session.loadNextAlbumPage();
                }
            }
        }

    }
}
