/*
 * Two-valued flag whose code is sent as the reuse_1 form field; fromCode maps "1" and "0" back,
 * and returns NO for any other input, including null.
 */
package jp.co.fenrovex.ic.connectstation.cig.album.upload;

public enum ReuseFlag
{
    YES("1"),
    
    NO("0");
    
    final String code;
    
    private ReuseFlag(final String code) {
        this.code = code;
    }
    
    public static ReuseFlag fromCode(final String s) {
        final ReuseFlag[] values = values();
        for (int length = values.length, i = 0; i < length; ++i) {
            final ReuseFlag reuseFlag = values[i];
            if (reuseFlag.code.equals(s)) {
                return reuseFlag;
            }
        }
        return ReuseFlag.NO;
    }
}
