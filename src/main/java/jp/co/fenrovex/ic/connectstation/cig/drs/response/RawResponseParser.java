/*
 * Turns a server response XML string into a ParseResult by walking pull-parser events and keeping
 * its progress in instance fields. Start tags set currentTag and parseState and copy first
 * attributes; text is routed by parseState to the current param, value, album error fields, a new
 * TaggedValue or the current ContentRecord; closing tags move each finished param, value, content
 * record and album into its list. The lists are fields that are never cleared, so a second parse
 * on one instance appends to the lists the first one returned.
 */
package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 서버 응답 데이터 파서 2
 */
public final class RawResponseParser {
    // Properties
    private String resultCode = "";
    /**
     * Taken from the first attribute of the RESPONSE tag, whatever its name.
     */
    private String responseVersion = "";
    /**
     * AlbumEntry objects, each added only when an ERR tag closes.
     */
    private ArrayList albums = new ArrayList();
    /**
     * TaggedValue pairs collected from text while parseState is DATA.
     */
    private ArrayList tagValues = new ArrayList();
    /**
     * Album in progress: params and values attach to it when they close, and text sets its error
     * code and message, until ERR closes.
     */
    private AlbumEntry currentAlbum = new AlbumEntry();
    private ParamEntry currentParam = new ParamEntry();
    private ValueEntry currentValue = new ValueEntry();
    private ArrayList contentFiles = new ArrayList();
    private ContentRecord currentContent = new ContentRecord();
    /**
     * Name of the last recognised tag opened inside DATA; cleared after its first text event, so
     * later text is stored with an empty name.
     */
    private String currentTagName = "";
    /**
     * Section that text events belong to; set by RESULT, DATA and CONTENT start tags and never
     * reset by closing tags, so it lasts until another of those tags opens.
     */
    private ParseState parseState = ParseState.NONE;

    /**
     * Last tag opened, or null after any closing tag, which makes text after a close skip the
     * RESULT and CONTENT cases.
     */
    private XmlTag currentTag = null;

    /**
     * 생성자
     */
    public RawResponseParser() {
        // properties
        this.responseVersion = "";
        this.resultCode = "";
        this.currentTag = null;
        this.parseState = ParseState.NONE;
    }

    /**
     * Events parsing method.
     * @param xpp Xml parser
     */
    private void parseEvents(XmlPullParser xpp) {
        try {
            int cnst_event = xpp.getEventType();

            while (cnst_event != XmlPullParser.END_DOCUMENT) {
                // START_DOCUMENT moves parseState from NONE to START; neither state has a text
                // case, so text before RESULT, DATA or CONTENT is ignored.
                if (cnst_event == XmlPullParser.START_DOCUMENT) {
                    // Start document
                    this.parseState = ParseState.START;

                }
                else if (cnst_event == XmlPullParser.START_TAG) {
                    // A TAG
                    this.currentTag = XmlTag.fromXmlName(xpp.getName());

                    // Tag match
                    if (this.currentTag != null) {
                        // A null tag from fromXmlName skips this switch, so its name never reaches
                        // currentTagName.
                        switch (this.currentTag) {
                            case RESPONSE:
                                if (xpp.getAttributeCount() != 0) {
                                    // getAttributeValue(0) reads the first attribute by position,
                                    // not by name; PARAM and VALUE below do the same.
                                    this.responseVersion = xpp.getAttributeValue(0);
                                }
                                break;

                            case RESULT:
                                this.parseState = ParseState.RESULT;
                                break;

                            case PARAM:
                                if (xpp.getAttributeCount() != 0) {
                                    this.currentParam.attributeValue = xpp.getAttributeValue(0);
                                }
                                break;

                            case VALUE:
                                if (xpp.getAttributeCount() != 0) {
                                    this.currentValue.attributeValue = xpp.getAttributeValue(0);
                                }
                                break;

                            case DATA:
                                this.parseState = ParseState.DATA;
                                break;

                            case CONTENT:
                                this.parseState = ParseState.CONTENT;
                                break;

                            default:
                                // Any other tag
                                if (this.parseState == ParseState.DATA) {
                                    // Only tags that XmlTag recognises reach this default, and
                                    // only in DATA state; the name pairs with the next text event.
                                    this.currentTagName = xpp.getName();
                                }
                                break;
                        }
                    }

                }
                else if (cnst_event == XmlPullParser.END_TAG) {
                    // Closing tag
                    XmlTag stopTag = XmlTag.fromXmlName(xpp.getName());

                    if (stopTag != null) {
                        switch (stopTag) {
                        // PARAM, VALUE and ERR closes all work on currentAlbum, so params and
                        // values read before an ERR close belong to the album that ERR stores.
                        case PARAM:
                            // Store current param and create new
                            this.currentAlbum.params.add(this.currentParam);
                            // A fresh entry keeps the stored one from being changed by later text
                            // or attributes.
                            this.currentParam = new ParamEntry();
                            break;

                        case VALUE:
                            // Store current value and create new
                            this.currentAlbum.values.add(this.currentValue);
                            this.currentValue = new ValueEntry();
                            break;

                        case CONTENT:
                            // Store current content and create new
                            this.contentFiles.add(this.currentContent);
                            this.currentContent = new ContentRecord();
                            break;

                        case ERR:
                            // Store current album and create new
                            this.albums.add(this.currentAlbum);
                            // An album whose ERR tag never closes is not added to albums.
                            this.currentAlbum = new AlbumEntry();
                            break;
                        }
                    }
                    // Reset tag
                    this.currentTag = null;

                }
                else if (cnst_event == XmlPullParser.TEXT) {
                    // Text
                    String txt = xpp.getText();

                    if (txt != null) {
                        switch (this.parseState) {
                            // Plain assignment: the last text event for a tag wins, unlike the
                            // CONTENT fields below, which append.
                            case RESULT:
                                // Switch by current tag
                                if (this.currentTag == null) break;
                                switch (this.currentTag) {
                                case PARAM:
                                    this.currentParam.text = txt;
                                    break;

                                case VALUE:
                                    this.currentValue.text = txt;
                                    break;

                                case RESULT_CD:
                                    this.resultCode = txt;
                                    break;

                                case ERR_CD:
                                    this.currentAlbum.errorCode = txt;
                                    break;

                                case ERR_MSG:
                                    this.currentAlbum.errorMessage = txt;
                                    break;
                                }
                                break;

                            case DATA:
                                // Save value, set name to prevent repeat
                                this.tagValues.add(new TaggedValue(this.currentTagName, txt));
                                this.currentTagName = "";
                                break;

                            case CONTENT:
                                // Switch by current tag
                                if (this.currentTag == null) break;
                                switch (this.currentTag) {
                                    case REQUEST_ID:
                                        // += joins every text event seen while this tag is
                                        // current, so text split across events is rebuilt in
                                        // order.
                                        this.currentContent.requestId += txt;
                                        break;

                                    case REQ_DETAIL_ID:
                                        this.currentContent.reqDetailId += txt;
                                        break;

                                    case TYPE_CONTENT:
                                        this.currentContent.typeContent += txt;
                                        break;

                                    case CLASS_CONTENT:
                                        this.currentContent.classContent += txt;
                                        break;

                                    case C_UUID:
                                        this.currentContent.cUuid += txt;
                                        break;

                                    case LOCATION:
                                        this.currentContent.location += txt;
                                        break;

                                    case FILE_NAME:
                                        this.currentContent.fileName += txt;
                                        break;

                                    case SIZE:
                                        this.currentContent.size += txt;
                                        break;

                                    case PN:
                                        this.currentContent.pn += txt;
                                        break;
                                }
                                break;
                        }
                    }

                }
                // An exception from next() ends parsing; parse still returns the lists as filled
                // so far.
                cnst_event = xpp.next();

            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Initial parsing.
     * @param xmlString XML message
     * @returns ParseResult
     */
    public final ParseResult parse(String xmlString) {

        // Init xml pull parser
        XmlPullParser xppar2 = Xml.newPullParser();

        try {
            xppar2.setInput(new StringReader(xmlString));

        } catch (XmlPullParserException e) {
            // A setInput failure is only printed; parseEvents still runs on this parser.
            e.printStackTrace();

        }

        // Parse events
        parseEvents(xppar2);

        // Return result
        return new ParseResult(
                this.responseVersion,
                this.albums,
                this.tagValues,
                this.contentFiles
        );

    }

}
