/*
 * Single-method callback that receives the ErrorCode an operation finished with.
 */
package jp.co.fenrovex.ic.connectstation.cig.download;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

public interface DownloadCallback {

    void onRelationResult(ErrorCode errorCode);

}
