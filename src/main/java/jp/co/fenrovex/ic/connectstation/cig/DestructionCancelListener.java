/*
 * Cancel handler for the row confirmation dialog. Its onClick does nothing, so the list and the
 * progress state stay as they were.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.DialogInterface;

final class DestructionCancelListener implements DialogInterface.OnClickListener {
    final CigSendRequestListFragment fragment;

    DestructionCancelListener(CigSendRequestListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
