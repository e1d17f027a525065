/*
 * Eight image orientations numbered from 1 in declaration order, with a lookup from that number
 * and readable names.
 */
package jp.co.fenrovex.ic.connectstation;

public enum Orientation {
    Normal,
    FlipVertical,
    Angle180,
    FlipHorizontal,
    FlipVerticalAngle270,
    Angle90,
    FlipVerticalAngle90,
    Angle270;

    public static Orientation fromValue(int value) {
        // Out-of-range values fall back to Normal: 0 or 9 gives Normal, 3 gives Angle180, 8 gives
        // Angle270.
        if (value <= 0 || value > values().length) {
            return Normal;
        }
        return values()[value - 1];
    }

    @Override
    public final String toString() {
        // Returns each constant's own identifier, so the result matches name() for every constant.
        switch (this) {
            case Normal:
                return "Normal";
            case FlipVertical:
                return "FlipVertical";
            case Angle180:
                return "Angle180";
            case FlipHorizontal:
                return "FlipHorizontal";
            case FlipVerticalAngle270:
                return "FlipVerticalAngle270";
            case Angle90:
                return "Angle90";
            case FlipVerticalAngle90:
                return "FlipVerticalAngle90";
            case Angle270:
                return "Angle270";
            default:
                return "";
        }
    }
}
