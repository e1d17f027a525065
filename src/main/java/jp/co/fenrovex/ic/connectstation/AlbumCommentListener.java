/*
 * Completion callback whose onComplete carries no result value.
 */
package jp.co.fenrovex.ic.connectstation;

public interface AlbumCommentListener {
    void onComplete();
}
