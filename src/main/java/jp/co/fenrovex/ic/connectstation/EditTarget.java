/*
 * Edit modes with numeric codes. fromCode indexes values(), so 0 gives Album and 1 gives Item.
 */
package jp.co.fenrovex.ic.connectstation;

public enum EditTarget {

    Album(0),
    Item(1);

    final int code;

    private EditTarget(int value) {
        code = value;
    }

    public static EditTarget fromCode(int code) {
        return EditTarget.values()[code];
    }
}
