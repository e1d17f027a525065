/*
 * Enumerates two modes, Normal and Select, as plain constants with no behaviour of their own.
 */
package jp.co.fenrovex.ic.connectstation;

enum AlbumMode {
    Normal,
    Select
}
