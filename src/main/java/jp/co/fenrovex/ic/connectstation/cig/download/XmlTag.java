/*
 * Each constant maps one element or attribute name of the download-info XML, and the same
 * constants serve as attribute keys on Album and Record objects.
 */
package jp.co.fenrovex.ic.connectstation.cig.download;

public enum XmlTag {
    ROOT("CigDownloadInfo"),
    ALBUM_LIST("AlbumList"),
    ALBUM("Album"),
    UUID("uuid"),
    TYPE("Type"),
    FILE_NAME("FileName"),
    CONTENT_FILE_NAME("ContentFileName"),
    FILE_TYPE("FileType"),
    LOCATION("Location"),
    PAIR_NUMBER("Pn"), 
    REQUEST_ID("RequestId"),
    REQUEST_DETAIL_ID("RequestDetailId"),
    SIZE("Size"), 
    R_ALIAS_ID("RAliasId"), 
    CREATE_DATE("CreateDate"), 
    SRC_CMST("SrcCmst"), 
    T_ALIAS_ID("TAliasId"), 
    CONTENTS("Contents"), 
    CONTENT("Content"),
    DOWNLOAD_LIST("DownloadList"),
    URL("Url"),
    DOWNLOAD_STATUS("DownloadStatus"),
    TEMP_PATH("TempPath"),
    MOBILE_FLAG("MobileFlag"),
    ;

    /**
     * Linear, case-sensitive match on tagName: "Album" gives ALBUM, while "album", an unknown name
     * or null gives null.
     */
    public static XmlTag fromTagName(String tagName) {
        XmlTag retval = null;
        for (XmlTag tag: values()) {
            if (tag.tagName.equals(tagName)) {
                retval = tag;
                break;
            }
        }
        return retval;
    }

    XmlTag(final String tagName) {
        this.tagName = tagName;
    }

    final String tagName;

    /**
     * Builds a bare tag with no attributes, e.g. URL.openTag() is "<Url>"; toXml writes Url start
     * tags by hand because they need a uuid attribute.
     */
    public final String openTag() {
        return "<"+ this.tagName +">";
    }

    public final String closeTag() {
        return "</"+ this.tagName +">";
    }

}
