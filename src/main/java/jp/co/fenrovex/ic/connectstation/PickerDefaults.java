/*
 * Holds the picker's default mode as the int ordinal of PickerMode.Normal.
 */
package jp.co.fenrovex.ic.connectstation;

final class PickerDefaults {
    static final int MODE = PickerMode.Normal.ordinal();
}
