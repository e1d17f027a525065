package jp.co.fenrovex.ic.connectstation.tiles;

import java.io.InputStream;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;
import jp.co.fenrovex.ic.connectstation.tiling.DocumentInfo;

/**
 * openStream and closeStream are called for every file visited, including nested sources.
 * closeStream may receive null.
 */
public interface TileSourceCallback {

	/** Open an input stream from a tile information source **/
	public InputStream openStream(String path, CancelSignal cancel);

	/** Close an input stream from a tile information source **/
	public void closeStream(InputStream in);

	/** Post a document information source to the view **/
	public void onTileSourceParsed(DocumentInfo docInfo);

}
