package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import java.util.ArrayList;

/**
 * Class to store List String, three strings and a list of sub items.
 */
public final class ListStringsListBody {
	/**
	 * Constructor
	 */
	public ListStringsListBody(final ArrayList localItems, final String label, final String value,
			final String extra, final ArrayList subItems) {
		// An empty input gives null items, otherwise one errorCode per AlbumEntry. The strings are
		// stored as passed, and subItems is kept as the same reference.
		ArrayList output = new ArrayList();

		// Copy items
		if (localItems.size() == 0)
			output = null;
		else {
			for (Object item : localItems) {
				output.add(((AlbumEntry) item).errorCode);
			}
		}

		this.items = output;
		this.label = label;
		this.value = value;
		this.extra = extra;
		this.subItems = subItems;
	}

	/** Returned item list. */
	public ArrayList items;
	/** label */
	public String label;
	/** value */
	public String value;
	/** extra */
	public String extra;
	/** sub items */
	public ArrayList subItems;

}
