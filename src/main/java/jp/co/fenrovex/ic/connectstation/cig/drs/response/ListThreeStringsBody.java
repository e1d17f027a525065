package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import java.util.ArrayList;

/**
 * Class to store 3 strings and a list of strings.
 */
public final class ListThreeStringsBody {
	/**
	 * Constructor
	 */
	public ListThreeStringsBody(final ArrayList localItems, final String label, final String value,
			final String extra) {
		// An empty input gives null items. Any element that is not an AlbumEntry throws
		// ClassCastException. label, value and extra are stored as passed.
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
