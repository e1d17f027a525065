/*
 * Handles the outcome of an upload batch check. If the batch failed, at least one status came back
 * and the fragment is still attached, a non-cancelable error dialog is built from the first
 * status. In every other case the held items continue through convertAndUpload. When all statuses
 * are of the unsupported type, the dialog offers Cancel plus an OK that hands n to RetryListener;
 * other failures get only an OK button.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.AlertDialog;

import java.util.List;

final class UploadBatchResultHandler implements UploadBatchCallback {
    final ProgressFragment owner;
    final ConnectSession item;
    final List items;

    UploadBatchResultHandler(final ProgressFragment owner, final ConnectSession item, final List items) {
        this.owner = owner;
        this.item = item;
        this.items = items;
    }

    @Override
    public void onBatchResult(final Boolean b, final List<TransferStatus> list, final Long n) {
        // A detached fragment (null activity) skips the dialog and goes on to convertAndUpload
        // even on failure. b must not be null.
        if (this.owner.getActivity() != null && !b && list != null && list.size() > 0) {
            final String errorMessage = ProgressFragment.errorMessageFor(this.owner, list.get(0), this.item);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getActivity());
            builder.setMessage(errorMessage);
            // The unsupported-only check decides which buttons the dialog offers.
            if (AssetTransferManager.getInstance().isUnsupportedOnly(list)) {
                builder.setNegativeButton(this.owner.getString(R.string.gl_Cancel), new NegativeCancelListener(this, list));
                builder.setPositiveButton(this.owner.getString(R.string.gl_OK), new RetryListener(this, n));
            }
            else {
                builder.setNegativeButton(this.owner.getString(R.string.gl_OK), new OkClickListener(this, list));
            }
            builder.setOnCancelListener(new DialogCancelListener(this, list));
            builder.setCancelable(false);
            builder.show();
        }
        else {
            ProgressFragment.convertAndUpload(this.owner, this.items, this.item);
        }
    }
}
