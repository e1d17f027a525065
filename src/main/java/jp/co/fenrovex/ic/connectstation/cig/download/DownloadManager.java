/*
 * Loads the receive cache from CigDownload.dat at construction and writes it back in save, holding
 * albums by uuid and the partner URL index in between. The constructor reads the whole file as
 * UTF-8 and hands it to DownloadInfoParser, while save builds the same XML shape by hand through
 * appendRecord and escape. Changes such as removeAlbumsByAlias only touch the maps, so the file
 * reflects them after the next save.
 */
package jp.co.fenrovex.ic.connectstation.cig.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.co.fenrovex.ic.connectstation.cig.CigPreferences;

/**
 * The receive cache: albums shared with this account (uuid to Album) and the contents-list URL of
 * each partner (index), kept in CigDownload.dat in the app's files folder.
 */
public final class DownloadManager {
    private static final String FILE_NAME = "CigDownload.dat";

    public static Thread thread = null;

    public DownloadCallback session = null;
    public final Map<String, Album> albums = new HashMap<String, Album>();
    public final DownloadListBuilder index = new DownloadListBuilder();
    /** True while a list sync runs. */
    public boolean dirty = false;
    public boolean running = false;

    public DownloadManager() {
        // Without a files folder path, or without the file, the manager starts with empty maps.
        String dir = CigPreferences.getFilesDirPath();
        if (dir == null) {
            return;
        }
        File file = new File(dir, FILE_NAME);
        if (!file.exists()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            try {
                for (int n = in.read(chunk); n != -1; n = in.read(chunk)) {
                    buffer.write(chunk, 0, n);
                }
            } finally {
                in.close();
            }
            // Parsed albums and index entries are merged into the still-empty maps; an IOException
            // while reading leaves them empty.
            DownloadInfoParser parser = new DownloadInfoParser(buffer.toString("UTF-8"));
            this.albums.putAll(parser.albums);
            this.index.urlMap.putAll(parser.downloadList.urlMap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void removeAlbumsByAlias(String alias) {
        // Loops over a copy of the keys so albums can be removed during the loop; with
        // Objects.equals a null alias removes albums that have no T_ALIAS_ID.
        for (String uuid : new ArrayList<String>(this.albums.keySet())) {
            if (Objects.equals(alias, this.albums.get(uuid).getAttribute(XmlTag.T_ALIAS_ID))) {
                this.albums.remove(uuid);
            }
        }
    }

    /**
     * Writes the cache in the form DownloadInfoParser reads: no whitespace between elements,
     * locations and URLs URL-encoded.
     */
    public final synchronized void save() {
        // Synchronized, so concurrent save calls on one manager run one after another instead of
        // interleaving.
        String dir = CigPreferences.getFilesDirPath();
        if (dir == null) {
            return;
        }
        StringBuilder xml = new StringBuilder();
        xml.append(XmlTag.ROOT.openTag()).append(XmlTag.ALBUM_LIST.openTag());
        for (Album album : new ArrayList<Album>(this.albums.values())) {
            appendRecord(xml, XmlTag.ALBUM, album, true);
        }
        xml.append(XmlTag.ALBUM_LIST.closeTag());
        xml.append(this.index.toXml());
        xml.append(XmlTag.ROOT.closeTag());
        try {
            // FileOutputStream without append replaces the previous file contents completely.
            OutputStream out = new FileOutputStream(new File(dir, FILE_NAME));
            try {
                out.write(xml.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the record as an element named by tag, with its uuid as an XML attribute and every
     * other non-null attribute as a child element in insertion order. Album contents follow inside
     * a contents element, each written with isAlbum false, so nesting stops at one level.
     */
    private static void appendRecord(StringBuilder xml, XmlTag tag, Record record, boolean isAlbum) {
        xml.append("<").append(tag.tagName).append(" ").append(XmlTag.UUID.tagName).append("=\"")
                .append(escape(record.getAttribute(XmlTag.UUID))).append("\">");
        for (Map.Entry<XmlTag, String> attribute : new ArrayList<Map.Entry<XmlTag, String>>(record.attributes.entrySet())) {
            if (attribute.getKey() == XmlTag.UUID || attribute.getValue() == null) {
                continue;
            }
            String value = attribute.getValue();
            if (attribute.getKey() == XmlTag.LOCATION) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the attribute is left out instead of being written
                    // unencoded.
                    continue;
                }
            }
            xml.append(attribute.getKey().openTag()).append(escape(value)).append(attribute.getKey().closeTag());
        }
        if (isAlbum) {
            xml.append(XmlTag.CONTENTS.openTag());
            for (Record content : new ArrayList<Record>(((Album) record).contents)) {
                appendRecord(xml, XmlTag.CONTENT, content, false);
            }
            xml.append(XmlTag.CONTENTS.closeTag());
        }
        xml.append(tag.closeTag());
    }

    public static String escape(String text) {
        // Replaces & first so the entities added by later steps are not escaped again: a<b&c gives
        // a&lt;b&amp;c, whereas doing & last would turn &lt; into &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
