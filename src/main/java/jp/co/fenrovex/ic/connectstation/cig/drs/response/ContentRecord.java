package jp.co.fenrovex.ic.connectstation.cig.drs.response;

/**
 * One content element of a contents list. typeContent is the MIME type, classContent the class
 * code.
 */
public final class ContentRecord {
    public String requestId = "";
    public String reqDetailId = "";
    public String typeContent = "";
    public String classContent = "";
    public String cUuid = "";
    public String location = "";
    public String fileName = "";
    public String size = "";
    public String pn = "";
}
