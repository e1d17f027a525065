/*
 * Turns a response XML string into typed body objects, with one method per API. Each method runs a
 * fresh RawResponseParser over the text, keeps its album list, then walks the flat sequence of
 * tagged values and picks out the tags it needs, ignoring the rest. Single-value fields keep the
 * last occurrence, while list fields gather every occurrence in document order.
 */
package jp.co.fenrovex.ic.connectstation.cig.drs.response;

import java.util.ArrayList;

/**
 * DRS/CAS レスポンス XML を API 種別ごとに解析します。
 */
public final class ResponseParser {

    public static TripleListBody parseTokenResponse(final String xml) {
        ArrayList<String> tag_list = new ArrayList<>();
        ArrayList<String> token_list = new ArrayList<>();
        ArrayList<String> reuse_list = new ArrayList<>();
        ParseResult result = new RawResponseParser().parse(xml);
        for (TaggedValue p : result.tagValues) {
            switch (p.getTag()) {
                // Tokens and reuse flags go into separate lists; they line up by position only if
                // the response lists them in step.
                case TOKEN:
                    token_list.add(p.value);
                    break;
                case REUSE:
                    reuse_list.add(p.value);
                    break;
            }
        }
        return new TripleListBody(result.albums, token_list, reuse_list);
    }

    public static ListOnlyBody parseListResponse(final String xml) {
        ArrayList<String> tag_list = new ArrayList<>();
        ParseResult result = new RawResponseParser().parse(xml);
        return new ListOnlyBody(result.albums);
    }

    public static ListStringsBody parseCdnResponse(final String xml) {
        ArrayList<String> tag_list = new ArrayList<>();
        // Fields absent from the response stay as empty strings.
        String cdbs = "";
        String cdn = "";
        String parts = "";
        ParseResult result = new RawResponseParser().parse(xml);
        for (TaggedValue p : result.tagValues) {
            switch (p.getTag()) {
                case CDBS:
                    cdbs = p.value;
                    break;
                case CDN:
                    cdn = p.value;
                    break;
                case PARTS:
                    parts = p.value;
                    break;
            }
        }
        return new ListStringsBody(result.albums, parts, cdn, cdbs);
    }

    public static ListPairBody parseShareStatusResponse(final String xml) {
        ArrayList<String> tag_list = new ArrayList<>();
        ArrayList<ShareStatusEntry> items = new ArrayList<>();
        // An entry fills up from the tags seen so far and is added only when its status tag
        // arrives, after which a new entry starts. For example, ids then status then more ids
        // yields one entry, and the trailing ids are dropped; a repeated tag before status
        // overwrites the earlier value.
        ShareStatusEntry item = new ShareStatusEntry();
        ParseResult result = new RawResponseParser().parse(xml);
        for (TaggedValue p : result.tagValues) {
            switch (p.getTag()) {
                case SHARE_REQUEST_ID:
                    item.shareRequestId = p.value;
                    break;
                case T_ALIAS_ID:
                    item.aliasId = p.value;
                    break;
                case R_ALIAS_ID:
                    item.rAliasId = p.value;
                    break;
                case T_NICKNAME:
                    item.tNickname = p.value;
                    break;
                case R_NICKNAME:
                    item.rNickname = p.value;
                    break;
                case T_MAIL_ADDRESS:
                    item.tMailAddress = p.value;
                    break;
                case R_MAIL_ADDRESS:
                    item.rMailAddress = p.value;
                    break;
                case STATUS:
                    item.status = p.value;
                    items.add(item);
                    item = new ShareStatusEntry();
                    break;
            }
        }
        return new ListPairBody(result.albums, items);
    }

    public static ListStringsListBody parseAliasResponse(final String xml) {
        ArrayList<String> tag_list = new ArrayList<>();
        String nickname = "";
        String mail_address = "";
        String alias_id = "";
        ParseResult result = new RawResponseParser().parse(xml);
        // The three strings start empty and take the last value of the T_ALIAS_ID, R_ALIAS_ID and
        // CREATE_DT tags in turn, then go to the body with the raw parse's content-file list.
        for (TaggedValue p : result.tagValues) {
            switch (p.getTag()) {
                case T_ALIAS_ID:
                    alias_id = p.value;
                    break;
                case R_ALIAS_ID:
                    mail_address = p.value;
                    break;
                case CREATE_DT:
                    nickname = p.value;
                    break;
            }
        }
        return new ListStringsListBody(result.albums, alias_id, mail_address, nickname, result.contentFiles);
    }
}
