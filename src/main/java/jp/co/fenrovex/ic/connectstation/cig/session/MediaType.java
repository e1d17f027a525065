package jp.co.fenrovex.ic.connectstation.cig.session;

/**
 * Media types with their two-digit codes.
 */
public enum MediaType {
    IMAGE("01"),
    MOVIE("02"),
    VOICE("03"),
    TEXT("04");

    public final String code;

    MediaType(String code_) {
        code = code_;
    }
}
