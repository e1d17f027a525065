/*
 * Builds the album manifest that goes with a set of content items in an upload. The constructor
 * stamps an album id from the account alias and the current time, gives every item an upload name
 * based on that id, and records a display title. getXml drops excluded items and passes the rest
 * to buildXml, which assembles the XML by chaining string-returning helpers. Each helper takes the
 * text so far and returns it extended, so every result must be assigned back for the output to
 * grow.
 */
package jp.co.fenrovex.ic.connectstation.cig.album.upload;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.download.DownloadManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.XmlTag;
import org.json.JSONObject;
import jp.co.fenrovex.ic.connectstation.util.AppInfo;

public final class AlbumUpload {

    /**
     * Account alias, an underscore and a 14-digit yyyyMMddHHmmss stamp; it is also the manifest
     * file's base name and the stem of every item's upload name.
     */
    public final String albumId;

    List entries;

    private final String title;

    ReuseFlag reuse;
    String uploadName;
    boolean started;
    final boolean ready;

    public AlbumUpload(final List entries) {
        this.entries = entries;
        this.started = false;
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        this.albumId = ShareManager.getInstance().account.aliasId + "_" + sdf.format(calendar.getTime());
        final SimpleDateFormat title_sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        this.title = title_sdf.format(calendar.getTime());
        // Each item's upload name becomes albumId plus "." plus its own extension, so all files of
        // one album share a stem and differ only by extension.
        for (final ContentItem item : (List<ContentItem>) entries) {
            item.setUploadName(this.albumId);
        }
        this.reuse = ReuseFlag.NO;
        this.ready = true;
    }

    /**
     * Appends each entry as name="value" after a leading space; HashMap iteration decides the
     * attribute order, and values go in exactly as given.
     */
    private static String appendAttributes(final HashMap<XmlTag, String> attrs, String sb) {
        for (final Map.Entry<XmlTag, String> entry : attrs.entrySet()) {
            sb = sb + " " + entry.getKey().xmlName + "=\"" + entry.getValue() + "\"";
        }
        return sb;
    }

    /**
     * Emits the root element carrying the account alias, then an album-info element with a JSON
     * title and a zero total duration, then a content list with one element per entry (size, hash
     * as uuid, JSON file name), then device info with OS and app version. Album info is closed
     * before the content list opens, so the two are siblings under the root.
     */
    private String buildXml(final List entries) {
        final HashMap<XmlTag, String> attrs = new HashMap<XmlTag, String>();
        attrs.put(XmlTag.SRC_CMST, ShareManager.getInstance().account.aliasId);

        String sb = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        sb = openTag(XmlTag.CMST_ALBUM, attrs, false, sb);

        final HashMap<XmlTag, String> attrs2 = new HashMap<XmlTag, String>();
        attrs2.put(XmlTag.UUID, this.albumId);
        sb = openTag(XmlTag.ALBUM_INFO, attrs2, false, sb);

        final HashMap<XmlTag, String> attrs3 = new HashMap<XmlTag, String>();
        // The title is wrapped in quotes here because appendJsonObject writes values raw.
        attrs3.put(XmlTag.META_TITLE, "\"" + this.title + "\"");
        attrs3.put(XmlTag.TOTAL_DURATION, "0");
        sb = appendJsonObject(attrs3, sb);
        sb = closeTag(XmlTag.ALBUM_INFO, sb);

        final HashMap<XmlTag, String> attrs4 = new HashMap<XmlTag, String>();
        sb = openTag(XmlTag.CONTENT_LIST, attrs4, false, sb);
        for (final ContentItem item : (List<ContentItem>) entries) {
            item.setUploadName(this.albumId);
            final String hashValue = item.hash;
            final String size = Long.toString(item.size);
            final HashMap<XmlTag, String> attrs5 = new HashMap<XmlTag, String>();
            attrs5.put(XmlTag.SIZE, size);
            attrs5.put(XmlTag.UUID, hashValue);
            sb = openTag(XmlTag.CONTENT_FILE, attrs5, false, sb);
            final HashMap<XmlTag, String> attrs6 = new HashMap<XmlTag, String>();
            // JSONObject.quote adds the quotes and JSON escapes to the file name, and the result
            // then passes through DownloadManager.escape before it enters the element text.
            attrs6.put(XmlTag.META_TITLE, DownloadManager.escape(JSONObject.quote(item.fileName)));
            sb = appendJsonObject(attrs6, sb);
            sb = closeTag(XmlTag.CONTENT_FILE, sb);
        }
        sb = closeTag(XmlTag.CONTENT_LIST, sb);

        final String model = android.os.Build.DEVICE;
        final String version = android.os.Build.VERSION.RELEASE;
        final String _version = AppInfo.getInstance().version;
        final HashMap<XmlTag, String> attrs8 = new HashMap<XmlTag, String>();
        attrs8.put(XmlTag.TYPE_CONTENT, "Mobile");
        sb = openTag(XmlTag.DEVICE_INFO, attrs8, false, sb);
        final HashMap<XmlTag, String> attrs9 = new HashMap<XmlTag, String>();
        attrs9.put(XmlTag.MOBAILE_MODEL, model);
        attrs9.put(XmlTag.OS_TYPE, "Android");
        attrs9.put(XmlTag.OS_VERSION, version);
        sb = openTag(XmlTag.MOBILE_INFO, attrs9, false, sb);
        final HashMap<XmlTag, String> attrs10 = new HashMap<XmlTag, String>();
        attrs10.put(XmlTag.APP_NAME, "ConnectStationMobile");
        attrs10.put(XmlTag.APP_VERSION, _version);
        // APP_INFO is written self-closed, so only MOBILE_INFO, DEVICE_INFO and the root still
        // need closing tags, innermost first.
        sb = openTag(XmlTag.APP_INFO, attrs10, true, sb);
        sb = closeTag(XmlTag.MOBILE_INFO, sb);
        sb = closeTag(XmlTag.DEVICE_INFO, sb);
        sb = closeTag(XmlTag.CMST_ALBUM, sb);
        return sb;
    }

    private static String closeTag(final XmlTag xmlTag, final String sb) {
        return sb + "</" + xmlTag.xmlName + ">";
    }

    private static String openTag(final XmlTag xmlTag, final HashMap<XmlTag, String> attrs, final boolean closed, String sb) {
        sb = sb + "<" + xmlTag.xmlName;
        if (attrs.size() != 0) {
            sb = appendAttributes(attrs, sb);
        }
        if (closed) {
            sb = sb + "/>";
        }
        else {
            sb = sb + ">";
        }
        return sb;
    }

    /**
     * Writes {"name":value,...} and then replaces the trailing comma with the closing brace.
     * Callers here always pass at least one entry; with an empty map the substring would cut off
     * the opening brace instead.
     */
    private static String appendJsonObject(final HashMap<XmlTag, String> attrs, String sb) {
        sb += "{";
        for (final Map.Entry<XmlTag, String> entry : attrs.entrySet()) {
            sb = sb + "\"" + entry.getKey().xmlName + "\":" + entry.getValue() + ",";
        }
        sb = sb.substring(0, sb.length() - 1) + "}";
        return sb;
    }

    public final String getFileName() {
        return this.albumId + ".xml";
    }

    /**
     * The excluded flag is checked on every call, so items excluded after construction are left
     * out of the next manifest.
     */
    public final String getXml() {
        final List entries = new ArrayList();
        for (final ContentItem item : (List<ContentItem>) this.entries) {
            if (!item.excluded) {
                entries.add(item);
            }
        }
        return this.buildXml(entries);
    }
}
