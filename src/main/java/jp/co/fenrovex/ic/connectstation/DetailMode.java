/*
 * Mode of AlbumSplitFragment: Normal browsing, or Select for picking albums or items.
 */
package jp.co.fenrovex.ic.connectstation;

enum DetailMode {
    Normal,
    Select
}
