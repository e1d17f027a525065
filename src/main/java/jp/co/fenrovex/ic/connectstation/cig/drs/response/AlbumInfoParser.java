/*
 * Parses an album XML string during construction with a pull parser, so each document needs a new
 * instance and the public fields hold its result. Start tags set currentTag and copy attributes
 * into sourceCmst, albumUuid, the current ContentFile or the shared SystemInfo; text under
 * album-info and content-file tags is read as JSON for its meta title. Closing a content file that
 * has a title appends it to contentFiles. Parse and JSON errors are printed, and fields keep
 * whatever was read before them.
 */
package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AlbumInfoParser {
	/****************************************************
	* Constructor
	****************************************************/
	/**
	 * Constructor
	 * 
	 * @param xmlString response string from server to be parsed
	 */
	public AlbumInfoParser(String xmlString) {
		XmlPullParser xppar2 = Xml.newPullParser();
		
	    try {
			xppar2.setInput(new StringReader(xmlString));
			
	    } catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// Field initializers run before this body, so the lists and helper objects already exist
		// here; a setInput failure above is only printed and parsing is still attempted.
		parseEvents(xppar2);

	}

	/****************************************************
	* Properties
	****************************************************/
	public String sourceCmst = "";
	public String albumUuid = "";
	private String albumTitle = "";
	private String extraText = "";
	public List contentFiles = new ArrayList();
	public SystemInfo systemInfo = new SystemInfo(this);

	/**
	 * Last tag opened; closing tags never reset it, so end-tag and text handling see whichever tag
	 * started most recently.
	 */
	XmlTag currentTag = XmlTag.DEFAULT;
	ContentFile currentFile = new ContentFile(this);
	
	/****************************************************
	* Private methods
	****************************************************/
	/**
	 * Parses the album XML and stores the content files and the system info
	 * in the instance members contentFiles and systemInfo.
	 *
	 * @param xppar	the parser with its input set.
	 */
	private void parseEvents(XmlPullParser xppar) {
		try {
			// START_DOCUMENT (= 0)
			int cnst_event = xppar.getEventType();
			// END_DOCUMENT (= 1)
			while (cnst_event != 1) {
				if (cnst_event == 0) {
					// do nothing yet
					
				} else if (cnst_event == 2) {
					// START_TAG (= 2)
					currentTag = XmlTag.fromXmlName(xppar.getName());
					
					switch (currentTag) {
					case CMST_ALBUM:
						// With no break, a CMST_ALBUM tag also runs the ALBUM_INFO step, so a UUID
						// attribute on it sets albumUuid.
						if (xppar.getAttributeValue(null, XmlTag.SRC_CMST.xmlName) != null) {
							sourceCmst = xppar.getAttributeValue(null, XmlTag.SRC_CMST.xmlName);
						}
						
					case ALBUM_INFO:
						if(xppar.getAttributeValue(null, XmlTag.UUID.xmlName) != null ) {
							albumUuid = xppar.getAttributeValue(null, XmlTag.UUID.xmlName);
						}
						break;
						
					// With no break, CONTENT_FILE falls through the DEVICE_INFO, MOBILE_INFO and
					// APP_INFO steps, so matching attributes on a content-file tag also update
					// systemInfo.
					case CONTENT_FILE:
						if(xppar.getAttributeValue(null, XmlTag.SIZE.xmlName) != null ) {
							currentFile.size = xppar.getAttributeValue(null, XmlTag.SIZE.xmlName);
						}
						if(xppar.getAttributeValue(null, XmlTag.UUID.xmlName) != null ) {
							currentFile.uuid = xppar.getAttributeValue(null, XmlTag.UUID.xmlName);
						}
						
					case DEVICE_INFO:
						if(xppar.getAttributeValue(null, XmlTag.TYPE_CONTENT.xmlName) != null ) {
							systemInfo.deviceType = xppar.getAttributeValue(null, XmlTag.TYPE_CONTENT.xmlName);
						}
						
					case MOBILE_INFO:
						if(xppar.getAttributeValue(null, XmlTag.MOBAILE_MODEL.xmlName) != null ) {
							systemInfo.mobileModel = xppar.getAttributeValue(null, XmlTag.MOBAILE_MODEL.xmlName);
						}
						if(xppar.getAttributeValue(null, XmlTag.OS_TYPE.xmlName) != null ) {
							systemInfo.osType = xppar.getAttributeValue(null, XmlTag.OS_TYPE.xmlName);
						}
						if(xppar.getAttributeValue(null, XmlTag.OS_VERSION.xmlName) != null ) {
							systemInfo.osVersion = xppar.getAttributeValue(null, XmlTag.OS_VERSION.xmlName);
						}
						
					case APP_INFO:
						if(xppar.getAttributeValue(null, XmlTag.APP_NAME.xmlName) != null ) {
							systemInfo.appName = xppar.getAttributeValue(null, XmlTag.APP_NAME.xmlName);
						}
						if(xppar.getAttributeValue(null, XmlTag.APP_VERSION.xmlName) != null ) {
							systemInfo.appVersion = xppar.getAttributeValue(null, XmlTag.APP_VERSION.xmlName);
						}
						
					default:
						break;
					}
					
				}else if (cnst_event == 3) {
					// END_TAG (= 3)
					switch (currentTag) {
					case CONTENT_FILE:
						// Avoid duplicate	
						if (currentFile.title.equals("") == false) {
							// Because currentTag stays CONTENT_FILE after this, later closing tags
							// find the fresh file's empty title and add nothing; a file whose text
							// gave no title is never added.
							contentFiles.add(currentFile);	
							currentFile = new ContentFile(this);
						}
						break;
						
					default:
						break;
					}
					
				} else if (cnst_event == 4) {
					// TEXT (= 4)
					// the text is a JSON object holding the meta title
					switch(currentTag) {
					case ALBUM_INFO:
						try {
							String jsonXml_ai = xppar.getText();
							// A JSONException, from non-JSON text or a missing meta-title key, is
							// printed and leaves albumTitle unchanged.
							JSONObject obj_xml = new JSONObject(jsonXml_ai);
							
							albumTitle = obj_xml.getString(XmlTag.META_TITLE.xmlName);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
						
					case CONTENT_FILE:					
						try {
							String jsonXml_cf = xppar.getText();
							JSONObject obj_xml = new JSONObject(jsonXml_cf);
							
							currentFile.title = obj_xml.getString(XmlTag.META_TITLE.xmlName);
							
						} catch (JSONException e) {
							e.printStackTrace();
						} 						
						
					default:
						break;
					}
				}
				// An exception from next() ends the loop; contentFiles and systemInfo keep what
				// was parsed until then.
				cnst_event = xppar.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
			
		}

	}

}
