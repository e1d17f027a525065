/*
 * Share relation states, each with a fixed int code from 1 to 7. fromCode scans values() for a
 * match, so 3 gives CONFIRMED and any unmatched code, such as 0, gives UNKNOWN.
 */
package jp.co.fenrovex.ic.connectstation.cig;

public enum RelationStatus {
    SENT(1), // 送信中
    RECEIVED(2),    // 受信中
    CONFIRMED(3),   // 共有中
    DENIAL(4),      // 申請拒否
    RELEASE(5),     // 共有解除
    CANCEL(6),      // 申請キャンセル
    UNKNOWN(7);     // 不明

    public final int code;

    RelationStatus(int code) {
        this.code = code;
    }

    public static RelationStatus fromCode(int code) {
        for (RelationStatus relationStatus : values()) {
            if (relationStatus.code == code) {
                return relationStatus;
            }
        }
        return UNKNOWN;
    }
}
