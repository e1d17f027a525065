/*
 * Builds the HTTP request objects for the DRS and CAS services by forming the endpoint URL,
 * collecting "name=value" strings in a list, joining them with "&" and setting fixed headers.
 * Callers gather parameters through addParam, addParamIfValid or addListParam, which silently drop
 * null or over-length values using ApiParam's rules, then pass the list to createGetRequest or
 * createPostRequest. GET appends the joined string after "?" on a DRS URL, while POST keeps it
 * apart from the URL. The base host can be replaced through the cig.server system property, which
 * is read on each URL build.
 */
package jp.co.fenrovex.ic.connectstation.cig.drs.request;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.connectstation.cig.ShareInfo;
import jp.co.fenrovex.ic.connectstation.cig.session.ApiRequest;
import jp.co.fenrovex.ic.connectstation.cig.session.MediaType;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.album.upload.AlbumUpload;
import jp.co.fenrovex.ic.connectstation.util.AppInfo;

/**
 * DRS/CAS リクエストの生成とパラメータ付加。
 */
public final class DrsRequestBuilder {

    // ─── URL 構築 ────────────────────────────────────────────────────────

    /**
     * The service base URL: the system property cig.server (e.g. "http://127.0.0.1:18080") when
     * set, else defaultBase.
     */
    public static String serviceBase(final String defaultBase) {
        String server = System.getProperty("cig.server");
        return (server == null || server.isEmpty()) ? defaultBase : server;
    }

    /**
     * DRS and CAS endpoints differ in prefix and trailing slash: apiName "share.relation.status"
     * gives base + "/cas.api.share.relation.status/" for CAS, while DRS gives base + "/drs.api." +
     * apiName with no slash.
     */
    private static String buildUrl(final String apiName, final boolean isDrs) {
        if (isDrs) {
            return serviceBase("https://api.service.example") + "/drs.api." + apiName;
        }
        return serviceBase("https://api.service.example") + "/cas.api." + apiName + "/";
    }

    // ─── Params → クエリ/ボディ文字列 ────────────────────────────────────

    private static String joinParams(final List<String> params) {
        // Joins entries in list order with "&" and no encoding, so ["a=1","b=2"] becomes "a=1&b=2"
        // and an empty list yields "".
        String result = "";
        Integer size = params.size();
        if (size > 0) {
            for (Integer index = 0; index < size; index++) {
                if (index > 0) {
                    result += "&";
                }
                result += params.get(index);
            }
        }
        return result;
    }

    // ─── アップロード用パラメータ ─────────────────────────────────────────

    /**
     * アップロード用パラメータを付加します。必須値が無い場合は null を返します。
     * index == 1 の場合のみ送信者・受信者などの共通パラメータも付加します。
     */
    public static ArrayList<String> addUploadParams(ArrayList<String> params, final AlbumUpload upload, final List<ShareInfo> receivers, final boolean isTokenReacquire, final int index) {
        // Common parameters go only with the first file; calls with later indexes add just the
        // per-file entries numbered with that index.
        if (index == 1) {
            addParam(params, ApiParam.T_ALIAS_ID, ShareManager.getInstance().account.aliasId);
            addParam(params, ApiParam.IF_VER, "1.0");
            if (!isTokenReacquire) {
                // Outside token reacquisition at least one receiver is required; receivers are
                // numbered from 1, so two receivers give r_aliasid_1 and r_aliasid_2.
                if (receivers.size() == 0) {
                    return null;
                }
                for (int i = 0; i < receivers.size(); i++) {
                    ShareInfo receiver = receivers.get(i);
                    String paramStr = ApiParam.R_ALIAS_ID.key + "_" + (i + 1) + "=" + receiver.aliasId;
                    // Validation runs on the bare alias, not on the numbered string, so the suffix
                    // does not count toward the 30-byte limit.
                    addParamIfValid(params, ApiParam.R_ALIAS_ID, receiver.aliasId, paramStr);
                }
            }
            if (isTokenReacquire) {
                addParam(params, ApiParam.TOKEN_REACQ_FL, "1");
            }
        }
        // Each early null return leaves whatever was already appended in the caller's list, since
        // params is changed in place.
        if (!isTokenReacquire) {
            if (upload.getFileName() == null) {
                return null;
            }
            // For index 2 and file name "a.jpg" this yields "fn_2=a.jpg"; a name over 200 UTF-8
            // bytes is dropped without failing the call.
            String paramStr = ApiParam.FN.key + "_" + index + "=" + upload.getFileName();
            addParamIfValid(params, ApiParam.FN, upload.getFileName(), paramStr);
        }
        if (!isTokenReacquire) {
            String contentType = "text/xml";
            if (contentType == null) {
                return null;
            }
            String paramStr = ApiParam.CT.key + "_" + index + "=" + contentType;
            addParamIfValid(params, ApiParam.CT, contentType, paramStr);
        }
        if (!isTokenReacquire) {
            if (MediaType.TEXT.code == null) {
                return null;
            }
            String paramStr = ApiParam.CC.key + "_" + index + "=" + MediaType.TEXT.code;
            addParamIfValid(params, ApiParam.CC, MediaType.TEXT.code, paramStr);
        }
        if (!isTokenReacquire) {
            String paramStr = ApiParam.PN.key + "_" + index + "=0";
            addParamIfValid(params, ApiParam.PN, "0", paramStr);
        }
        // With token reacquisition this is the only check that can return null; otherwise a null
        // albumId also returns null after the file entries were added.
        if (upload.albumId == null) {
            params = null;
        } else {
            String paramStr = ApiParam.C_UUID.key + "_" + index + "=" + upload.albumId;
            addParamIfValid(params, ApiParam.C_UUID, upload.albumId, paramStr);
            // On reacquisition the per-file flag token_reacq_fl_{index}=1 is added, next to the
            // unnumbered flag added when index is 1.
            if (isTokenReacquire) {
                String reacquireStr = ApiParam.TOKEN_REACQ_FL.key + "_" + index + "=1";
                addParamIfValid(params, ApiParam.TOKEN_REACQ_FL, "1", reacquireStr);
            }
        }
        return params;
    }

    // ─── リクエスト生成 ──────────────────────────────────────────────────

    public static ApiRequest createDefaultRequest() {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.path = "GET";
        String userAgent = AppInfo.getInstance().deviceName;
        if (userAgent == null) {
            userAgent = "ConnectStationMobile/[AppVer](EXAMPLE;Android/[OsVer])";
        }
        apiRequest.addParam("User-Agent", userAgent);
        apiRequest.addParam("Connection", "Close");
        return apiRequest;
    }

    public static ApiRequest createShareRelationStatusRequest(final String tAlias, final String rAlias, final String conjunctiveOperator, final String shareRequestId) {
        ArrayList<String> paramArray = new ArrayList<String>();
        String apiName = "share.relation.status";
        addParam(paramArray, ApiParam.IF_VER, (String) null);
        // Both aliases are tried when either is given; whichever is null is then skipped by
        // addParam.
        if (tAlias != null || rAlias != null) {
            addParam(paramArray, ApiParam.T_ALIAS_ID, tAlias);
            addParam(paramArray, ApiParam.R_ALIAS_ID, rAlias);
        }
        addParam(paramArray, ApiParam.CONJUNCTIVE_OPERATOR, conjunctiveOperator);
        addParam(paramArray, ApiParam.SHARE_REQUEST_ID, shareRequestId);
        addParam(paramArray, ApiParam.STATUS, (String) null);
        return createPostRequest(apiName, paramArray, false);
    }

    public static ApiRequest createCapabilitySetupRequest(final String aliasId, final String firmVer, final Map<ApiParam, String> capabilityMap) {
        ArrayList<String> params = new ArrayList<String>();
        String apiName = "client.capability.setup";
        addParam(params, ApiParam.IF_VER, (String) null);
        addParam(params, ApiParam.ALIAS_ID, aliasId);
        addParam(params, ApiParam.FIRM_VER, firmVer);
        int idx = 1;
        // Pairs are numbered from 1 in the map's iteration order, e.g. a single FIRM_VER entry
        // gives "key_1=firm_ver" and "value_1=...". Neither key nor value goes through
        // isValidValue, and a null value is written as the text "null".
        for (Map.Entry<ApiParam, String> entry : capabilityMap.entrySet()) {
            ApiParam param = entry.getKey();
            String value = entry.getValue();
            params.add("key_" + idx + "=" + param.key);
            params.add("value_" + idx + "=" + value);
            idx++;
        }
        return createPostRequest(apiName, params, false);
    }

    /** DRS API への GET リクエストを生成します。 */
    public static ApiRequest createGetRequest(final String apiName, final ArrayList<String> params) {
        ApiRequest apiRequest = new ApiRequest();
        // GET always uses the DRS form; with an empty list the URL ends in a bare "?".
        String url = buildUrl(apiName, true) + "?";
        url += joinParams(params);
        try {
            apiRequest.url = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        apiRequest.path = "GET";
        return applyCommonHeaders(apiRequest);
    }

    /** POST リクエストを生成します。URL が不正な場合は null を返します。 */
    public static ApiRequest createPostRequest(final String apiName, final List<String> params, final boolean isDrs) {
        ApiRequest apiRequest = new ApiRequest();
        String url = buildUrl(apiName, isDrs);
        String postBody = joinParams(params);
        try {
            apiRequest.url = new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
        apiRequest.path = "POST";
        // The joined body is stored in the request's host field; the URL itself carries no query
        // string.
        apiRequest.host = postBody;
        return applyCommonHeaders(apiRequest);
    }

    /**
     * The Host header is fixed and does not follow a cig.server override; Content-Type marks the
     * body as form data.
     */
    private static ApiRequest applyCommonHeaders(ApiRequest apiRequest) {
        apiRequest.addParam("Host", "api.service.example");
        apiRequest.addParam("Content-Type", "application/x-www-form-urlencoded");
        String userAgent = AppInfo.getInstance().deviceName;
        if (userAgent == null) {
            userAgent = "ConnectStationMobile/[AppVer](EXAMPLE;Android/[OsVer])";
        }
        apiRequest.addParam("User-Agent", userAgent);
        apiRequest.addParam("Cache-Control", "no-cache");
        apiRequest.addParam("Pragma", "no-cache");
        apiRequest.addParam("Connection", "Close");
        return apiRequest;
    }

    // ─── パラメータ付加（ApiParam 専用） ─────────────────────────────────

    public static void addParam(List<String> paramArray, final ApiParam param, final String value) {
        // Values that are null, over the byte limit, or for a zero-limit entry are dropped
        // silently, with nothing returned to tell the caller.
        if (value == null || !param.isValidValue(value)) {
            return;
        }
        paramArray.add(param.key + "=" + value);
    }

    /** 組み立て済みの paramStr を、value が検証を通った場合のみ付加します。 */
    public static void addParamIfValid(ArrayList<String> paramArray, final ApiParam param, final String value, final String paramStr) {
        // The caller builds paramStr, usually with a numbered key, while only value is checked
        // against the limit.
        if (value == null || paramStr == null || !param.isValidValue(value)) {
            return;
        }
        paramArray.add(paramStr);
    }

    /** {key}_{n}=value 形式。 */
    public static void addListParam(List<String> paramArray, final ApiParam param, final List<String> values) {
        String paramStr;
        Integer cnt = values.size();
        // Numbers follow list position, so a rejected middle value leaves a gap: ["x", bad, "y"]
        // gives key_1=x and key_3=y.
        for (Integer index = 0; index < cnt; index++) {
            if (!param.isValidValue(values.get(index))) {
                continue;
            }
            paramStr = param.key + "_" + (index + 1) + "=" + values.get(index);
            paramArray.add(paramStr);
        }
    }
}
