package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import java.util.ArrayList;

/** Class to store List String and a list of string. */
public final class ListPairBody {
	/**
	 * Constructor
	 */
	public ListPairBody(final ArrayList localItems, final ArrayList subItems) {
		// An empty input gives null items, otherwise one errorCode per AlbumEntry. subItems is
		// kept as the same reference passed in.
		ArrayList output = new ArrayList();
		
		// Copy items
		if (localItems.size() == 0) output = null;
		else {
			for (Object item : localItems) {
				output.add(((AlbumEntry) item).errorCode);
			}
		}
		
		this.items = output;
		this.subItems = subItems;
	}
	
	/** Returned item list. */
	public ArrayList items;
	/** Returned sub items. */
	public ArrayList subItems;

}
