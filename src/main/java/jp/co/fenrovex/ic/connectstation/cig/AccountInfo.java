/*
 * Holds one account's alias ID, mail address, password and nickname, and writes each value to
 * CigPreferences when it is set, so the stored copy follows the fields.
 */
package jp.co.fenrovex.ic.connectstation.cig;

/**
 *
 * アカウント情報を管理するクラス
 *
 */
public final class AccountInfo {

    public String aliasId;
    private String password;
    String mailAddress;
    public String nickName;

    private static int defaultCapacity = 16;

    /**
     * The nickname starts empty and is not stored here; only setNickName writes its key, while the
     * three other keys are written on every construction.
     */
    public AccountInfo(String aliasId, String mailAddress, String password) {

        this.nickName = "";

        this.aliasId = aliasId;
        this.password = password;
        this.mailAddress = mailAddress;

        // SharePreferencesに保存
        CigPreferences.putString(PreferenceKey.KEY_ACCOUNT_ALIAS_ID.key, this.aliasId);
        CigPreferences.putString(PreferenceKey.KEY_ACCOUNT_MAIL_ADDRESS.key, this.mailAddress);
        CigPreferences.putString(PreferenceKey.KEY_ACCOUNT_PASSWORD.key, this.password);
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;

        // SharePreferencesに保存
        CigPreferences.putString(PreferenceKey.KEY_ACCOUNT_NICK_NAME.key, this.nickName);
    }
}
