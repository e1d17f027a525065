package jp.co.fenrovex.ic.connectstation.cig.drs.response;

/** XML value with tag. */
public final class TaggedValue {
	/**
	 * Constructor
	 * 
	 * @param tagName Tag name
	 * @param value Tag value
	 */
	public TaggedValue(final String tagName, final String value) {
		this.tagName = tagName;
		this.value = value;
	}
	
	// Tag name
	private String tagName;
	
	/** Tag value */
	public String value;


	/**
	 * Tag getter.
	 * @return tag
	 */
	public final XmlTag getTag() {
		// Names that fromXmlName does not map give NOT_FOUND, so this never returns null.
		XmlTag tag = XmlTag.fromXmlName(this.tagName);
		
		return (tag == null) ? XmlTag.NOT_FOUND : tag;
	}

}
