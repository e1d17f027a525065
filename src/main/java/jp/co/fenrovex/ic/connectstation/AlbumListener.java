/*
 * Receives album sync outcomes: either no changes, or two album lists for a session.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.ArrayList;

public interface AlbumListener {
    void onNoAlbumChanges();

    void onAlbumsSynced(ConnectSession connectSession, ArrayList arrayList, ArrayList arrayList2);
}
