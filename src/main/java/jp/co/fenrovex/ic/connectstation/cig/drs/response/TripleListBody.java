package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import java.util.ArrayList;

/** Class to store an item list and two more lists. */
public final class TripleListBody {
	/**
	 * Constructor
	 */
	TripleListBody(final ArrayList localItems, final ArrayList first, final ArrayList second) {
		// An empty input gives null items. Elements must be AlbumEntry. first and second are kept
		// as the same references passed in.
		ArrayList output = new ArrayList();
		
		// Copy items
		if (localItems.size() == 0) output = null;
		else {
			for (Object item : localItems) {
				output.add(((AlbumEntry) item).errorCode);
			}
		}
		
		this.items = output;
		this.first = first;
		this.second = second;
	}
	
	/** Returned item list. */
	public ArrayList items;
	/** first list */
	public ArrayList<String> first;
	/** second list */
	public ArrayList<String> second;

}
