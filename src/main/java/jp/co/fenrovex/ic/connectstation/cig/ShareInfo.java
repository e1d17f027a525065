/*
 * One share partner, built either from a ShareStatusEntry or from stored fields with an index. The
 * first constructor maps the entry's fields, derives RelationStatus from the status string and the
 * side of the request that holds the own alias ID, then picks which side's alias, nickname and
 * mail to keep. setNickName and setRead write to CigPreferences under keys suffixed by index.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import java.util.HashMap;
import java.util.Map;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ShareStatusEntry;

public final class ShareInfo {

    // キー
    private final String requestIdKey = "shareInfoRequestId";
    private final String aliasIdKey = "shareInfoTAliasId";
    private final String nickNameKey = "shareInfoTNickName";
    private final String mailAddressKey = "shareInfoTMailAddress";
    private final String rAliasIdKey = "shareInfoRAliasId";
    private final String rNickNameKey = "shareInfoRNickName";
    private final String rMailAddressKey = "shareInfoRMailAddress";
    private final String relationStatusKey = "shareInfoRelationStatus";
    private final String readKey = "shareInfoRead";

    // 共有先情報
    public String aliasId;
    public String nickName;
    public String mailAddress;
    public String requestId;
    public RelationStatus relationStatus;
    /**
     * Defaults to true, so entries built from a ShareStatusEntry start as read; only the field
     * constructor or setRead changes it.
     */
    public boolean read = true; // 既読フラグ

    public int index = 0;// SharePreferenceで共有先情報を保存する際のキーとなるインデックス値

    private Map values;

    private static int defaultCapacity = 16;

    // ShareStatusEntryからShareInfoを生成する
    public ShareInfo(ShareStatusEntry rEntry, String ownAliasId) {
        // HashMapに変換
        values = new HashMap(defaultCapacity);
        values.put(requestIdKey, rEntry.shareRequestId);
        values.put(aliasIdKey, rEntry.aliasId);
        values.put(nickNameKey, rEntry.tNickname);
        values.put(mailAddressKey, rEntry.tMailAddress);
        values.put(rAliasIdKey, rEntry.rAliasId);
        values.put(rNickNameKey, rEntry.rNickname);
        values.put(rMailAddressKey, rEntry.rMailAddress);
        values.put(relationStatusKey, rEntry.status);

        // リクエストID、関係ステータスコード
        requestId = lookup(values, requestIdKey);
        String status = lookup(values, relationStatusKey);

        // 送信者のエイリアスID設定あり？
        final boolean containTAliasId = ownAliasId.equals (lookup(values, aliasIdKey));
        boolean containRAliasId = false;

        if (!containTAliasId) {
            // 受信者のエイリアスID設定あり？
            if (ownAliasId.equals(lookup(values, rAliasIdKey))) {
                // 受信者のエイリアスID設定あり
                containRAliasId = true;
            }
        }

        // 関係ステータスを取得して、リストに表示する共有ステータスを設定
        relationStatus = RelationStatus.UNKNOWN;
        // 01 becomes SENT or RECEIVED depending on the matched side, 02 CONFIRMED, 03 DENIAL, 04
        // RELEASE and 05 CANCEL. 01 with no side matching, or any other string, stays UNKNOWN.
        if (status.equals("01")) {
            if (containTAliasId) {
                // 送信者のエイリアスIDと紐づいている
                relationStatus = RelationStatus.SENT;
            } else if (containRAliasId) {
                // 受信者のエイリアスIDと紐づいている
                relationStatus = RelationStatus.RECEIVED;
            }
        } else if (status.equals("02")) {
            relationStatus = RelationStatus.CONFIRMED;
        } else if (status.equals("03")) {
            relationStatus = RelationStatus.DENIAL;
        } else if (status.equals("04")) {
            relationStatus = RelationStatus.RELEASE;
        } else if (status.equals("05")) {
            relationStatus = RelationStatus.CANCEL;
        }

        // 共有先情報の表示を設定（true:送信者側、false:受信者側の情報を使う）
        boolean isTarget = !(relationStatus == RelationStatus.SENT
                || relationStatus == RelationStatus.CONFIRMED && (containTAliasId || !containRAliasId));
        // SENT, and CONFIRMED where the own alias is the sender or on neither side, take the R
        // fields. All other cases take the T fields. For example, a 02 entry whose receiver alias
        // equals ownAliasId shows the sender's details.
        String keyAliasId    = isTarget ? aliasIdKey    : rAliasIdKey;
        String keyMailAddr   = isTarget ? mailAddressKey: rMailAddressKey;
        String keyNickName   = isTarget ? nickNameKey   : rNickNameKey;

        aliasId     = lookup(values, keyAliasId);
        nickName    = lookup(values, keyNickName);
        mailAddress = lookup(values, keyMailAddr);
    }

    // コンストラクタ
    public ShareInfo(
            String aliasId,
            String nickName,
            String mailAddress,
            String requestId,
            int stateCode,
            boolean read,
            int index) {
        this.aliasId = aliasId;
        this.nickName = nickName;
        this.mailAddress = mailAddress;
        this.requestId = requestId;
        // The code goes through fromCode, so an unmatched stored code becomes UNKNOWN.
        this.relationStatus = RelationStatus.fromCode(stateCode);
        this.read = read;
        this.index = index;
    }

    /**
     * Returns an empty string only when the key is absent; a key put with a null value still
     * returns null.
     */
    private static String lookup(Map values, String key) {
        String rtn = "";
        if (values.containsKey(key)) {
            rtn = (String) values.get(key);
        }
        return rtn;

    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
        // The key is the nickname prefix plus index, the same key that ClearCigDataTask removes
        // for that index.
        String key = PreferenceKey.KEY_SHARE_INFO_NICK_NAME_KEY.key + String.valueOf(this.index);
        CigPreferences.putString(key, this.nickName);
    }

    public final void setRead(boolean read) {
        this.read = read;
        CigPreferences.putBoolean(PreferenceKey.KEY_SHARE_INFO_READ_KEY.key + String.valueOf(index), this.read);
    }
}
