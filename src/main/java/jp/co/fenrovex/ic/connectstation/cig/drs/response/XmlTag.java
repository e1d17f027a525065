/*
 * Lists the element names that can appear in service response XML and maps a raw name back to its
 * constant. The name given to each constant is the exact text compared during lookup.
 */
package jp.co.fenrovex.ic.connectstation.cig.drs.response;

/**
 * DRS/CAS レスポンス XML のタグ名一覧。
 */
public enum XmlTag {
    ACCESS_ID("accessid"),
    ALIAS_ID("aliasid"),
    ALBUM_INFO("AlbumInfo"),
    ATTR("attr"),
    CLASS_CONTENT("class"),
    C_UUID("c_uuid"),
    CREATE_DT("create_dt"),
    CDN("cdn"),
    CDBS("cdbs"),
    CMST_ALBUM("CmstAlbum"),
    CONTENT("content"),
    CONTENTS("contents"),
    CONTENT_FILE("ContentFile"),
    CONTENT_LIST("ContentsList"),
    COUNT("count"),
    DATA("data"),
    DEVICE("device"),
    DEVICES("devices"),
    ERR_LIST("err-list"),
    ERR("err"),
    ERR_CD("err-cd"),
    ERR_MSG("err-msg"),
    EXT_JPEG_FILE_SIZE("extjpeg_file_size"),
    FILE_NAME("filename"),
    FEATURES("features"),
    GLOBAL_USER_NUMBER("global_user_number"),
    INDEX("index"),
    LOCATION("location"),
    MAIL_ADDRESS("mail_address"),
    META_TITLE("META_TITLE"),
    NO("no"),
    NOT_FOUND(""),
    PN("pn"),
    PW("pw"),
    PARTS("parts"),
    PROGRESS("progress"),
    PARAMS("params"),
    PARAM("param"),
    R_MAIL_ADDRESS("r_mail_address"),
    RESPONSE("response"),
    REUSE("reuse"),
    RESULT("result"),
    RESULT_CD("result-cd"),
    REQUEST_ID("request_id"),
    REQ_DETAIL_ID("req_detail_id"),
    R_NICKNAME("r_nickname"),
    R_ALIAS_ID("r_aliasid"),
    SRC_CMST("SrcCmst"),
    SHARE_REQUEST_ID("share-request-id"),
    STATUS("status"),
    SIZE("size"),
    T_ALIAS_ID("t_aliasid"),
    T_NICKNAME("t_nickname"),
    T_MAIL_ADDRESS("t_mail_address"),
    TOKEN("token"),
    TOTAL_DURATION("TOTAL_DURATION"),
    TYPE_CONTENT("type"),
    URL_CONTENTS_LIST("url_contents_list"),
    UUID("uuid"),
    VERSION("version"),
    VALUE("value"),
    XMLNS("xmlns"),
    APP_INFO("AppInfo"),
    APP_NAME("name"),
    APP_VERSION("app_version"),
    DEVICE_INFO("DeviceInfo"),
    MOBILE_INFO("MobileInfo"),
    MOBAILE_MODEL("model"),
    OS_TYPE("os_type"),
    OS_VERSION("os_version"),
    DEFAULT("default"),
    ;

    /**
     * Case matters, so "AlbumInfo" and "META_TITLE" must appear in the XML with the same capitals.
     */
    public final String xmlName;

    XmlTag(String xmlName) {
        this.xmlName = xmlName;
    }

    /**
     * Scans constants in declaration order with an exact, case-sensitive comparison and returns
     * the first match; a name that matches no constant returns null, so callers must handle that.
     */
    public static XmlTag fromXmlName(String name) {
        for (XmlTag tag : values()) {
            // A null name never matches, because equals is called on the stored name and not on
            // the argument.
            if (tag.xmlName.equals(name)) {
                return tag;
            }
        }
        return null;
    }
}
