package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import java.util.ArrayList;

/** Class to store Response response. */
public final class ItemListWrapper {
	/** Returned item list. */
	public ArrayList items;
	
	/**
	 * Constructor
	 */
	public ItemListWrapper(final ArrayList localItems) {
		// An empty input gives null, not an empty list. Otherwise each AlbumEntry contributes its
		// errorCode.
		ArrayList output = new ArrayList();
		
		// Copy items
		if (localItems.size() == 0) output = null;
		else {
			for (Object item : localItems) {
				output.add(((AlbumEntry) item).errorCode);
			}
		}
		
		this.items = output;
	}

}
