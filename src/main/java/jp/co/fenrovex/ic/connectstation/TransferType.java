/*
 * Four transfer kinds, each with an int code equal to its declaration position, 0 to 3.
 */
package jp.co.fenrovex.ic.connectstation;

public enum TransferType {
    Upload(0),
    Download(1),
    Send(2),
    Receive(3),
    ;

    public final int code;

    private TransferType(int code) {
        this.code = code;
    }

    /**
     * Looks up by declaration order, which matches code here; values outside 0 to 3 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static TransferType fromIndex(int value) {
        return values()[value];
    }
}
