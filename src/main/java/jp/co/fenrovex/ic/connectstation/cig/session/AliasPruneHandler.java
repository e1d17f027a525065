/*
 * Validates a share-status response in two stages and stores the returned entries through
 * ShareManager. It then prunes downloader albums and URL-index entries whose alias is not among
 * the confirmed requests. If confirmed requests remain, it hands the callback on to
 * ShareManager.requestDownloadLists; otherwise the callback receives NO_ERROR.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.connectstation.cig.RequestRepository;
import jp.co.fenrovex.ic.connectstation.cig.ShareInfo;
import jp.co.fenrovex.ic.connectstation.cig.download.Album;
import jp.co.fenrovex.ic.connectstation.cig.download.XmlTag;
import jp.co.fenrovex.ic.connectstation.cig.download.DownloadManager;
import jp.co.fenrovex.ic.connectstation.cig.download.Record;
import jp.co.fenrovex.ic.connectstation.cig.session.http.ResponseCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ListPairBody;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ResponseParser;

final class AliasPruneHandler implements ResponseCallback {
    final ShareManager owner;
    final ErrorCallback callback;

    AliasPruneHandler(ShareManager shareManager, ErrorCallback errorCallback) {
        this.owner = shareManager;
        this.callback = errorCallback;
    }

    @Override
    public final void onResponse(String responseBody, int statusCode) {
        String body = responseBody;
        int code = statusCode;
        // A failure at this first stage goes straight to the callback and is not recorded on the
        // owner, unlike the list-level failure below.
        ErrorCode status = ErrorCode.fromResultString(body, code);
        if (ErrorCode.NO_ERROR != status) {
            this.callback.onError(status);
            return;
        }
        ListPairBody result = ResponseParser.parseShareStatusResponse(body);
        // A failure here is reported first and then stored through owner.recordError.
        ErrorCode listResult = ErrorCode.fromResponseList(result.items, code);
        if (ErrorCode.NO_ERROR != listResult) {
            this.callback.onError(listResult);
            this.owner.recordError(listResult);
            return;
        }
        // A false result from updateShareInfo stops the flow before any pruning and reports
        // UNEXPECTED_ERROR instead of a server code.
        if (!ShareManager.updateShareInfo(this.owner, result.subItems)) {
            this.callback.onError(ErrorCode.UNEXPECTED_ERROR);
            return;
        }
        DownloadManager dmngr = this.owner.downloader;
        RequestRepository record = this.owner.shareInfoList;
        // Drop albums whose alias no longer belongs to a confirmed request.
        List<String> staleAliases = new ArrayList<>();
        // Aliases are gathered first and removed after this loop, so removeAlbumsByAlias never
        // runs while albums is being iterated. Example: confirmed aliases A and B, albums tagged A
        // and C, so only C is removed.
        for (Map.Entry<String, Album> entry : dmngr.albums.entrySet()) {
            String alias = ((Record) entry.getValue()).getAttribute(XmlTag.T_ALIAS_ID);
            boolean found = false;
            Iterator it = record.getConfirmedRequests().iterator();
            while (it.hasNext()) {
                if (((ShareInfo) it.next()).aliasId.equals(alias)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                staleAliases.add(alias);
            }
        }
        for (String alias2 : staleAliases) {
            dmngr.removeAlbumsByAlias(alias2);
        }
        // Iterates over a copy because entries are removed from index.urlMap inside the loop.
        for (Map.Entry<String, ?> entry2 : new HashMap<>(dmngr.index.urlMap).entrySet()) {
            // Here the map key itself is the alias, so an index entry survives only when some
            // confirmed request has that aliasId; keys A and D against A and B drop D.
            String alias3 = entry2.getKey();
            boolean found2 = false;
            Iterator it2 = record.getConfirmedRequests().iterator();
            while (it2.hasNext()) {
                if (((ShareInfo) it2.next()).aliasId.equals(alias3)) {
                    found2 = true;
                    break;
                }
            }
            if (!found2) {
                dmngr.index.urlMap.remove(alias3);
            }
        }
        // With no confirmed requests left there are no aliases to request lists for, so the flow
        // ends here with NO_ERROR as the success signal.
        if (this.owner.shareInfoList.getConfirmedRequests().size() == 0) {
            this.callback.onError(ErrorCode.NO_ERROR);
            return;
        }
        List activeAliases = new ArrayList();
        // The alias list follows the order of getConfirmedRequests and is sent together with the
        // account's own aliasId.
        List confirmed = new ArrayList(this.owner.shareInfoList.getConfirmedRequests());
        Iterator it3 = confirmed.iterator();
        while (it3.hasNext()) {
            ShareInfo info = (ShareInfo) it3.next();
            activeAliases.add(info.aliasId);
        }
        ShareManager.requestDownloadLists(this.owner, this.callback, this.owner.account.aliasId, activeAliases);
    }
}
