package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import java.util.ArrayList;

/**
 * Result of the parser.
 *
 */
public final class ParseResult {
	// Properties
	// Response version
	private String responseVersion;
	/** Xml albums */
	public ArrayList albums;
	/** Xml values */
	public ArrayList<TaggedValue> tagValues;
	/** Xml content files */
	ArrayList contentFiles;
	
	// Methods
	/**  
	 * Constructor
	 */
	public ParseResult() {
		// Gives an empty version and three empty lists, so none of the fields is null.
		this.responseVersion = "";
		this.albums = new ArrayList();
		this.tagValues = new ArrayList();
		this.contentFiles = new ArrayList();
	}

	/**  
	 * Constructor
	 * 
	 * @param responseVersion Response version
	 * @param albums Albums array
	 * @param tagValues Tag values
	 * @param contentFiles Contents files
	 */
	public ParseResult(
			final String responseVersion,
			final ArrayList albums,
			final ArrayList tagValues,
			final ArrayList contentFiles
	) {
		// Stores the given references. RawResponseParser passes its own lists, so a later parse on
		// that parser changes this result too.
		this.responseVersion = responseVersion;
		this.albums = albums;
		this.tagValues = tagValues;
		this.contentFiles = contentFiles;
	}

}
