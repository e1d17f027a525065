/*
 * Holds three integer result codes and maps a response body and HTTP status to one of them.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

public final class ResponseStatus {
    public static final int RESULT_OK;
    public static final int RESULT_ERROR;
    public static final int RESULT_NULL;
    private static final int[] codes;

    static {
        RESULT_OK = 1;
        RESULT_ERROR = 2;
        RESULT_NULL = 3;
        codes = new int[]{RESULT_OK, RESULT_ERROR, RESULT_NULL};
    }

    protected ResponseStatus() {
    }

    // No body gives RESULT_NULL; a 2xx status gives RESULT_OK, anything else RESULT_ERROR.
    public static int fromHttpStatus(String body, int httpStatus) {
        // Example: a null body with status 200 still gives RESULT_NULL, since the body is checked
        // first; 299 gives RESULT_OK, 300 RESULT_ERROR.
        return body == null ? RESULT_NULL : (200 <= httpStatus && httpStatus < 300 ? RESULT_OK : RESULT_ERROR);
    }

}
