/*
 * Validates a response by collecting its tagged fields into a ListMixedBody and checking the
 * resulting items. Unlike the chaining handlers it ends the flow itself. The callback gets either
 * the failing code, which is also recorded on the owner, or NO_ERROR.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.ic.connectstation.cig.session.http.ResponseCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ListMixedBody;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ParseResult;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.RawResponseParser;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.TaggedValue;

final class ListSyncHandler implements ResponseCallback {
    final ShareManager owner;
    final ErrorCallback callback;

    ListSyncHandler(ShareManager shareManager, ErrorCallback errorCallback) {
        this.owner = shareManager;
        this.callback = errorCallback;
    }

    @Override
    public final void onResponse(String responseBody, int statusCode) {
        String body = responseBody;
        int code = statusCode;
        ErrorCode status = ErrorCode.fromResultString(body, code);
        if (ErrorCode.NO_ERROR != status) {
            this.callback.onError(status);
            return;
        }
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        ParseResult result = new RawResponseParser().parse(body);
        String globalUserNumber = "";
        String mailAddress = "";
        // GLOBAL_USER_NUMBER and MAIL_ADDRESS keep the last value seen, while every ALIAS_ID is
        // appended in order, and other tags are ignored. Example: ALIAS_ID a1, MAIL_ADDRESS m,
        // ALIAS_ID a2 gives aliases [a1, a2], mail m and the user number at its initial value.
        Iterator iterator = result.tagValues.iterator();
        while (iterator.hasNext()) {
            TaggedValue tv = (TaggedValue) iterator.next();
            switch (tv.getTag()) {
                case GLOBAL_USER_NUMBER:
                    globalUserNumber = tv.value;
                    break;
                case MAIL_ADDRESS:
                    mailAddress = tv.value;
                    break;
                case ALIAS_ID:
                    arrayList2.add(tv.value);
                    break;
                default:
                    break;
            }
        }
        // The verdict comes from the body's items and the HTTP code; the collected fields are not
        // stored on the owner here.
        ErrorCode mixedResult = ErrorCode.fromResponseList(new ListMixedBody(result.albums, globalUserNumber, mailAddress, arrayList2).items, code);
        if (ErrorCode.NO_ERROR != mixedResult) {
            this.owner.recordError(mixedResult);
            this.callback.onError(mixedResult);
        } else {
            this.callback.onError(ErrorCode.NO_ERROR);
        }
    }
}
