/*
 * Mutable record for one local media file; its fields default to empty strings, zeros, image/jpeg
 * and Orientation.Normal.
 */
package jp.co.fenrovex.ic.connectstation;

public final class AssetInfo {

    public String name = "";
    public String filePath = "";
    public long fileSize = 0;
    public long id = 0;
    public String mimeType = "image/jpeg";
    public String mediaType = "";
    public Orientation quality = Orientation.Normal;
}
