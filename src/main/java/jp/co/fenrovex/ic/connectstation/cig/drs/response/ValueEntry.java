package jp.co.fenrovex.ic.connectstation.cig.drs.response;

/** A record to store returned value with name. */
public final class ValueEntry {
	/**
	 * Constructor
	 */
	public ValueEntry() {
		// Both fields start empty, so a VALUE without attributes or text yields "" rather than
		// null.
		this.text = "";
		this.attributeValue = "";
	}

	/** The text */
	String text;
	/** The attribute value */
	String attributeValue;

}
