/*
 * Holds a main text and a sub text, each with its own Orientation style, defaulting to empty and
 * Normal.
 */
package jp.co.fenrovex.ic.connectstation;

public final class DualLabel {
    public String text = "";
    public Orientation textStyle = Orientation.Normal;
    public String subText = "";
    public Orientation subTextStyle = Orientation.Normal;
}
