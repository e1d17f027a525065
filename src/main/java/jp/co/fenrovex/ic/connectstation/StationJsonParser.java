/*
 * Turns JSON response strings into loosely typed HashMaps whose keys mirror the JSON field names.
 * Every public parser first passes the text through parseValidJson and then reads the integer
 * "res". Only a res of 1000 or 3002 leads to reading payload fields; any other code yields a map
 * holding just "res". The result is null when the text is null, unparseable or lacks "res", or
 * when extraction throws. Lists of entries are built all-or-nothing: the first entry missing a
 * required field leaves the whole list as null. All methods are static and share no state.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON解析クラス
 */
public final class StationJsonParser {
	
	/**
	 * Collects the "albmId" of each array element, in array order, as boxed Long values, keeping
	 * duplicates. A null array gives an empty list rather than null, so the sync map holds a list
	 * under each of its three list keys.
	 */
	private static ArrayList parseAlbumIdList(JSONArray albIdLst) {
		ArrayList ret = new ArrayList();
		
		if (albIdLst != null) {
			for (int idx = 0; idx < albIdLst.length(); idx++) {
				JSONObject albumIdNode = albIdLst.optJSONObject(idx);
				
				// optLong falls back to 0 when albmId is absent or not numeric, so such an entry
				// shows up as 0 instead of being skipped.
				long albumId = albumIdNode.optLong("albmId");
				
				ret.add(albumId);
			}
		}
		
		return ret;
	}
	
	/**
	 * Example:
	 * {"res":1000,"imptStat":2,"imptDone":1,"addalbmLst":[{"albmId":5}],"modalbmLst":[],"delalbmLst":[]}
	 * gives res=1000, addalbmLst=[5], modalbmLst=[], delalbmLst=[], imptDone=1, imptStat=2.
	 * Integer codes are stored as Integer and counters as Long.
	 */
	public static Map parseAlbumSyncResult(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			
			// Only these two codes mark a payload worth reading; the same pair gates every parser
			// that extracts fields.
			if ((resCode == 1000) || (resCode == 3002)) {
				long syncStatus = obj.optLong("imptStat");
				
				// getJSONArray throws JSONException when the key is absent or not an array. The
				// catch below then leaves the result null rather than returning a partial map.
				JSONArray addLst = obj.getJSONArray("addalbmLst");
				if (addLst == null) {
					new StringBuilder("Can't find 'addalbmLst' in JSON").append(obj.toString());
				}
				JSONArray modLst = obj.getJSONArray("modalbmLst");
				if (modLst == null) {
					new StringBuilder("Can't find 'modalbmLst' in JSON").append(obj.toString());
				}
				JSONArray delLst = obj.getJSONArray("delalbmLst");
				if (delLst == null) {
					new StringBuilder("Can't find 'delalbmLst' in JSON").append(obj.toString());
				}
				
				// optLong stores 0 for an absent imptDone, and likewise for imptStat above.
				long syncIdx = obj.optLong("imptDone");
				
				// albumIdのリストが格納される
				tmp.put("res", resCode);
				tmp.put("addalbmLst", parseAlbumIdList(addLst));
				tmp.put("modalbmLst", parseAlbumIdList(modLst));
				tmp.put("delalbmLst", parseAlbumIdList(delLst));
				tmp.put("imptDone", syncIdx);
				tmp.put("imptStat", syncStatus);
			} else {
				tmp.put("res", resCode);
			}
			
			// The map is published only after it is completely filled, so any exception thrown
			// earlier leaves the method returning null.
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Returns "res", plus "fwver" as a String on success. Non-string JSON values are converted to
	 * their text.
	 */
	public static Map parseFirmwareVersion(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			
			if ((resCode == 1000) || (resCode == 3002)) {
				// optString returns an empty string for an absent key, so callers see "" rather
				// than a missing entry.
				String firmVer = obj.optString("fwver");
				if (firmVer == null) {
					new StringBuilder("Can't find 'fwver' in JSON,").append(obj.toString());
				}
				
				tmp.put("res", resCode);
				tmp.put("fwver", firmVer);
			} else {
				tmp.put("res", resCode);
			}
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Returns "res", plus "sessId" as a String on success. An absent sessId is stored as the empty
	 * string that optString supplies.
	 */
	public static Map parseSessionId(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			
			if ((resCode == 1000) || (resCode == 3002)) {
				String sessId = obj.optString("sessId");
				if (sessId == null) {
					new StringBuilder("Can't find 'sessId' in JSON,").append(obj.toString());
				}
				
				tmp.put("res", resCode);
				tmp.put("sessId", sessId);
			} else {
				tmp.put("res", resCode);
			}
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Reads only the result code: the map holds "res" whatever its value, and null comes back only
	 * when parseValidJson rejects the text.
	 */
	public static Map parseResult(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			tmp.put("res", resCode);
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * On success, builds one ContentItem from the nested "objInfo" object, including its file list
	 * and thumbnail pair, and stores it under "item". "item" is null when objInfo has no itemId.
	 */
	public static Map parseItemInfo(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			
			if ((resCode == 1000) || (resCode == 3002)) {
				// getJSONObject throws when objInfo is absent or not an object, which makes the
				// whole result null.
				JSONObject objInfo = obj.getJSONObject("objInfo");
				if (objInfo == null) {
					new StringBuilder("Can't find 'objInfo' in JSON,").append(obj.toString());
				}
				
				// optLong gives 0 when itemId is absent. The later isNull check on itemId, not
				// this value, decides whether an item is built.
				long itemId = objInfo.optLong("itemId");
				if (objInfo.isNull("itemId")) {
					new StringBuilder("Can't find 'itemId' in 'objInfo',").append(objInfo);
				}
				
				String date = objInfo.optString("date");
				if (date == null) {
					new StringBuilder("Can't find 'date' in 'objInfo',").append(objInfo);
				}
				
				String duration = objInfo.optString("duration");
				if (duration == null) {
					new StringBuilder("Can't find 'duration' in 'objInfo',").append(objInfo);
				}
				
				String comment = objInfo.optString("comment");
				if (comment == null) {
					new StringBuilder("Can't find 'comment' in 'objInfo',").append(objInfo);
				}
				
				objInfo.optLong("status");
				if (objInfo.isNull("status")) {
					new StringBuilder("Can't find 'status' in 'objInfo',").append(objInfo);
				}
				
				// Both fileInfo and thmbInfo are fetched with throwing getters, so a response
				// lacking either one yields a null result rather than an item without files or
				// thumbnail.
				JSONArray jsonFileInfoArray = objInfo.getJSONArray("fileInfo");
				if (jsonFileInfoArray == null) {
					new StringBuilder("Can't find 'fileInfo' in 'objInfo',").append(objInfo);
				}
				
				JSONObject jsonThmbInfo = objInfo.getJSONObject("thmbInfo");
				if (jsonThmbInfo == null) {
					new StringBuilder("Can't find 'thmbInfo' in 'objInfo',").append(objInfo);
				}
				
				ArrayList<FileInfo> fileInfoArray = null;
				
				// An empty fileInfo array produces an empty list, not null.
				if (jsonFileInfoArray != null) {
					fileInfoArray = new ArrayList<FileInfo>(0);
					
					boolean parseRes = true;
					
					for (int idx = 0; idx < jsonFileInfoArray.length(); idx++) {
						FileInfo fileInfo = null;
						
						// getJSONObject throws when an element is not an object, which also
						// discards the whole result.
						JSONObject jsonFileInfo = jsonFileInfoArray.getJSONObject(idx);
						
						// fil path
						String filePath = jsonFileInfo.optString("fpath");
						if (filePath == null) {
							new StringBuilder("Can't find 'fpath' in 'fileInfo',").append(objInfo);
							parseRes = false;
							break;
						}
						
						String fileName = jsonFileInfo.optString("fname");
						if (fileName == null) {
							new StringBuilder("Can't find 'fname' in 'fileInfo',").append(objInfo);
							parseRes = false;
							break;
						}
						String mimeType = jsonFileInfo.optString("type");
						if (mimeType == null) {
							new StringBuilder("Can't find 'type' in 'fileInfo',").append(objInfo);
							parseRes = false;
							break;
						}
						String dataSize = jsonFileInfo.optString("size");
						if (dataSize == null) {
							new StringBuilder("Can't find 'size' in 'fileInfo',").append(objInfo);
							parseRes = false;
							break;
						}
						// isNull is true both for an absent key and for an explicit JSON null.
						// Orientation, height and width must all be real values, or the loop stops
						// at that entry.
						int orientation = jsonFileInfo.optInt("orientation");
						if (jsonFileInfo.isNull("orientation")) {
							new StringBuilder("Can't find 'orientation' in 'fileInfo',").append(objInfo);
							parseRes = false;
							break;
						}
						long height = jsonFileInfo.optLong("height");
						if (jsonFileInfo.isNull("height")) {
							new StringBuilder("Can't find 'height' in 'fileInfo',").append(objInfo);
							parseRes = false;
							break;
						}
						long width = jsonFileInfo.optLong("width");
						if (jsonFileInfo.isNull("width")) {
							new StringBuilder("Can't find 'width' in 'fileInfo',").append(objInfo);
							parseRes = false;
							break;
						}

						// fill FileInfo object
						fileInfo = new FileInfo();
						// Copies the entry fields into FileInfo. The size stays text as received,
						// while width and height are longs.
						fileInfo.path = filePath;
						fileInfo.name = fileName;
						fileInfo.mimeType = mimeType;
						fileInfo.width = width;
						fileInfo.height = height;
						fileInfo.size = dataSize;
						// The raw integer is converted through Orientation.fromValue rather than
						// stored as a number.
						fileInfo.orientation = Orientation.fromValue(orientation);
						// add FileInfo
						fileInfoArray.add(fileInfo);
					}
					
					// After a break the list is shorter than the array. Example: three entries
					// where the second lacks width leaves one FileInfo, and 1 != 3 marks the parse
					// as failed.
					if (fileInfoArray.size() != jsonFileInfoArray.length()) {
						new StringBuilder("Can't get all params in 'fileInfo',").append(jsonFileInfoArray.toString());
						parseRes = false;
					}

					// Clearing and nulling means item.resources is either every file entry or
					// null, never a partial list.
					if (!parseRes) {
						fileInfoArray.clear();
						fileInfoArray = null;
					}
				}
				
				DualLabel thmbInfo = null;
				
				// Both orientation integers default to 0 when absent through optInt.
				if (jsonThmbInfo != null) {
					String tSpath = jsonThmbInfo.optString("tSpath");
					if (tSpath == null) {
						new StringBuilder("Can't find 'tSpath' in 'thmbInfo',").append(jsonThmbInfo);
					}
					
					String tLpath = jsonThmbInfo.optString("tLpath");
					if (tLpath == null) {
						new StringBuilder("Can't find 'tLpath' in 'thmbInfo',").append(jsonThmbInfo);
					}
					
					int tSorientation = jsonThmbInfo.optInt("tSorientation");
					if (jsonThmbInfo.isNull("tSorientation")) {
						new StringBuilder("Can't find 'tSorientation' in 'thmbInfo',").append(jsonThmbInfo);
					}
					
					int tLorientation = jsonThmbInfo.optInt("tLorientation");
					if (jsonThmbInfo.isNull("tSpath")) {
						new StringBuilder("Can't find 'tLorientation' in 'thmbInfo',").append(jsonThmbInfo);
					}
					
					// The thumbnail pair is built only when both paths are present and not JSON
					// null. The small path fills text and the large path fills subText, each with
					// its orientation.
					if ((tSpath != null) && (!jsonThmbInfo.isNull("tLpath")) && (tLpath != null) && (!jsonThmbInfo.isNull("tSpath"))) {
						thmbInfo = new DualLabel();
						thmbInfo.text = tSpath;
						thmbInfo.textStyle = Orientation.fromValue(tSorientation);
						thmbInfo.subText = tLpath;
						thmbInfo.subTextStyle = Orientation.fromValue(tLorientation);
					}
				}
				
				ContentItem item = null;
				
				// Without a usable itemId the map still carries "res", but "item" maps to null.
				if (!objInfo.isNull("itemId")) {
					item = new ContentItem();
					item.id = itemId;
					item.thumbnail = thmbInfo;
					// Field mapping as assigned: comment goes to url, date to dateText, and
					// duration to type.
					item.resources = fileInfoArray;
					item.url = comment;
					item.dateText = date;
					item.type = duration;
					// The item's status comes from the small thumbnail orientation. Without a
					// thumbnail it is not assigned here.
					if (thmbInfo != null) {
						item.status = thmbInfo.textStyle;
					}
				}
				
				tmp.put("res", resCode);
				tmp.put("item", item);
			} else {
				tmp.put("res", resCode);
			}
			
			ret = tmp;
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one from a nested file entry, discards the whole result.
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * Only the result code is kept, under "res". The map is null only when parseValidJson rejects
	 * the text.
	 */
	public static Map parseStatusResult(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			tmp.put("res", resCode);
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Same shape as parseStatusResult: a one-entry map with "res", or null for text that is not
	 * valid JSON with a res field.
	 */
	public static Map parseOpResult(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			tmp.put("res", resCode);
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * On success adds "albmName" and "albmCmnt" as Strings, each an empty string when absent.
	 */
	public static Map parseAlbumNameAndComment(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			
			if ((resCode == 1000) || (resCode == 3002)) {
				String anameData = obj.optString("albmName");
				if (anameData == null) {
					new StringBuilder("Can't find 'albmName' in JSON,").append(obj.toString());
				}
				
				String albmCmnt = obj.optString("albmCmnt");
				if (albmCmnt == null) {
					new StringBuilder("Can't find 'albmCmnt' in JSON,").append(obj.toString());
				}
				
				tmp.put("res", resCode);
				tmp.put("albmName", anameData);
				tmp.put("albmCmnt", albmCmnt);
			} else {
				tmp.put("res", resCode);
			}
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * A one-entry map with "res" for any code. The success codes add nothing here.
	 */
	public static Map parseBasicResult(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			tmp.put("res", resCode);
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Yields only "res"; the acknowledgement body carries no fields that are read.
	 */
	public static Map parseAckResult(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			tmp.put("res", resCode);
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * On success adds "stat" as a Long, stored as 0 when the key is absent or null.
	 */
	public static Map parseStat(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			
			if ((resCode == 1000) || (resCode == 3002)) {
				long stat = obj.optLong("stat");
				if (obj.isNull("stat")) {
					new StringBuilder("Can't find 'stat' in JSON,").append(obj.toString());
				}
				
				tmp.put("res", resCode);
				tmp.put("stat", stat);
			} else {
				tmp.put("res", resCode);
			}
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * On success returns "baseOffset" (Long) and "albums", an ArrayList of Album built from
	 * "albmThmbList". "albums" is null if any entry lacks a required field.
	 */
	public static Map parseAlbumThumbnails(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			
			if ((resCode == 1000) || (resCode == 3002)) {
				// An absent baseOffset is stored as 0.
				long baseOffset = obj.optLong("baseOffset");
				if (obj.isNull("baseOffset")) {
					new StringBuilder("Can't find 'baseOffset' in JSON,").append(obj.toString());
				}
				
				// getJSONArray throws when albmThmbList is absent, so the whole result becomes
				// null.
				JSONArray albmThmbLst = obj.getJSONArray("albmThmbList");
				
				ArrayList albums = null;
				if (albmThmbLst != null) {
					albums = new ArrayList(0);
					
					boolean parseRes = true;
					
					// Every field read in this loop is required. The first entry missing one stops
					// the loop and marks the list as failed.
					for (int idx = 0; idx < albmThmbLst.length(); idx++) {
						Album album = null;
						JSONObject albmThmb = albmThmbLst.getJSONObject(idx);
						
						// albmId
						long aid = albmThmb.optLong("albmId");
						if (albmThmb.isNull("albmId")) {
							new StringBuilder("Can't find 'albmId' in albmThmb,").append(albmThmb);
							parseRes = false;
							break;
						}
						
						// albmName
						String aname = albmThmb.optString("albmName");
						// String fields come from optString, which gives "" for absent keys.
						if (aname == null) {
							new StringBuilder("Can't find 'albmName' in albmThmb,").append(albmThmb);
							parseRes = false;
							break;
						}
						
						// albmDate
						String adate = albmThmb.optString("albmDate");
						if (adate == null) {
							new StringBuilder("Can't find 'albmDate' in albmThmb,").append(albmThmb);
							parseRes = false;
							break;
						}
						
						// albmRawDate
						String araw = albmThmb.optString("albmRawDate");
						if (araw == null) {
							new StringBuilder("Can't find 'albmRawDate' in albmThmb,").append(albmThmb);
							parseRes = false;
							break;
						}
						
						// path
						String tpath = albmThmb.optString("tpath");
						if (tpath == null) {
							new StringBuilder("Can't find 'tpath' in albmThmb,").append(albmThmb);
							parseRes = false;
							break;
						}
						
						// orientation
						int rotate = albmThmb.optInt("orientation");
						// The orientation and the three colorPick components are rejected when
						// absent or JSON null. A real 0 is accepted.
						if (albmThmb.isNull("orientation")) {
							new StringBuilder("Can't find 'orientation' in albmThmb,").append(albmThmb);
							parseRes = false;
							break;
						}
						
						// colorPickR
						int r = albmThmb.optInt("colorPickR");
						if (albmThmb.isNull("colorPickR")) {
							new StringBuilder("Can't find 'colorPickR' in albmThmb,").append(albmThmb);
							parseRes = false;
							break;
						}
						
						
						// colorPickG
						int g = albmThmb.optInt("colorPickG");
						if (albmThmb.isNull("colorPickG")) {
							new StringBuilder("Can't find 'colorPickG' in albmThmb,").append(albmThmb);
							parseRes = false;
							break;
						}
						
						// colorPickB
						int b = albmThmb.optInt("colorPickB");
						if (albmThmb.isNull("colorPickB")) {
							new StringBuilder("Can't find 'colorPickB' in albmThmb,").append(albmThmb);
							parseRes = false;
							break;
						}
						// generate Album object
						album = new Album();
						// Field mapping as assigned: albmDate goes to subtitle, albmRawDate to
						// owner, tpath to path, and orientation to mode via Orientation.fromValue.
						album.albumId = aid;
						album.name = aname;
						album.subtitle = adate;
						album.owner = araw;
						album.path = tpath;
						album.mode = Orientation.fromValue(rotate);
						album.colorR = r;
						album.colorG = g;
						album.colorB = b;
						
						// add Album object
						albums.add(album);
						
					}
					
					// A break leaves fewer albums than array entries. Example: 4 entries with the
					// third lacking colorPickG gives 2 albums, and 2 != 4 fails the parse.
					if (albums.size() != albmThmbLst.length()) {
						new StringBuilder("Can't get all the parameters in 'albmThmbList',").append(albmThmbLst);
						parseRes = false;
					}
					
					// Failure drops every album, so callers get either the full list or null.
					if (!parseRes) {
						albums.clear();
						albums = null;
					}
				} else {
					new StringBuilder("Can't find 'albmThmbList' in JSON,").append(obj.toString());
				}
				
				// "baseOffset" is stored even when the album list failed, so callers must check
				// "albums" for null on its own.
				tmp.put("res", resCode);
				tmp.put("baseOffset", baseOffset);
				tmp.put("albums", albums);
			} else {
				tmp.put("res", resCode);
			}
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * Like parseItemThumbnails, but also copies the optional date, duration and type fields into
	 * each ContentItem.
	 */
	public static Map parseItemThumbnailsDetailed(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			
			if ((resCode == 1000) || (resCode == 3002)) {
				long baseOffset = obj.optLong("baseOffset");
				if (obj.isNull("baseOffset")) {
					new StringBuilder("Can't find 'baseOffset' in JSON,").append(obj.toString());
				}
				
				JSONArray itemThmbLst = obj.getJSONArray("itemThmbList");
				
				ArrayList items = null;
				if (itemThmbLst != null) {
					// no memory allocate
					items = new ArrayList(0);
					
					// This loop keeps no failure flag. The size comparison after it is the only
					// thing that turns an early break into a null list.
					for (int idx = 0; idx < itemThmbLst.length(); idx++) {
						ContentItem item = null;
						JSONObject itemIdNode = itemThmbLst.getJSONObject(idx);
						
						// itemId
						long itemId = itemIdNode.optLong("itemId");
						// itemId and orientation must be present and non-null. itemRawDate and
						// tpath are read with optString.
						if (itemIdNode.isNull("itemId")) {
							new StringBuilder("Can't find 'itemId' in JSON,").append(obj.toString());
							break;
						}
						
						// itemRawDate
						String itemRawDate = itemIdNode.optString("itemRawDate");
						if (itemRawDate == null) {
							new StringBuilder("Can't find 'itemRawDate' in JSON,").append(obj.toString());
							break;
						}
						
						// path
						String path = itemIdNode.optString("tpath");
						if (path == null) {
							new StringBuilder("Can't find 'tpath' in JSON,").append(obj.toString());
							break;
						}
						
						// orientation
						int orientation = itemIdNode.optInt("orientation");
						if (itemIdNode.isNull("orientation")) {
							new StringBuilder("Can't find 'orientation' in JSON,").append(obj.toString());
							break;
						}
						
						
						// option item
						// date
						String date = itemIdNode.optString("date");
						
						// duration
						String duration = itemIdNode.optString("duration");
						
						// type
						String type = itemIdNode.optString("type");
						
						// Field mapping as assigned: itemRawDate goes to baseUrl, tpath to
						// thumbnailPath, and orientation to status.
						item = new ContentItem();
						item.id = itemId;
						item.baseUrl = itemRawDate;
						item.thumbnailPath = path;
						item.status = Orientation.fromValue(orientation);
						
						// optString supplies "" for an absent optional key, so these fields
						// receive empty text when the response omits them.
						if (date != null) {
							item.dateText = date;
						}
						if (duration != null) {
							item.type = duration;
						}
						
						if (type != null) {
							item.mimeType = type;
						}
						
						items.add(item);
					}
					
					// Example: 5 entries where the fourth lacks orientation gives 3 items, and 3
					// != 5 replaces the list with null.
					if (items.size() != itemThmbLst.length()) {
						new StringBuilder("Can't get all the parameters in 'itemThmbList',").append(itemThmbLst);
						items.clear();
						items = null;
					}
				} else {
					new StringBuilder("Can't find 'itemThmbList' in JSON,").append(obj.toString());
				}
				
				tmp.put("res", resCode);
				tmp.put("baseOffset", baseOffset);
				tmp.put("items", items);
			} else {
				tmp.put("res", resCode);
			}
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * On success adds "albmNum" as a Long, 0 when absent or null.
	 */
	public static Map parseAlbumCount(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			
			if ((resCode == 1000) || (resCode == 3002)) {
				long albumCount = obj.optLong("albmNum");
				if (obj.isNull("albmNum")) {
					new StringBuilder("Can't find 'albmNum' in JSON,").append(obj.toString());
				}
				
				tmp.put("res", resCode);
				tmp.put("albmNum", albumCount);
			} else {
				tmp.put("res", resCode);
			}
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * On success adds "itemNum" as a Long, 0 when absent or null.
	 */
	public static Map parseItemCount(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			
			if ((resCode == 1000) || (resCode == 3002)) {
				long itemCount = obj.optLong("itemNum");
				if (obj.isNull("itemNum")) {
					new StringBuilder("Can't find 'itemNum' in JSON,").append(obj.toString());
				}
				
				tmp.put("res", resCode);
				tmp.put("itemNum", itemCount);
			} else {
				tmp.put("res", resCode);
			}
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Builds the "items" list of ContentItem from "itemThmbList" with only id, raw date, path and
	 * orientation. Like the detailed variant, a missing required field yields a null list.
	 */
	public static Map parseItemThumbnails(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			
			if ((resCode == 1000) || (resCode == 3002)) {
				long baseOffset = obj.optLong("baseOffset");
				if (obj.isNull("baseOffset")) {
					new StringBuilder("Can't find 'baseOffset' in JSON,").append(obj.toString());
				}
				
				JSONArray itemThmbLst = obj.getJSONArray("itemThmbList");
				
				ArrayList items = null;
				if (itemThmbLst != null) {
					// no memory allocate
					items = new ArrayList(0);
					
					// Any element that is not a JSON object makes getJSONObject throw, and the
					// whole result becomes null.
					for (int idx = 0; idx < itemThmbLst.length(); idx++) {
						ContentItem item = null;
						JSONObject itemIdNode = itemThmbLst.getJSONObject(idx);
						
						// itemId
						long itemId = itemIdNode.optLong("itemId");
						if (itemIdNode.isNull("itemId")) {
							new StringBuilder("Can't find 'itemId' in JSON,").append(obj.toString());
							break;
						}
						
						// itemRawDate
						String itemRawDate = itemIdNode.optString("itemRawDate");
						if (itemRawDate == null) {
							new StringBuilder("Can't find 'itemRawDate' in JSON,").append(obj.toString());
							break;
						}
						
						// path
						String path = itemIdNode.optString("tpath");
						if (path == null) {
							new StringBuilder("Can't find 'tpath' in JSON,").append(obj.toString());
							break;
						}
						
						// orientation
						int orientation = itemIdNode.optInt("orientation");
						if (itemIdNode.isNull("orientation")) {
							new StringBuilder("Can't find 'orientation' in JSON,").append(obj.toString());
							break;
						}
						
						// itemRawDate is stored in baseUrl and the orientation in status, matching
						// the detailed parser.
						item = new ContentItem();
						item.id = itemId;
						item.baseUrl = itemRawDate;
						item.thumbnailPath = path;
						item.status = Orientation.fromValue(orientation);
						
						items.add(item);
					}
					
					// A shorter list means the loop broke early. The list is dropped entirely, so
					// a partial page is never returned.
					if (items.size() != itemThmbLst.length()) {
						new StringBuilder("Can't get all the parameters in 'itemThmbList',").append(itemThmbLst);
						items.clear();
						items = null;
					}
				} else {
					new StringBuilder("Can't find 'itemThmbList' in JSON,").append(obj.toString());
				}
				
				tmp.put("res", resCode);
				tmp.put("baseOffset", baseOffset);
				tmp.put("items", items);
			} else {
				tmp.put("res", resCode);
			}
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * Returns only "res". No count field is read here despite the name.
	 */
	public static Map parseCountResult(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			tmp.put("res", resCode);
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Returns only "res" for any code, or null when the text is rejected.
	 */
	public static Map parseEmptyResult(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			tmp.put("res", resCode);
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * On success returns "monthInfoes", a list of MonthInfo built from the "molst" array. The list
	 * is null if any entry is incomplete.
	 */
	public static Map parseMonthList(String jsonStr) {
		Map ret = null;
		
		try {
			JSONObject obj = parseValidJson(jsonStr);
			if (obj == null) {
				return ret;
			}
			
			int resCode = obj.optInt("res");
			
			Map tmp = new HashMap();
			
			if ((resCode == 1000) || (resCode == 3002)) {
				// A missing or non-array "molst" makes getJSONArray throw, so the method returns
				// null.
				JSONArray monthInfoLst = obj.getJSONArray("molst");
				
				ArrayList<MonthInfo> monthInfoes = null;
				if (monthInfoLst != null) {
					monthInfoes = new ArrayList<MonthInfo>(0);
					
					boolean parseRes = true;
					
					for (int idx = 0; idx < monthInfoLst.length(); idx++) {
						MonthInfo monthInfo = null;
						JSONObject monthInfoNode = monthInfoLst.getJSONObject(idx);
						
						// Every field of a month entry is required. String fields come from
						// optString, while ids and counts are checked with isNull so that a real 0
						// is still accepted.
						String month = monthInfoNode.optString("month");
						if (month == null) {
							new StringBuilder("Can't find 'month' in JSON,").append(obj.toString());
							parseRes = false;
							break;
						}
						
						long newestId = monthInfoNode.optLong("newestId");
						if (monthInfoNode.isNull("newestId")) {
							new StringBuilder("Can't find 'newestId' in JSON,").append(obj.toString());
							parseRes = false;
							break;
						}
						
						String newestDate = monthInfoNode.optString("newestDate");
						if (newestDate == null) {
							new StringBuilder("Can't find 'newestDate' in JSON,").append(obj.toString());
							parseRes = false;
							break;
						}
						
						long oldestId = monthInfoNode.optLong("oldestId");
						if (monthInfoNode.isNull("oldestId")) {
							new StringBuilder("Can't find 'oldestId' in JSON,").append(obj.toString());
							parseRes = false;
							break;
						}
						
						String oldestDate = monthInfoNode.optString("oldestDate");
						if (oldestDate == null) {
							new StringBuilder("Can't find 'oldestDate' in JSON,").append(obj.toString());
							parseRes = false;
							break;
						}
						
						long imageCount = monthInfoNode.optLong("imageNum");
						if (monthInfoNode.isNull("imageNum")) {
							new StringBuilder("Can't find 'imageNum' in JSON,").append(obj.toString());
							parseRes = false;
							break;
						}
						
						long videoCount = monthInfoNode.optLong("videoNum");
						if (monthInfoNode.isNull("videoNum")) {
							new StringBuilder("Can't find 'videoNum' in JSON,").append(obj.toString());
							parseRes = false;
							break;
						}
						
						
						// The order of the MonthInfo list follows the order of the molst array.
						monthInfo = new MonthInfo();
						monthInfo.month = month;
						monthInfo.newestId = newestId;
						monthInfo.newestDate = newestDate;
						monthInfo.oldestId = oldestId;
						monthInfo.oldestDate = oldestDate;
						monthInfo.imageCount = imageCount;
						monthInfo.videoCount = videoCount;
						monthInfoes.add(monthInfo);
					}
					
					// Example: 12 months with the seventh lacking videoNum leaves 6 entries, and 6
					// != 12 fails the parse.
					if (monthInfoes.size() != monthInfoLst.length()) {
						new StringBuilder("Can't get all the parameters in 'molst',").append(monthInfoLst);
						parseRes = false;
					}
					
					// Failure yields a null list rather than the months read before the bad entry.
					if (!parseRes) {
						monthInfoes.clear();
						monthInfoes = null;
					}
				} else {
					new StringBuilder("Can't find 'molst' in JSON,").append(obj.toString());
				}
				
				// The key is the literal "monthInfoes", which callers must use to read the list.
				tmp.put("res", resCode);
				tmp.put("monthInfoes", monthInfoes);
			} else {
				tmp.put("res", resCode);
			}
			
			ret = tmp;
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		
		return ret;
	}

	/**
	 * Shared gate for every public parser: it returns the parsed object only when the text is a
	 * JSON object whose "res" is present and not JSON null, otherwise null.
	 */
	private static JSONObject parseValidJson(String jsonStr) {
		JSONObject ret = null;
		
		try {
			JSONObject jo = null;
			// A null string skips parsing and yields null without an exception.
			if (jsonStr != null) {
				jo = new JSONObject(jsonStr);
			}
			
			// Example: {"res":1000} passes, while {"stat":1} and {"res":null} return null, so
			// callers never read a defaulted res of 0.
			if ((jo != null) && (jo.isNull("res") == false)) {
				ret = jo;
			}
		} catch (Exception e) {
			// Malformed text or a non-object top level throws JSONException here. It is printed
			// and turned into a null return.
			e.printStackTrace();
		}
		
		return ret;
	}
	
}
