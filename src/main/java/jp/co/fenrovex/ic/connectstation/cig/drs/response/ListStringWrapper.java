package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import java.util.ArrayList;

/** Stucture class to store List String and a string. */
public final class ListStringWrapper {
	/** Returned item list. */
	public ArrayList items;
	/** label */
	public String label;
	
	/**
	 * Constructor
	 */
	public ListStringWrapper(final ArrayList localItems, final String value) {
		// An empty input gives null items, otherwise one errorCode per AlbumEntry. The parameter
		// named value is stored in label.
		ArrayList output = new ArrayList();
		
		// Copy items
		if (localItems.size() == 0) output = null;
		else {
			for (Object item : localItems) {
				output.add(((AlbumEntry) item).errorCode);
			}
		}
		
		this.items = output;
		this.label = value;
	}

}
