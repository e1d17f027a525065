/*
 * Maps each request parameter to the name sent on the wire and a UTF-8 byte-length rule, and
 * decides whether a value may be sent. Request builders read key to form "name=value" pairs and
 * call isValidValue before appending, so a value that fails is dropped rather than sent. Entries
 * with a limit of 0 reject every value, so they are never appended through that check.
 */
package jp.co.fenrovex.ic.connectstation.cig.drs.request;

import java.io.UnsupportedEncodingException;

/**
 * API リクエストパラメータ名 + バイト長上限。
 *
 * - maxLength > 0  : バイト長上限
 * - exactLength    : true の場合は「バイト長 == maxLength」を要求。false の場合は「以下」
 * - maxLength == 0 : 常に不正として扱う（パラメータとして付加されない）
 */
public enum ApiParam {
    ACCOUNT_NUM("account_num", 2, false),
    ALIAS_ID("aliasid", 30, false),
    ASPECT_RT("aspect_rt", 10, false),
    AUTH_CD("auth_cd", 18, false),
    AWS_ACCESS_KEY_ID("AWSAccessKeyId", 0, false),
    C_UUID("c_uuid", 100, false),
    CANCEL_OTHER_REC_FLG("cancel_other_req_flg", 1, true),
    CC("cc", 2, true),
    CDBS("cdbs", 12, false),
    CDN("cdn", 3, false),
    CL("cl", 20, false),
    CLASS_P("class", 3, true),
    COMPLETE_NOTICE_TYPE("complete_notice_type", 1, true),
    CONJUNCTIVE_OPERATOR("conjunctive_operator", 1, true),
    COUNTRY("country", 2, true),
    CORP_NM("corp_nm", 200, false),
    CT("ct", 100, false),
    DOWNLOADED("downloaded", 1, true),
    ENABLE_WEB_SERVICE("enable_webservice", 100, false),
    EXPIRES("Expires", 0, false),
    EXPAND_WEB_SERVICE_FL("expand_webservice_fl", 1, true),
    FILE("file", 12, false),
    FILE_NAME("filename", 200, false),
    FIRM_VER("firm_ver", 100, false),
    FN("fn", 200, false),
    FORMAT_NUM("format_num", 2, false),
    FORWARD_FL("forward_fl", 1, true),
    HUC("huc", 1, true),
    ICON_TYPE("icon_type", 3, true),
    ID("id", 100, false),
    IF_VER("if_ver", 10, false),
    INDUSTRY_CD("industry_cd", 3, true),
    LANGUAGE("language", 2, true),
    MAC_ADDRESS("mac_address", 100, false),
    MAIL_ADDRESS("mail_address", 255, false),
    MODEL_ID("model_id", 100, false),
    MODEL_NM("model_nm", 200, false),
    NICKNAME("nickname", 16, false),
    PARTS_NUM("parts_num", 5, false),
    PC_APP_LESS_FL("pcappless_fl", 1, true),
    PN("pn", 2, false),
    PT("pt", 8, false),
    PW("pw", 50, false),
    R_ALIAS_ID("r_aliasid", 30, false),
    R_AUTH_NUM("r_auth_num", 10, false),
    R_NICKNAME("r_nickname", 16, false),
    REMARK("remark", 2000, false),
    REQ_DETAIL_ID("req_detail_id", 3, false),
    REQUEST_ID("request_id", 30, false),
    REUSE("reuse", 1, true),
    SERVICE_NUM("service_num", 2, false),
    SERIAL_NO("serial_no", 100, false),
    SHARE_RECEIVE_FL("share_receive_fl", 1, true),
    SHARE_REQUEST_ID("share_request_id", 30, false),
    SHARE_SEND_FL("share_send_fl", 1, true),
    SIGNATURE("Signature", 0, false),
    STATUS("status", 2, true),
    T_ALIAS_ID("t_aliasid", 30, false),
    T_AUTH_CD("t_auth_cd", 0, false),
    T_NICKNAME("t_nickname", 16, false),
    TITLE("title", 2000, false),
    T_TOKEN("t_token", 200, false),
    TOKEN("token", 200, false),
    TOKEN_REACQ_FL("token_reacq_fl", 1, true),
    USER_PW("user_pw", 50, false),
    WEBS_ACCOUNT_NUM("webs_account_num", 2, false),
    WEB_SERVICE_FL("webservice_fl", 1, true),
    ;

    /**
     * Wire name used as the left side of each query or body pair, e.g. "aliasid" for ALIAS_ID.
     */
    public final String key;
    private final int maxLength;
    /**
     * When true the value must be exactly maxLength bytes, so CC with limit 2 takes "JP" but
     * rejects "J" and "JPN".
     */
    private final boolean exactLength;

    ApiParam(String key, int maxLength, boolean exactLength) {
        this.key = key;
        this.maxLength = maxLength;
        this.exactLength = exactLength;
    }

    /**
     * Returns false for null and for any entry with a limit of 0; otherwise it compares the byte
     * count, not the character count.
     */
    public final boolean isValidValue(String value) {
        if (value == null || maxLength == 0) {
            return false;
        }
        try {
            // Length is counted in UTF-8 bytes, so for NICKNAME (16 bytes) five kana at 3 bytes
            // each (15) pass while six (18) fail, although both are well under 16 characters.
            int len = value.getBytes("UTF-8").length;
            if (exactLength) {
                return len == maxLength;
            }
            return len <= maxLength;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }
}
