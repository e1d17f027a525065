/*
 * Holds the state of one connection to a station server and starts its requests; each request is
 * answered by a callback class that writes back into these package-private fields. Login runs
 * connect, LoginCallback, LoginDoneCallback and SessionTimerCallback, then requests the firmware
 * version, and a received session id starts a keep-alive timer. refreshAlbums and
 * loadNextAlbumPage page through the album list with AlbumListCallback. loadAlbums loads a batch
 * of albums and counts their results in onLoaded. While set, the flags loginPending,
 * loginInProgress, fetchingFirmware and loadingAlbums make a second call of their kind return
 * early.
 */
package jp.co.fenrovex.ic.connectstation;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public final class ConnectSession implements LoadListener {
    /**
     * AlbumListener objects that KeepAliveCallback tells about album changes on each keep-alive
     * response.
     */
    final ArrayList listeners = new ArrayList();
    String host = "";
    public String serverName = "";
    public String serverId = "";
    String firmwareVersion = null;
    public String sessionId = null;
    /**
     * -1 means the total is unknown. resetAlbums sets this value, and refreshAlbums then starts a
     * login.
     */
    long totalAlbums = -1L;
    final ArrayList albums = new ArrayList();
    Album rootAlbum = null;
    final ApiUrlBuilder urlBuilder = new ApiUrlBuilder();
    final StationJsonParser responseParser = new StationJsonParser();
    private Timer keepAliveTimer = null;
    boolean importComplete = false;
    boolean sessionValid = false;
    boolean loginPending = false;
    boolean loginInProgress = false;
    boolean fetchingFirmware = false;
    /**
     * Set while album pages are being fetched. AlbumListCallback and loadNextAlbumPage clear it
     * when paging stops.
     */
    boolean loadingAlbums = false;
    /**
     * Paging cursor: the last album of the previous page, or null before the first page.
     */
    Album lastAlbum = null;
    boolean noMoreAlbums = false;
    /**
     * Weak reference to the AlbumSetObserver from setCallback. It stays null until setCallback
     * runs, so refreshAlbums and loadNextAlbumPage need setCallback first.
     */
    WeakReference listener = null;
    int retryCount = 0;
    /**
     * Batch state for loadAlbums, updated by onLoaded.
     */
    private boolean allSucceeded = true;
    private int expectedCount = 0;
    private int completedCount = 0;
    private WeakReference completionCallback = new WeakReference(null);
    private int pageSize = 20;

    ConnectSession() {
    }

    private void cancelKeepAlive() {
        if (this.keepAliveTimer != null) {
            this.keepAliveTimer.cancel();
            this.keepAliveTimer = null;
        }

    }

    public final URL getServerUrl() {
        URL url = null;

        try {
            String address = this.host;
            if (address.endsWith(".")) {
                address = address.substring(0, address.length() - 1);
            }

            address = "http://" + address + "/";
            url = (new URI(address)).toURL();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return url;
    }

    public final Album findAlbum(long albumId) {
        Album album = null;
        // Id 0 stands for the root album. Other ids are searched linearly and give null when
        // absent.
        if (albumId != 0L) {

            for (Object value : this.albums) {
                Album tempAlbum = (Album) value;
                if (tempAlbum.albumId == albumId) {
                    album = tempAlbum;
                    break;
                }
            }
        } else {
            album = this.rootAlbum;
        }

        return album;
    }

    public final void setSessionValid(Boolean sessionValid) {
        // The argument is unboxed, so null throws NullPointerException.
        this.sessionValid = sessionValid;
    }

    public final void loadAlbums(List albums, DoneCallback listener) {
        // Resets the batch counters. With an empty list no album is started, so this call never
        // reaches the done callback.
        this.allSucceeded = true;
        this.expectedCount = albums.size();
        this.completedCount = 0;
        // The callback is held weakly, so the caller must keep its own reference or it may be
        // collected before onDone.
        this.completionCallback = new WeakReference(listener);
        Iterator iterator = albums.iterator();

        while (iterator.hasNext()) {
            Album album = (Album) iterator.next();
            // The session listens on each album so that every result arrives in onLoaded.
            album.addListener(this);
            album.startLoading();
        }

    }

    @Override
    public final void onItemsUpdated() {
    }

    @Override
    public final void onDetailsUpdated() {
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onLoaded(Album album, Boolean successed) {
        // A failure reported while the album is still busy is not counted, and the listener stays
        // attached to wait for a later result.
        if (successed || !album.busy) {

            if (!successed) {
                // A single failure makes the whole batch count as failed.
                this.allSucceeded = successed;
            }

            ++this.completedCount;
            // With three albums, the callback fires on the third counted result, provided it has
            // not been collected.
            if (this.completedCount >= this.expectedCount && this.completionCallback.get() != null) {
                DoneCallback callback = (DoneCallback) this.completionCallback.get();
                Boolean.valueOf(this.allSucceeded);
                callback.onDone();
            }

            // Detaching after counting keeps a later result from the same album out of this
            // batch's count.
            album.removeListener(this);
        }

    }

    public final void login(SessionLoginCallback callback) {
        // The callbacks clear loginInProgress on their failure paths; nothing clears it here.
        if (!this.loginInProgress) {
            this.loginInProgress = true;
            this.connect(new LoginDoneCallback(this, callback));
        }

    }

    public final void addListener(AlbumListener listener) {
        this.listeners.add(listener);
    }

    public final void connect(IntegerCallback callback) {
        // LoginCallback clears loginPending as soon as any response arrives.
        if (!this.loginPending) {
            this.loginPending = true;
            URL loginUrl = this.urlBuilder.getLoginUrl();
            HttpRequestQueue.getInstance().enqueue(loginUrl, "GET", new LoginCallback(this, callback));
        }

    }

    public final void logout(BooleanCallback callback) {
        // With no session id there is nothing to end, so false is reported at once without a
        // request.
        if (this.sessionId == null) {
            callback.onResult(Boolean.valueOf(false));
        } else {
            URL url = this.urlBuilder.getLogoutUrl();
            // The keep-alive is stopped before the request, and LogoutCallback restarts it if the
            // logout fails.
            this.cancelKeepAlive();
            HttpRequestQueue.getInstance().enqueue(url, "GET", new LogoutCallback(this, callback));
        }
    }

    public final void setCallback(AlbumSetObserver callback) {
        this.listener = new WeakReference(callback);
    }

    /**
     * While fetchingFirmware is set, further calls report false at once. The request goes to the
     * album count URL through AlbumNumberResponseHandler.
     */
    public final void fetchFirmwareVersion(LoadResultCallback callback) {
        if (this.fetchingFirmware) {
            callback.onResult(Boolean.valueOf(false));
        } else {
            this.fetchingFirmware = true;
            URL countUrl = this.urlBuilder.getAlbumCountUrl();
            HttpRequestQueue.getInstance().enqueue(countUrl, "GET", new AlbumNumberResponseHandler(this, callback));
        }
    }

    public final boolean isNewerVersion(String otherVersion) {
        // versionA is the argument and versionB is this session's firmware, which must be set
        // before the call. Parts compare numerically, and the first differing part decides:
        // firmware "1.10" against "1.9" gives true because 10 > 9. When all compared parts are
        // equal, the result is true unless the argument has more parts, so "1.2" against "1.2"
        // gives true and against "1.2.1" gives false. A non-numeric part makes Integer.parseInt
        // throw.
        String[] versionA = otherVersion.split("\\.");
        String[] versionB = this.firmwareVersion.split("\\.");
        if (versionB.length != 0) {
            boolean isALonger = versionA.length > versionB.length;
            // 短い方の桁数まで比較する
            int length = isALonger ? versionB.length : versionA.length;

            for (int i = 0; i < length; ++i) {
                int a = Integer.parseInt(versionA[i]);
                int b = Integer.parseInt(versionB[i]);
                if (b > a) {
                    return true;
                }

                if (b < a) {
                    return false;
                }
            }

            return !isALonger;
        }

        return false;
    }

    final boolean checkForeground(SessionLoginCallback callback, Integer res) {

        boolean check;
        // In the background, the new session is logged out with its result ignored, and the login
        // is reported as failed with the server code. True means the login may continue.
        if (App.instance.appState == AppState.Background) {
            this.logout(new IgnoreBooleanCallback(this));
            this.loginInProgress = false;
            callback.onConnectResult(Boolean.valueOf(false), res);
            check = false;
        } else {
            check = true;
        }

        return check;
    }

    public final void startKeepAlive() {
        this.cancelKeepAlive();
        // A daemon timer, so it does not keep the process alive. The first tick runs at once, then
        // one every 4000 ms.
        this.keepAliveTimer = new Timer(true);
        this.keepAliveTimer.schedule(new KeepAliveTask(this), 0L, 4000L);
    }

    public final void removeListener(AlbumListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    public final void refreshAlbums() {
        // A refresh during paging only tells the observer it is done and leaves the running load
        // alone.
        if (this.loadingAlbums) {
            if (this.listener.get() != null) {
                AlbumSetObserver l = (AlbumSetObserver) this.listener.get();
                Boolean.valueOf(false);
                l.onLoadDone();
            }
        } else {
            this.loadingAlbums = true;
            // With the total unknown, a login is started, and paging below begins without waiting
            // for it.
            if (this.totalAlbums == -1L) {
                SessionResetCallback res = new SessionResetCallback(this);
                this.login(res);
            }

            this.noMoreAlbums = false;
            this.rootAlbum = null;
            // The clearing of the album list is bracketed by onLoadStart and onLoadEnd, like an
            // appended page.
            if (this.listener.get() != null) {
                ((AlbumSetObserver) this.listener.get()).onLoadStart();
            }

            this.albums.clear();
            this.lastAlbum = null;
            if (this.listener.get() != null) {
                ((AlbumSetObserver) this.listener.get()).onLoadEnd();
            }

            this.retryCount = 0;
            this.loadNextAlbumPage();
        }
    }

    final void loadNextAlbumPage() {
        long lastAlbumId;
        String lastAlbumOwner;
        // Paging stops when noMoreAlbums is set or when the list holds totalAlbums entries. Either
        // stop clears loadingAlbums and calls onLoadDone. While totalAlbums is -1, the size never
        // matches.
        if (this.noMoreAlbums) {
            this.loadingAlbums = false;
            if (this.listener.get() != null) {
                AlbumSetObserver l = (AlbumSetObserver) this.listener.get();
                Boolean.valueOf(false);
                l.onLoadDone();
            }
        } else if (this.albums.size() == this.totalAlbums) {
            this.loadingAlbums = false;
            if (this.listener.get() != null) {
                AlbumSetObserver l = (AlbumSetObserver) this.listener.get();
                Boolean.valueOf(true);
                l.onLoadDone();
            }
        } else {
            // The first page uses id 0 and owner "0" as its cursor; later pages continue after
            // lastAlbum.
            lastAlbumId = 0L;
            lastAlbumOwner = "0";
            if (this.lastAlbum != null) {
                lastAlbumId = this.lastAlbum.albumId;
                lastAlbumOwner = this.lastAlbum.owner;
            }

            URL url = this.urlBuilder.getAlbumThumbnailListUrl(lastAlbumId, lastAlbumOwner, this.totalAlbums);
            HttpRequestQueue queue = HttpRequestQueue.getInstance();
            AlbumListCallback callback = new AlbumListCallback(this);
            queue.enqueue(url, "GET", callback);
        }
    }

    public final void resetAlbums() {
        // -1 marks the total as unknown, so the next refreshAlbums logs in again first.
        this.totalAlbums = -1L;
        this.albums.clear();
        this.rootAlbum = null;
    }
}
