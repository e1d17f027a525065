/*
 * Holds one item of a remote album and builds its server URLs through the owning Album's
 * ConnectSession. An item reaches its album only through a weak reference, so once the album is
 * gone every network method reports failure at once. checkExists fills in missing details by
 * fetching item info, which ItemInfoResponseHandler copies back into this object. fetchDetail and
 * loadThumbnail hand their work to the shared request queue and transfer manager with callbacks.
 * Video detection reads either the item's own MIME type or its resource list, as useMime selects.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ContentItem {

    /**
     * Weak, so an item never keeps its Album alive; getOwner then returns null.
     */
    private WeakReference ownerRef = null;
    public long id = 0;
    private String title = "";
    public String url = null;
    List resources = null;
    public String type = "";
    public DualLabel thumbnail = null;
    String dateText = null;
    private Date date = null;
    String baseUrl = null;
    String thumbnailPath = null;
    Orientation status = Orientation.Normal;
    String uriPath = null;
    boolean loading = false;
    String mimeType = "";
    boolean useMime = false;

    /**
     * A trailing "./" is cut, so "photos/./" becomes "photos/", and the path is then appended to
     * the session's server URL after a slash. A null path, a missing session or server URL, or a
     * URI syntax error all give null.
     */
    public final URL resolveUrl(String path) {
        URL result = null;
        if (path == null) return result;
        if (path.endsWith("./")) {
            path = path.substring(0, path.length() - 2);
        }
        ConnectSession context = getBaseUrl();
        if (context != null) {
            URL base = context.getServerUrl();
            if (base != null) {
                try {
                    URI url = new URI(base.toString() + "/" + path);
                    result = url.toURL();
                } catch (Exception exception) {
                    exception.printStackTrace();

                }
            }
        }
        return result;
    }

    public final Album getOwner() {
        return ownerRef == null ? null : (Album) ownerRef.get();
    }

    public final void setOwner(Album obj) {
        ownerRef = new WeakReference(obj);
    }

    /**
     * Needs baseUrl, a live owner album and its session; if any is missing, the callback gets null
     * and no request is sent.
     */
    public final void fetchDetail(final PlaybackResultCallback listener) {
        if (baseUrl == null) {
            listener.onIntegerResult(null);
            return;
    }

        Album owner = getOwner();
        ConnectSession sess = getBaseUrl();
        if (owner == null || sess == null) {
            listener.onIntegerResult(null);
            return;
        }
        URL url = sess.urlBuilder.getItemPlaybackUrl(owner.albumId, id, baseUrl);
        HttpRequestQueue.getInstance().enqueue(url, "GET", new PlaybackResponseCallback(this, listener));
    }

    public final void loadThumbnail(final ContentThumbnailCallback listener) {
        // Only one thumbnail load runs at a time, so a second call while loading is set gets null
        // at once. Here the flag is cleared only when there is no URL.
        if (loading) {
            Boolean.valueOf(false);
            listener.onBitmapLoaded(null);
            return;
        }
        loading = true;
        URL thumbUrl = getThumbnailUrl();
        if (thumbUrl == null) {
            loading = false;
            Boolean.valueOf(false);
            listener.onBitmapLoaded(null);
            return;
        }
        AssetTransferManager.getInstance().queueDownload(thumbUrl, status, new BitmapLoadHandler(this, listener));
    }

    /**
     * An id of 0 or no baseUrl answers false. An item that already has resources answers true with
     * no request; otherwise the item is fetched by id and ItemInfoResponseHandler fills it in.
     */
    public final void checkExists(final ItemExistsCallback listener) {
        if (id != 0 && baseUrl != null) {
            if (hasResources()) {
                listener.onBooleanResult(true);
            } else {
                ConnectSession sess = getBaseUrl();
                if (sess == null) {
                    listener.onBooleanResult(false);
                    return;
                }
                URL url = sess.urlBuilder.getItemByIdUrl(id, baseUrl);
                HttpRequestQueue.getInstance().enqueue(url, "GET", new ItemInfoResponseHandler(this, listener));
            }
        } else {
            listener.onBooleanResult(false);
        }
    }

    /**
     * Returns the first resource whose mimeType is exactly "image/jpeg"; the match is
     * case-sensitive.
     */
    public final FileInfo findJpeg() {
        if (resources != null) {
            for (Object res : resources) {
                FileInfo asset = (FileInfo)res;
                if (asset.mimeType.equals("image/jpeg")){
                    return asset;
                }
            }
        }
        return null;
    }

    public final URL getJpegUrl() {
        URL url = null;
        FileInfo jpeg = findJpeg();
        if (jpeg != null) {
            url = resolveUrl(jpeg.path);
        }
        return url;
    }

    public final boolean hasVideo() {
        boolean hasresult = false;
        if (resources != null) {
            for (Object rsc : resources) {
                FileInfo asset = (FileInfo)rsc;
                if (asset.mimeType.equals("video/mp4") || asset.mimeType.equals("video/quicktime") || asset.mimeType.equals("video/vnd.dlna.mpeg-tts")) {
                    return true;
                }
            }
        }
        return hasresult;
    }

    /**
     * useMime chooses between the item's own mimeType and a scan of its resources; both paths
     * accept the same three video types.
     */
    public final boolean isVideo() {
        if (useMime) {
            return mimeType.equals("video/mp4") || mimeType.equals("video/quicktime") || mimeType.equals("video/vnd.dlna.mpeg-tts");
        }
        return hasVideo();
    }

    /**
     * Parses dateText once with the pattern year.month.day hour:minute seconds and caches the
     * result in date, so later changes to dateText are not seen. Missing or unparsable text gives
     * the epoch, Date(0).
     */
    public final Date getDate() {
        if (date != null || dateText == null) {
            if (date != null) return date;
            date = new Date(0);
            return date;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm ss", Locale.getDefault());
            try {
            date = df.parse(dateText);
        } catch (ParseException pe) {
        }
        if (date == null) {
            date = new Date(0);
        }
        return date;
    }
   
    /**
     * Returns the owning album's ConnectSession, or null when the album has been collected.
     */
    public final ConnectSession getBaseUrl() {
        Album owner = getOwner();
        if (owner == null) return null;
        return owner.getContext();
    }

    public final URL getThumbnailUrl() {
        return resolveUrl(thumbnailPath);
    }

    /**
     * Reads only the transfer manager's cache for the thumbnail URL and orientation status; it
     * never starts a download.
     */
    public final Bitmap getThumbnail() {
        URL url = getThumbnailUrl();
        return url != null ? AssetTransferManager.getInstance().getCachedBitmap(url, status) : null;
    }

    public final boolean hasResources() {
        return resources != null;
    }
}
