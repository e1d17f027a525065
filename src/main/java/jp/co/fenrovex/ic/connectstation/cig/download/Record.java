package jp.co.fenrovex.ic.connectstation.cig.download;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cached album or content: its attributes keyed by XmlTag. A new record is ready to download.
 */
public class Record {
    final Map<XmlTag, String> attributes = new LinkedHashMap<XmlTag, String>();

    public Record(String uuid) {
        setAttribute(XmlTag.UUID, uuid);
        setAttribute(XmlTag.DOWNLOAD_STATUS, DownloadStatus.DONE.label);
    }

    public final String getAttribute(XmlTag tag) {
        return this.attributes.get(tag);
    }

    /**
     * A null value removes the attribute.
     */
    public final void setAttribute(XmlTag tag, String value) {
        if (value == null) {
            this.attributes.remove(tag);
        } else {
            this.attributes.put(tag, value);
        }
    }
}
