/*
 * Background task that sends the device-registration request for a mail address and password.
 * doInBackground expects at least two strings, mail first and password second, and needs the
 * fragment's j() to be a CigLoginActivity; otherwise it does nothing. When the shared ShareManager
 * is not idle, it reports CONNECTION_ERROR through RegisterCallback at once. Otherwise it builds
 * the parameter list and enqueues a POST on the shared RequestQueue, with a LoginResponseHandler
 * holding the callback and the credentials. Results arrive only through that handler and callback;
 * the task itself always returns null.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.session.ErrorCallback;
import jp.co.fenrovex.ic.connectstation.cig.session.LoginResponseHandler;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.session.http.RequestQueue;
import jp.co.fenrovex.ic.connectstation.cig.drs.request.ApiParam;
import jp.co.fenrovex.ic.connectstation.cig.drs.request.DrsRequestBuilder;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.util.AppInfo;

public final class RegisterDeviceTask extends AsyncTask {
    final LoginFragment fragment;

    public RegisterDeviceTask(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] objArr) {
        String[] strArr = (String[]) objArr;
        // Fewer than two strings, or a j() that is not a CigLoginActivity, ends the task without
        // any callback.
        if (strArr.length >= 2 && (this.fragment.j() instanceof CigLoginActivity)) {
            CigLoginActivity activity = (CigLoginActivity) this.fragment.j();
            ErrorCallback callback = new RegisterCallback(this, activity);
            ShareManager shareManager = ShareManager.getInstance();
            String mailAddress = strArr[0];
            String loginPassword = strArr[1];
            // A non-idle ShareManager fails at once, and the callback still delivers the error on
            // the UI thread like a server error.
            if (!shareManager.isIdle()) {
                callback.onError(ErrorCode.CONNECTION_ERROR);
            } else {
                String language = AppInfo.getInstance().currencySymbol;
                String model = AppInfo.getInstance().label;
                String pairingId = shareManager.session.password;
                String firmwareVersion = AppInfo.getInstance().version;
                // Parameters are added in this order, and several are passed as null; how null
                // values are handled is left to DrsRequestBuilder.addParam.
                List requestParams = new ArrayList();
                DrsRequestBuilder.addParam(requestParams, ApiParam.IF_VER, (String) null);
                DrsRequestBuilder.addParam(requestParams, ApiParam.MAIL_ADDRESS, mailAddress);
                DrsRequestBuilder.addParam(requestParams, ApiParam.COUNTRY, (String) null);
                DrsRequestBuilder.addParam(requestParams, ApiParam.LANGUAGE, language);
                DrsRequestBuilder.addParam(requestParams, ApiParam.USER_PW, loginPassword);
                DrsRequestBuilder.addParam(requestParams, ApiParam.PW, pairingId);
                DrsRequestBuilder.addParam(requestParams, ApiParam.CORP_NM, "EXAMPLECORP");
                DrsRequestBuilder.addParam(requestParams, ApiParam.INDUSTRY_CD, "999");
                DrsRequestBuilder.addParam(requestParams, ApiParam.MODEL_ID, "CSM");
                DrsRequestBuilder.addParam(requestParams, ApiParam.MODEL_NM, "ConnectStationMobile");
                DrsRequestBuilder.addParam(requestParams, ApiParam.ID, model);
                DrsRequestBuilder.addParam(requestParams, ApiParam.MAC_ADDRESS, "00:00:00:00:00:00");
                DrsRequestBuilder.addParam(requestParams, ApiParam.FIRM_VER, firmwareVersion);
                DrsRequestBuilder.addParam(requestParams, ApiParam.CLASS_P, (String) null);
                DrsRequestBuilder.addParam(requestParams, ApiParam.SERIAL_NO, (String) null);
                DrsRequestBuilder.addParam(requestParams, ApiParam.ICON_TYPE, (String) null);
                // The mail address and password also go to LoginResponseHandler so they are
                // available when the response is handled; false is passed as createPostRequest's
                // last argument.
                RequestQueue.getInstance().enqueue(DrsRequestBuilder.createPostRequest("device.registration", requestParams, false), new LoginResponseHandler(shareManager, callback, mailAddress, loginPassword));
            }
        }
        return null;
    }
}
