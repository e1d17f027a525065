/*
 * Opens an input stream for an entry within a tile bin, taking a cancel signal, and closes it
 * again.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import java.io.InputStream;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;

public interface StreamOpener {
    InputStream openStream(String tileBinId, String entryPath, CancelSignal signal);
    void closeStream(InputStream stream);
}
