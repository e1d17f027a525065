/*
 * Holds one content file's UUID, size and title, all starting empty, plus the AlbumInfoParser that
 * created it.
 */
package jp.co.fenrovex.ic.connectstation.cig.drs.response;

public final class ContentFile {
	/****************************************************
	* Constructor
	****************************************************/
	/**
	 * Constructor
	 * 
	 * @param outer the object which holds the instance.
	 */
    public ContentFile(final AlbumInfoParser outer) {
    	this.owner = outer;
    	this.uuid = "";
    	this.size = "";
    	this.title = "";
    }

	/****************************************************
	* Properties
	****************************************************/
	final AlbumInfoParser owner;
    public  String uuid = "";
    String size = "";
    /**
     * AlbumInfoParser adds the file to contentFiles only once this is non-empty.
     */
    public String title = "";

}
