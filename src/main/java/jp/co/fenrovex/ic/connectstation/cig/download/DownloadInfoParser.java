/*
 * Reads a download-info XML string with an XmlPullParser in one pass inside the constructor,
 * filling albums with Album objects keyed by uuid and downloadList with uuid-to-URL pairs. Three
 * flags record whether the cursor is inside AlbumList, Contents or DownloadList, and currentAlbum
 * and currentContent hold the element being built. Each text node goes to the open Record if there
 * is one, else to the open Album, else to the download list when it is the text of a Url element.
 * A parse error is printed and stops the loop, keeping whatever had already been collected.
 */
package jp.co.fenrovex.ic.connectstation.cig.download;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class DownloadInfoParser {

    /**
     * Finished albums keyed by their UUID attribute; a later Album with the same uuid replaces the
     * earlier one.
     */
    Map albums = new HashMap();

    /**
     * Filled from Url elements inside DownloadList, keyed by the Url uuid attribute, with the
     * decoded URL text as value.
     */
    final DownloadListBuilder downloadList = new DownloadListBuilder();

    /**
     * Cleared after end tags, so text after a closing tag is dropped. An unknown element sets it
     * to null, and its text is dropped.
     */
    private XmlTag currentTag;

    /**
     * Set between DownloadList start and end tags; Url text outside it is ignored.
     */
    private boolean inDownloadList = false;

    private boolean inAlbumList = false;

    private boolean inContents = false;

    /**
     * Non-null only while inside an Album that had a uuid as its first attribute and lay within
     * AlbumList.
     */
    private Album currentAlbum = null;

    private Record currentContent = null;

    /**
     * uuid of the open Url element; stays null when the Url lacks one or lies outside
     * DownloadList, and then its text is dropped.
     */
    private String currentUrl;

    /**
     * All parsing happens here, so both collections are complete when the constructor returns; a
     * setInput failure is printed and leaves them empty.
     */
    DownloadInfoParser(String xmlString) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xmlString));
            this.parse(parser);
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
        }
    }

    private void parse(final XmlPullParser parser) {
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    // タグ開始
                    this.currentTag = XmlTag.fromTagName(parser.getName());
                    // Unknown start tags are skipped, and because currentTag is now null their
                    // text is dropped too.
                    if (this.currentTag == null) {
                        continue;
                    }
                    switch (this.currentTag) {
                    case ROOT:
                        break;
                    case ALBUM_LIST:
                        inAlbumList = true;
                        break;
                    case ALBUM:
                        // Clearing both before the checks means an Album outside AlbumList or
                        // without a uuid leaves nothing open, so its text and its Content children
                        // are discarded.
                        this.currentAlbum = null;
                        this.currentContent = null;
                        if (!inAlbumList) {
                            break;
                        }
                        // Only the first attribute is inspected: <Album uuid="a"> creates
                        // Album("a"), but an Album whose uuid is its second attribute creates
                        // nothing.
                        if (parser.getAttributeCount() > 0) {
                            String name = parser.getAttributeName(0);
                            String value = parser.getAttributeValue(0);
                            if (XmlTag.UUID.tagName.equals(name) && (value != null)) {
                                this.currentAlbum = new Album(value);
                            }
                        }
                        break;
                    case TYPE:
                        break;
                    case FILE_NAME:
                        break;
                    case CONTENT_FILE_NAME:
                        break;
                    case FILE_TYPE:
                        break;
                    case LOCATION:
                        break;
                    case PAIR_NUMBER:
                        break;
                    case REQUEST_ID:
                        break;
                    case REQUEST_DETAIL_ID:
                        break;
                    case SIZE:
                        break;
                    case R_ALIAS_ID:
                        break;
                    case CREATE_DATE:
                        break;
                    case SRC_CMST:
                        break;
                    case T_ALIAS_ID:
                        break;
                    case CONTENTS:
                        this.inContents = true;
                        break;
                    case CONTENT:
                        // A Content becomes a Record only when it is inside AlbumList, inside
                        // Contents and under a valid open Album; otherwise its text goes to the
                        // enclosing album or is dropped.
                        this.currentContent = null;
                        if (!inAlbumList) {
                            break;
                        }
                        if (this.currentAlbum == null) {
                            break;
                        }
                        if (!inContents) {
                            break;
                        }
                        if (parser.getAttributeCount() > 0) {
                            String name = parser.getAttributeName(0);
                            String value = parser.getAttributeValue(0);
                            if (XmlTag.UUID.tagName.equals(name) && (value != null)) {
                                this.currentContent = new Record(value);
                            }
                        }
                        break;
                    case DOWNLOAD_LIST:
                        this.inDownloadList = true;
                        break;
                    case URL:
                        // Reset per Url, so a Url without a uuid cannot reuse the previous
                        // element's key.
                        this.currentUrl = null;
                        if (!inDownloadList) {
                            break;
                        }
                        if (parser.getAttributeCount() > 0) {
                            String name = parser.getAttributeName(0);
                            String value = parser.getAttributeValue(0);
                            if (XmlTag.UUID.tagName.equals(name) && (value != null)) {
                                this.currentUrl = value;
                            }
                        }
                        break;
                    case UUID:
                        break;
                    case DOWNLOAD_STATUS:
                        break;
                    case TEMP_PATH:
                        break;
                    case MOBILE_FLAG:
                        break;
                    default:
                        break;
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    // タグ終了
                    this.currentTag = XmlTag.fromTagName(parser.getName());
                    if (this.currentTag == null) {
                        continue;
                    }
                    switch (this.currentTag) {
                    case ROOT:
                        break;
                    case ALBUM_LIST:
                        // Leaving AlbumList discards any album or content that was never closed.
                        inAlbumList = false;
                        this.currentAlbum = null;
                        this.currentContent = null;
                        break;
                    case ALBUM:
                        if (this.currentAlbum != null) {
                            // An album is stored only on its end tag, so one cut off by a parse
                            // error is lost.
                            this.albums.put(this.currentAlbum.getAttribute(XmlTag.UUID), 
                                    this.currentAlbum);
                            this.currentAlbum = null;
                        }
                        break;
                    case TYPE:
                        break;
                    case FILE_NAME:
                        break;
                    case CONTENT_FILE_NAME:
                        break;
                    case FILE_TYPE:
                        break;
                    case LOCATION:
                        break;
                    case PAIR_NUMBER:
                        break;
                    case REQUEST_ID:
                        break;
                    case REQUEST_DETAIL_ID:
                        break;
                    case SIZE:
                        break;
                    case R_ALIAS_ID:
                        break;
                    case CREATE_DATE:
                        break;
                    case SRC_CMST:
                        break;
                    case T_ALIAS_ID:
                        break;
                    case CONTENTS:
                        // An unclosed Content is discarded when Contents ends, so it is never
                        // added to its album.
                        this.inContents = false;
                        this.currentContent = null;
                        break;
                    case CONTENT:
                        if (this.currentContent != null) {
                            if (currentAlbum != null) {
                                // A content is attached to its album only on its own end tag.
                                this.currentAlbum.addContent(this.currentContent);
                            }
                            this.currentContent = null;
                        }
                        break;
                    case DOWNLOAD_LIST:
                        inDownloadList = false;
                        this.currentAlbum = null;
                        this.currentContent = null;
                        break;
                    case URL:
                        break;
                    case UUID:
                        break;
                    case DOWNLOAD_STATUS:
                        break;
                    case TEMP_PATH:
                        break;
                    case MOBILE_FLAG:
                        break;
                    default:
                        break;
                    }
                    this.currentTag = null;
                } else if (type == XmlPullParser.TEXT) {
                    // テキストノード
                    String text = parser.getText();
                    if (text != null) {
                        // Location and Url text is URL-decoded as UTF-8, e.g. "a%20b+c" becomes "a
                        // b c", undoing DownloadListBuilder.toXml encoding.
                        if ((XmlTag.LOCATION == this.currentTag) 
                                || (XmlTag.URL == this.currentTag)) {
                            try {
                                text = URLDecoder.decode(text, "UTF-8");
                            } catch (UnsupportedEncodingException ex) {
                                // If decoding throws, the whole text node is skipped rather than
                                // stored undecoded.
                                continue;
                            }
                        }
                        if (this.currentTag != null) {
                            // Priority is innermost first, so a Location inside a Content sets the
                            // Record's attribute, not the Album's.
                            if (this.currentContent != null) {
                                this.currentContent.setAttribute(this.currentTag, text);
                            } else if (this.currentAlbum != null) {
                                this.currentAlbum.setAttribute(this.currentTag, text);
                            } else if (inDownloadList && XmlTag.URL == this.currentTag
                                    && this.currentUrl != null){
                                // A repeated Url uuid overwrites the earlier URL in the builder.
                                downloadList.add(this.currentUrl, text);
                            }
                        }
                    }
                }
            }

        } catch (XmlPullParserException ex) {
            // Stopping here keeps albums already closed; the open album and content are lost.
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
