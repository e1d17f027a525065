/*
 * Positive-button listener that CigSendRequestFragment.showAlert attaches to its alert. The
 * onClick body is empty, so a press only closes the dialog through AlertDialog's default handling.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

/**
 * アラート処理
 */
final class AlertOkClickListener implements DialogInterface.OnClickListener {

    private final CigSendRequestFragment fragment;

    AlertOkClickListener(final CigSendRequestFragment fragmentIn) {
        this.fragment = fragmentIn;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
