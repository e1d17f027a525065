package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import java.util.ArrayList;

/**
 * Holds one ERR block. The lists are final and only their contents change while parsing.
 */
public final class AlbumEntry {
	/** Result error code. */
	String errorCode;
	/** Result error message. */
	String errorMessage;
	/** Request params. */
	final ArrayList params;
	/** Request values. */
	final ArrayList values;
	
	// Methods
	/**
	 * Constructor
	 */
	public AlbumEntry() {
		this.errorCode = "";
		this.errorMessage = "";
		this.params = new ArrayList();
		this.values = new ArrayList();
	}

}
