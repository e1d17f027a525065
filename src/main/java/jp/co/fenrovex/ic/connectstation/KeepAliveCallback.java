/*
 * Handles each response to the keep-alive request that KeepAliveTask sends every 4000 ms. It
 * updates session.importComplete. A result of 2003 is treated as a lost session: it logs out and
 * lets ReloginCallback connect again. Any other result tells every AlbumListener of the session
 * whether albums were added, changed or deleted. An empty or unparseable response changes nothing
 * beyond importComplete.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

final class KeepAliveCallback implements ResponseCallback {
    final KeepAliveTask task;

    KeepAliveCallback(KeepAliveTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(String data) {
        // Preset to true, so a failed request, or a response without "imptStat", leaves the import
        // counted as complete.
        this.task.session.importComplete = true;
        if (data != null) {
            Object output = StationJsonParser.parseAlbumSyncResult(data);
            if (output != null) {
                Integer res = (Integer) ((Map) output).get("res");
                // "res" must be present, because a null would fail to unbox here. On 2003,
                // ReloginCallback reconnects after the logout done by logout.
                if (res == 2003) {
                    ReloginCallback c = new ReloginCallback(this);
                    this.task.session.logout(c);
                } else {
                    if (((Map) output).containsKey("imptStat")) {
                        // The value must be a Long: 0 sets importComplete, and any other value
                        // clears it.
                        this.task.session.importComplete = (Long) (((Map) output).get("imptStat")) == 0;
                    }

                    if (this.task.session.listeners != null && this.task.session.listeners.size() > 0) {
                        // The listeners are copied so that a listener which adds or removes
                        // listeners during its callback does not disturb this loop.
                        ArrayList listeners = new ArrayList();
                        listeners.addAll(this.task.session.listeners);
                        ArrayList newAlbums = (ArrayList) ((Map) output).get("addalbmLst");
                        ArrayList updatedAlbums = (ArrayList) ((Map) output).get("modalbmLst");
                        ArrayList deletedAlbum = (ArrayList) ((Map) output).get("delalbmLst");
                        // Each of the three lists counts as empty when it is absent or has size 0.
                        // Only when all three are empty do listeners get onNoAlbumChanges.
                        if ((newAlbums == null || newAlbums.size() <= 0) && (updatedAlbums == null || updatedAlbums.size() <= 0) && (deletedAlbum == null || deletedAlbum.size() <= 0)) {
                            for (Iterator it = listeners.iterator(); it.hasNext(); ) {
                                AlbumListener listener = (AlbumListener) it.next();
                                listener.onNoAlbumChanges();
                            }
                        } else {
                            for (Iterator it = listeners.iterator(); it.hasNext(); ) {
                                AlbumListener listener = (AlbumListener) it.next();
                                // The added-album list only decides between the two branches;
                                // listeners receive just the changed and deleted lists.
                                listener.onAlbumsSynced(this.task.session, updatedAlbums, deletedAlbum);
                            }
                        }
                    }
                }
            }
        }

    }
}
