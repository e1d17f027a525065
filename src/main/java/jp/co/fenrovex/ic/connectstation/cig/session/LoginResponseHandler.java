/*
 * Processes the login reply, the step that leads to the service setup request. It checks the
 * result string, then parses the ALIAS_ID, ACCESS_ID and PW tags and checks the parsed list. It
 * then stores the session credentials in the shared DefaultCredentials and in the preferences,
 * replaces owner.account, and calls ShareManager.requestServiceSetup with the same callback. That
 * call reads owner.account.aliasId, so the account has to be replaced before it runs.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.AccountInfo;
import jp.co.fenrovex.ic.connectstation.cig.CigPreferences;
import jp.co.fenrovex.ic.connectstation.cig.PreferenceKey;
import jp.co.fenrovex.ic.connectstation.cig.session.http.DefaultCredentials;
import jp.co.fenrovex.ic.connectstation.cig.session.http.ResponseCallback;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ListThreeStringsBody;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ParseResult;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.RawResponseParser;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.TaggedValue;

/**
 * Handles login response and initiates session setup on success.
 */
public final class LoginResponseHandler implements ResponseCallback {
    final ErrorCallback callback;
    final ShareManager owner;
    final String mailAddress;
    final String password;

    /**
     * mailAddress and password are the values passed in by the caller; they are kept for the
     * AccountInfo built on success.
     */
    public LoginResponseHandler(ShareManager owner, ErrorCallback cb, String mailAddress, String password) {
        this.owner = owner;
        this.callback = cb;
        this.mailAddress = mailAddress;
        this.password = password;
    }

    /**
     * On success, stores the session credentials and the account, then requests the service setup
     */
    @Override
    public final void onResponse(String response, int status) {
        ErrorCode errCode = ErrorCode.fromResultString(response, status);
        List<String> resultList;
        // A failed result string goes straight to the callback without recordError, so it never
        // starts the manager's busy window.
        if (ErrorCode.NO_ERROR != errCode) {
            callback.onError(errCode);
            return;
        } else {
            resultList = new ArrayList();
        }
        ParseResult parsed = new RawResponseParser().parse(response);

        String accessId = "";
        String myId = "";
        String password = "";
        // Tags other than these three are ignored. A repeated tag keeps its last value, and a
        // missing one leaves the empty string.
        for (TaggedValue nameAndValue : parsed.tagValues) {

            switch (nameAndValue.getTag()) {
                case ALIAS_ID:
                    myId = nameAndValue.value;
                    break;
                case ACCESS_ID:
                    accessId = nameAndValue.value;
                    break;
                case PW:
                    password = nameAndValue.value;
                    break;
                default:
                    break;
            }
        }
        ListThreeStringsBody auth = new ListThreeStringsBody(parsed.albums, accessId, myId, password);
        errCode = ErrorCode.fromResponseList(auth.items, status);
        // A failure in the parsed list is passed to recordError before the callback sees it, and
        // the account and credentials are left unchanged.
        if (ErrorCode.NO_ERROR != errCode) {
            owner.recordError(errCode);
            callback.onError(errCode);
            return;
        }
        DefaultCredentials credentials = owner.session;
        // The credentials are replaced only when both auth.label and auth.extra are non-empty.
        // Otherwise the access ID and password already held stay in the session and the
        // preferences.
        if (!auth.label.isEmpty() && !auth.extra.isEmpty()) {
            credentials.accessId = auth.label;
            credentials.password = auth.extra;
            CigPreferences.putString(PreferenceKey.KEY_SESSION_INFO_ACCESS_ID.key, owner.session.accessId);
            CigPreferences.putString(PreferenceKey.KEY_SESSION_INFO_PASSWORD_ID.key, owner.session.password);
        }

        // this.password is the password given to the constructor, not the PW value parsed above.
        // auth.value becomes the alias ID, and requestServiceSetup rejects the call with
        // UNEXPECTED_ERROR if it is empty.
        owner.account = new AccountInfo(auth.value, mailAddress, this.password);
        ShareManager.requestServiceSetup(owner, callback);
    }
}
