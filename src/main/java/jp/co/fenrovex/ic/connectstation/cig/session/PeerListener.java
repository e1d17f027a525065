/*
 * Receives per-item completion and progress events plus an ErrorCode; ForwardingListener relays
 * upload events here.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import jp.co.fenrovex.ic.connectstation.MediaItem;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

public interface PeerListener {
    void onPeerFound(MediaItem mediaItem);
    void onPeerFoundAt(MediaItem mediaItem, int i);
    void onError(ErrorCode errorCode);
}
