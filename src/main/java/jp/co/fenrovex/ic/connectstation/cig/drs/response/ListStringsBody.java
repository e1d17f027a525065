package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import java.util.ArrayList;

/** Class to store Response response. */
public final class ListStringsBody {
	/**
	 * Constructor
	 */
	ListStringsBody(final ArrayList localItems, final String label, final String value, final String extra) {
		// An empty input gives null items, otherwise one errorCode per AlbumEntry. The three
		// strings are stored as passed.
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
		this.extra = extra;
	}
	
	/** Returned item list. */
	public ArrayList items;
	/** label */
	public String label;
	/** value */
	public String value;
	/** extra */
	public String extra;

}
