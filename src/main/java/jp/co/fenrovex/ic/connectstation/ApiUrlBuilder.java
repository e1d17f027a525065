package jp.co.fenrovex.ic.connectstation;

import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class ApiUrlBuilder {

	String host = null;
	/**
	 * Appended as the sessId parameter by plain concatenation, so before it is set URLs carry
	 * sessId=null. getVersionUrl and getLoginUrl do not use it.
	 */
	String sessionId = null;
	
    private String buildParamUrl(String str, Map<String, String> params) {
        String result = buildBaseUrl(str) + "?sessId=" + sessionId;
        
    	for (Map.Entry<String, String> entry : params.entrySet()) {
    		result += "&" + entry.getKey() + "=" + entry.getValue();
    	}
    	
        return result;
    }

    /**
     * Common prefix of every URL. A leading slash in str would produce a double slash after api.
     */
    private String buildBaseUrl(String str) {
        return "http://" + this.host + "/api/" + str;
    }

    private String buildSessionUrl(String str) {
        return buildBaseUrl(str) + "?sessId=" + sessionId;
    }

    public final URL getRstsestmrUrl() {
        URL url = null;
        
        // The URI constructor checks the syntax, and toURL then needs an absolute URI with a known
        // scheme. Either failure is caught here and the method returns null, as every public
        // method in this class does.
        try {
            url = new URI(buildSessionUrl("stg/rstsestmr")).toURL();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        
        return url;
    }

    public final URL getAlbumInfoUrl(long albumId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("albmId", String.valueOf(albumId));
        URL url = null;
       
        try {
            url = new URI(buildParamUrl("stg/getalbminf", params)).toURL();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        
        return url;
    }

    /**
     * count is sent as prevNum. Both numbers become decimal strings, so a negative value keeps its
     * leading minus.
     */
    public final URL getItemThumbnailListLastUrl(long albumId, long count) {
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("albmId", String.valueOf(albumId));
        params.put("prevNum", String.valueOf(count));
        
        URL url = null;
        
        try {
            url = new URI(buildParamUrl("stg/getitmthmlstlast", params)).toURL();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        
        return url;
    }

    public final URL getItemPlaybackUrl(long albumId, long itemId, String rawDate) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("albmId", String.valueOf(albumId));
        params.put("itemId", String.valueOf(itemId));
        // rawDate goes in unencoded, so it must already be valid in a URI query; a null rawDate
        // becomes the text null.
        params.put("itemRawDate", rawDate);
        URL url = null;

        try {
            url = new URI(buildParamUrl("stg/itmplybck", params)).toURL();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        
        return url;
    }

    public final URL getItemThumbnailListUrl(long albumId, long itemId, String rawDate,
    		long prevCount, long nextCount, Long offset) {
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("albmId", String.valueOf(albumId));
    	params.put("itemId", String.valueOf(itemId));
    	params.put("itemRawDate", rawDate);
    	params.put("prevNum", String.valueOf(prevCount));
    	params.put("nextNum", String.valueOf(nextCount));
    	
    	// offset is optional. When it is null the parameter is left out entirely rather than sent
    	// empty.
    	if (offset != null)
    		params.put("offset", offset.toString());
    	
    	URL url = null;
    	
    	try {
    		url = new URI(buildParamUrl("stg/getitmthmlst", params)).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return url;
    }

    public final URL getItemByIdUrl(long itemId, String rawDate) {
    	Map<String, String> params = new HashMap<String, String>();
    	URL url = null;
    	params.put("itemId", String.valueOf(itemId));
    	params.put("itemRawDate", rawDate);
    	
    	try {
    		url = new URI(buildParamUrl("stg/getitmbyid", params)).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return url;
    }

    public final URL getAlbumThumbnailListUrl(long albumId, String rawDate, long count) {
    	Map<String, String> params = new HashMap<String, String>();
    	URL url = null;
    	
    	params.put("albmId", String.valueOf(albumId));
    	params.put("albmRawDate", rawDate);
    	// prevNum is fixed at 0 and count goes to nextNum, whereas getItemThumbnailListUrl takes
    	// both numbers from the caller.
    	params.put("prevNum", String.valueOf(0));
    	params.put("nextNum", String.valueOf(count));
    	
    	try {
    		url = new URI(buildParamUrl("stg/getalbmthmlst", params)).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return url;
    }

    public final URL setItemInfoUrl(long itemId, String rawDate, String comment) {
        Map<String, String> params = new HashMap<String, String>();
        URL result = null;
        
        try {
	        // URLEncoder does form encoding and turns spaces into +. Replacing + with %20 keeps
	        // spaces valid in the query, and a literal + is already %2B by then, so it is not
	        // affected: a b+c becomes a%20b%2Bc. A null comment throws inside the try, so the
	        // method returns null.
	        String encoded = URLEncoder.encode(comment, "UTF-8").replace("+", "%20");
	        params.put("itemId", String.valueOf(itemId));
	        params.put("itemRawDate", rawDate);
	        params.put("itemCmnt", encoded);
	        result = new URI(buildParamUrl("stg/setitminf", params)).toURL();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        
        return result;
    }

    public final URL reserveSpaceUrl(String size) {
        Map<String, String> params = new HashMap<String, String>();
        // size is already a String. String.valueOf returns it unchanged, and turns null into the
        // text null.
        params.put("reserveSize", String.valueOf(size));
        URL url = null;
        
        try {
            url = new URI(buildParamUrl("stg/reservesp", params)).toURL();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        
        return url;
    }

    public final URL addItemUrl(String fileName, String rawDate) {
        Map<String, String> params = new HashMap<String, String>();
        URL result = null;
        
        try {
	        String encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
	        params.put("fname", encoded);
	        // For this endpoint albmId is always sent as 0.
	        params.put("albmId", "0");
	        params.put("albmRawDate", rawDate);
	        result = new URI(buildParamUrl("stg/additm", params)).toURL();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        
        return result;
    }

    public final URL getVersionUrl() {
        URL url = null;
        
        try {
	        // Built with buildBaseUrl, so no sessId is added and the URL can be built before a
	        // session id exists.
	        url = new URI(buildBaseUrl("stg/getver")).toURL();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        
        return url;
    }

    public final URL setUploadGroupFlagUrl(long flag) {
    	Map<String, String> params = new HashMap<String, String>();
    	
    	params.put("flg", String.valueOf(flag));
    	
    	URL url = null;
    	
    	try {
    		url = new URI(buildParamUrl("stg/setupldgrpflg", params)).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return url;
    }

    public final URL getAlbumPlaybackUrl(long albumId, String rawDate) {
    	Map<String, String> params = new HashMap<String, String>();
    	URL result = null;
    	
    	try {
	    	params.put("albmId", String.valueOf(albumId));
	    	// itemId is fixed at 0; only the album id and rawDate come from the caller.
	    	params.put("itemId", "0");
	    	params.put("itemRawDate", rawDate);
	    	result = new URI(buildParamUrl("stg/albmplybck", params)).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return result;
    }

    public final URL setAlbumInfoUrl(long albumId, String name, String comment) {
    	Map<String, String> params = new HashMap<String, String>();
    	URL result = null;
    	
    	try {
	    	// Both values get the same + to %20 handling as in setItemInfoUrl. If either name or
	    	// comment is null, encoding throws and the method returns null.
	    	String encodedName = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
	    	String encodedComment = URLEncoder.encode(comment, "UTF-8").replace("+", "%20");
	    	params.put("albmId", String.valueOf(albumId));
	    	params.put("albmName", encodedName);
	    	params.put("albmCmnt", encodedComment);
	    	result = new URI(buildParamUrl("stg/setalbminf", params)).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return result;
    }

    public final URL getLoginUrl() {
    	URL url = null;
    	
    	try {
    		// The login URL carries no session parameter, only the host and path.
    		url = new URI(buildBaseUrl("acnt/login")).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return url;
    }

    public final URL getItemCountUrl(long albumId) {
    	Map<String, String> params = new HashMap<String, String>();
    	URL url = null;
    	
    	params.put("albmId", String.valueOf(albumId));
    	
    	try {
    		url = new URI(buildParamUrl("stg/getitmcnt", params)).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return url;
    }

    public final URL getLogoutUrl() {
    	URL url = null;
    	
    	try {
    		url = new URI(buildSessionUrl("acnt/logout")).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return url;
    }

    public final URL getLockImportUrl() {
    	URL url = null;
    	
    	try {
    		url = new URI(buildSessionUrl("stg/lckimpt")).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return url;
    }

    public final URL getUnlockImportUrl() {
    	URL url = null;
    	
    	try {
    		url = new URI(buildSessionUrl("stg/unlckimpt")).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return url;
    }

    public final URL getAlbumCountUrl() {
    	URL url = null;
    	
    	try {
    		url = new URI(buildSessionUrl("stg/getalbmcnt")).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return url;
    }

    public final URL getReleaseSpaceUrl() {
    	URL url = null;
    	
    	try {
    		url = new URI(buildSessionUrl("stg/releasesp")).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return url;
    }

    public final URL getMoListUrl() {
    	URL url = null;
    	
    	try {
    		url = new URI(buildSessionUrl("stg/getmolst")).toURL();
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}

    	return url;
    }
}
