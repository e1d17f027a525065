package jp.co.fenrovex.ic.connectstation;

/**
 * One entry of an item's "fileInfo" list: the server-relative path, file name, MIME type, pixel
 * size, byte size (as the station sends it, a string) and orientation.
 */
public final class FileInfo {

    public String path = null;
    public String name = null;
    public String mimeType = "";
    public long width = 0;
    public long height = 0;
    public String size = "0";
    public Orientation orientation = Orientation.Normal;
}
