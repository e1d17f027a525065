/*
 * The two modes ImagePickerFragment switches between: choose one, or select many.
 */
package jp.co.fenrovex.ic.connectstation;

enum PickerMode {
    Normal,
    Select
}
