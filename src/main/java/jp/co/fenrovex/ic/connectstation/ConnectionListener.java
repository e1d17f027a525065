/*
 * Session listener that ItemInfoTask installs on the shared ShareManager. Success and error are
 * forwarded to the fragment on the UI thread, and cancel only advances the fragment's
 * progressIndex.
 */
package jp.co.fenrovex.ic.connectstation;

import jp.co.fenrovex.ic.connectstation.cig.session.SessionListener;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

final class ConnectionListener implements SessionListener {
    final ItemInfoTask parent;

    ConnectionListener(final ItemInfoTask parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        if (this.parent.owner.getActivity() != null) {
            this.parent.owner.getActivity().runOnUiThread(new ProgressCountRunnable(this));
        }
    }

    @Override
    public void onError(final ErrorCode errorCode) {
        if (this.parent.owner.getActivity() != null) {
            this.parent.owner.getActivity().runOnUiThread(new ConnectionErrorRunnable(this, errorCode));
        }
    }

    @Override
    public void onCancel() {
        // Runs on the calling thread and is not posted; ProgressCountRunnable later reads
        // progressIndex to compute the index it shows.
        this.parent.owner.progressIndex++;
    }
}
