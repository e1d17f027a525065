/*
 * Holds device type, mobile model, OS type and version, and app name and version strings, all
 * starting empty, which AlbumInfoParser fills from tag attributes; owner refers to that parser.
 */
package jp.co.fenrovex.ic.connectstation.cig.drs.response;

public final class SystemInfo {
	/****************************************************
	 * Constructor
	 ****************************************************/
	/**
	 * Constructor
	 * 
	 * @param outer the object which holds the instance.
	 */
	public SystemInfo(final AlbumInfoParser outer) {
		this.owner = outer;
		this.deviceType = "";
		this.mobileModel = "";
		this.osType = "";
		this.osVersion = "";
		this.appName = "";
		this.appVersion = "";
	}

	/****************************************************
	* Properties
	****************************************************/
	final AlbumInfoParser owner;
	/**
	 * Also set by CONTENT_FILE tags through switch fall-through.
	 */
	String deviceType;
	public  String mobileModel;
	String osType;
	String osVersion;
	String appName;
	String appVersion;

}
