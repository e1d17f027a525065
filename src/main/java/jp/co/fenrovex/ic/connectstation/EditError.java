/*
 * A plain enum of six error kinds, with no fields or behavior.
 */
package jp.co.fenrovex.ic.connectstation;

/**
 * Errors shown by EditActivity.showError.
 */
enum EditError {
    ILLEGAL_ALBUM_NAME,
    ILLEGAL_COMMENT,
    EDIT_FAILED,
    NO_CONNECTION,
    LOAD_FAILED,
    SAVE_FAILED
}
