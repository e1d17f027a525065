/*
 * Mode of the album list pane: Normal, or Select for choosing albums.
 */
package jp.co.fenrovex.ic.connectstation;

enum MasterViewMode {
    Normal,
    Select
}
