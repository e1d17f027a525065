/*
 * Collects uuid-to-URL pairs and writes them as a DownloadList element with one Url child per
 * pair, carrying the uuid attribute and a UTF-8 URL-encoded body. DownloadInfoParser reads that
 * form back and decodes it.
 */
package jp.co.fenrovex.ic.connectstation.cig.download;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DownloadListBuilder {

    final public Map<String, String> urlMap = new HashMap<String, String>();

    /**
     * Element order follows HashMap iteration, so it is unspecified. For example {"k":"a b"} gives
     * <DownloadList><Url uuid="k">a+b</Url></DownloadList>.
     */
    final String toXml() {
        String xmlString = XmlTag.DOWNLOAD_LIST.openTag();
        for (Iterator itor = this.urlMap.entrySet().iterator(); itor.hasNext();) {
            Map.Entry entry = (Map.Entry)itor.next();
            try {
                final String encoded = 
                    URLEncoder.encode((String)entry.getValue(), "UTF-8");
                xmlString += "<"+ XmlTag.URL.tagName 
                    +" "+ XmlTag.UUID.tagName +"=\""+ (String)entry.getKey() +"\">"
                    + encoded
                    + XmlTag.URL.closeTag();
            } catch (UnsupportedEncodingException e) {
                // ignore
            }
        }
        xmlString += XmlTag.DOWNLOAD_LIST.closeTag();
        return xmlString;
    }

    /**
     * Adding an existing key replaces its previous URL.
     */
    public final void add(String key, String downloadUrl) {
        this.urlMap.put(key, downloadUrl);
    }

}
