/*
 * Processes the reply to one download-list request that ShareManager.requestDownloadLists enqueues
 * per target, and shares two fields with that waiting loop. On an error it sets owner.finished so
 * the loop stops polling, then passes the code to the callback. On success it records the contents
 * list URL for the target in the downloader's index, saves it, and increments
 * owner.completedCount, which the loop compares against the number of targets.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.download.DownloadManager;
import jp.co.fenrovex.ic.connectstation.cig.session.http.ResponseCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ListStringBody;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ParseResult;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.RawResponseParser;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.TaggedValue;

/**
 * Handles a download list response and registers the contents list URL of the target.
 */
final class DownloadListResponseHandler implements ResponseCallback {
    final String targetId;
    final ErrorCallback callback;
    final ShareManager owner;

    DownloadListResponseHandler(ShareManager owner, ErrorCallback cb, String id) {
        this.owner = owner;
        callback = cb;
        targetId = id;
    }

    /**
     * On success, stores the contents list URL and counts the target as done
     */
    @Override
    public final void onResponse(String response, int status) {
            // The first check covers the raw result string and HTTP status; a failure here is
            // reported without recordError, unlike the second check below.
            ErrorCode errCode = ErrorCode.fromResultString(response, status);
            List<String> resultList;
            if (ErrorCode.NO_ERROR != errCode) {
                owner.finished = true;
                callback.onError(errCode);
                return;
            } else {
                resultList = new ArrayList();
            }
            ParseResult parsed = new RawResponseParser().parse(response);

            String urlContentsList = "";

            for (TaggedValue nameAndValue : parsed.tagValues) {

                // Only the URL_CONTENTS_LIST tag matters here. If it repeats, the last value wins,
                // and if it is absent the URL stays empty.
                switch (nameAndValue.getTag()) {
                    case URL_CONTENTS_LIST:
                        urlContentsList = nameAndValue.value;
                        break;
                    default:
                        break;
                }
            }

            ListStringBody auth = new ListStringBody(parsed.albums, urlContentsList);
            // The second check inspects the parsed item list. Errors here also go through
            // recordError, so a SERVER_DB_ERROR makes the manager non-idle for its timeout.
            errCode = ErrorCode.fromResponseList(auth.items, status);
            if (ErrorCode.NO_ERROR != errCode) {
                owner.recordError(errCode);
                owner.finished = true;
                callback.onError(errCode);
                return;
            }

            DownloadManager dl = owner.downloader;
            dl.index.add(targetId, auth.label);
            dl.save();
            // The count is incremented only after the index is saved, so when the polling loop
            // sees the final count, every target is already stored.
            ++owner.completedCount;

    }
}
