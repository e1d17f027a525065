/*
 * Selection mode of an item fragment; setViewMode maps the page's AlbumMode Normal and Select onto
 * these two values.
 */
package jp.co.fenrovex.ic.connectstation;

enum ItemSelectionMode {
    Normal,
    Select
}
