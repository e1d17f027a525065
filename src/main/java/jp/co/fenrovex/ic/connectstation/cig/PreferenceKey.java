/*
 * Lists the string names under which CigPreferences stores each setting; callers pass the key
 * field rather than the constant. Some entries also serve as prefixes with a numeric suffix, as in
 * downloadAlbumInfoRead0.
 */
package jp.co.fenrovex.ic.connectstation.cig;

public enum PreferenceKey {

    PREFERENCE_KEY("pref"),
    KEY_EULA("eulaAccepted"),
    KEY_ACCOUNT_ALIAS_ID("accountAliasId"),
    KEY_LAST_BOOT_TIME("lastBootTime"),
    /**
     * CigPreferences encrypts the strings from accountMailAddress through shareInfoRead, matched
     * by prefix; accountAliasId and lastBootTime stay plain.
     */
    KEY_ACCOUNT_MAIL_ADDRESS("accountMailAddress"),
    KEY_ACCOUNT_PASSWORD("accountPassword"),
    KEY_ACCOUNT_NICK_NAME("accountNickName"),
    KEY_SESSION_INFO_ACCESS_ID("sessionInfoAccessId"),
    KEY_SESSION_INFO_PASSWORD_ID("sessionInfoAliasId"),
    KEY_SHARE_INFO_REQUEST_ID("shareInfoRequestId"),
    KEY_SHARE_INFO_ALIAS_ID_KEY("shareInfoAliasId"),
    KEY_SHARE_INFO_NICK_NAME_KEY("shareInfoNickName"),
    KEY_SHARE_INFO_MAIL_ADDRESS_KEY("shareInfoMailAddress"),
    KEY_SHARE_INFO_REQUEST_STATUS_KEY("shareInfoRequestStatus"),
    KEY_SHARE_INFO_READ_KEY("shareInfoRead"),
    KEY_LOGIN("cigLogin"),
    KEY_FIRST_LOGIN("FirstLogin"),
    KEY_SHOW_TV("showTvDisplayDescription"),
    KEY_DOWNLOAD_ALBUM_INFO_READ_KEY("downloadAlbumInfoRead"),
    KEY_SEND_TO_MOBILE_CAUTION_INFO("sendToMobileCautionInformation"),
    KEY_MOBILE_DATA_COMMUNICATION_WARNING_SEND("mobileDataCommunicationWarningSend"),
    KEY_MOBILE_DATA_COMMUNICATION_WARNING_RECEIVE("mobileDataCommunicationWarningReceive");

    // Private Constructors
    PreferenceKey(String value) {
        // Changing a string here orphans any value already stored under the old name. A new string
        // that begins with an encrypted one is also encrypted.
        this.key = value;
    }

    // Public Fields
    public final String key;
}
