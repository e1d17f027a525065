package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import java.util.ArrayList;

/** Class to store List String and a string. */
public final class ListStringBody {
	/**
	 * Constructor
	 */
	public ListStringBody(final ArrayList localItems, final String label) {
		// An empty input gives null items, otherwise one errorCode per AlbumEntry. label is stored
		// as passed.
		ArrayList output = new ArrayList();
		
		// Copy items
		if (localItems.size() == 0) output = null;
		else {
			for (Object item : localItems) {
				output.add(((AlbumEntry) item).errorCode);
			}
		}
		
		this.items = output;
		this.label = label;
	}
	
	/** Returned item list. */
	public ArrayList items;
	/** label */
	public String label;

}
