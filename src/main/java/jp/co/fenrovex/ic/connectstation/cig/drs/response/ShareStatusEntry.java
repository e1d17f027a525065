package jp.co.fenrovex.ic.connectstation.cig.drs.response;

/**
 * One relation of a share.relation.status response. status is the raw code "01" to "05".
 */
public final class ShareStatusEntry {
    public String shareRequestId = "";
    public String aliasId = "";
    public String tNickname = "";
    public String tMailAddress = "";
    public String rAliasId = "";
    public String rNickname = "";
    public String rMailAddress = "";
    public String status = "";
}
