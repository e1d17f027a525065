package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import java.util.ArrayList;

/** List String, two strings and List String. */
public final class ListMixedBody {
	/**
	 * Constructor
	 */
	public ListMixedBody(final ArrayList localItems, final String label, final String value, final ArrayList subItems) {
		// An empty input gives null items, otherwise one errorCode per AlbumEntry. label, value
		// and subItems are stored as passed.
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
		this.value = value;
		this.subItems = subItems;
	}

	/** Returned item list. */
	public ArrayList items;
	/** label */
	String label;
	/** value */
	String value;
	/** sub items */
	ArrayList subItems;

}
