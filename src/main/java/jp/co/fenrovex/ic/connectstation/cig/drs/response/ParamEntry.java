package jp.co.fenrovex.ic.connectstation.cig.drs.response;

/** A record to store returned param with name. */
public final class ParamEntry {
	/**
	 * Constructor
	 */
	public ParamEntry() {
		// Both fields start empty, so a PARAM without attributes or text yields "" rather than
		// null.
		this.text = "";
		this.attributeValue = "";
	}

	/** The text */
	String text;
	/** The attribute value */
	String attributeValue;

}
