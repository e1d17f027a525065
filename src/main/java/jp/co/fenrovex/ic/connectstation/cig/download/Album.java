package jp.co.fenrovex.ic.connectstation.cig.download;

import java.util.ArrayList;
import java.util.List;

/**
 * A shared album with its contents and the counts and sizes shown in the receive list.
 */
public final class Album extends Record {
    public final List<Record> contents = new ArrayList<Record>();
    public int imageCount = 0;
    public int tiffPngCount = 0;
    public int videoCount = 0;
    public long jpegSize = 0;
    public long totalSize = 0;
    /** Size shown on the list row: what receiving the album fetches, its JPEGs. */
    public long dataSize = 0;

    public Album(String uuid) {
        super(uuid);
    }

    public final void addContent(Record content) {
        this.contents.add(content);
        String type = content.getAttribute(XmlTag.FILE_TYPE);
        long size = 0;
        try {
            size = Long.parseLong(content.getAttribute(XmlTag.SIZE));
        } catch (NumberFormatException e) {
            size = 0;
        }
        this.totalSize += size;
        if ("image/jpeg".equals(type)) {
            this.imageCount++;
            this.jpegSize += size;
            this.dataSize += size;
        } else if (type != null && type.startsWith("video/")) {
            this.videoCount++;
        } else {
            this.tiffPngCount++;
        }
    }
}
