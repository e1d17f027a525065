/*
 * Receives the outcome of a batch download and decides what the user sees next. The batch's items
 * always join the fragment's downloaded list first. A canceled or error-free result, or a detached
 * fragment, goes straight to copying. Otherwise the error message comes from the first item's
 * session, or from the device whose id is in the fragment arguments when the batch was empty. The
 * errors are then shown directly, or, when AssetTransferManager.isUnsupportedOnly accepts them,
 * the user is asked whether to copy what did download.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.AlertDialog;

import java.util.List;

final class ErrorDialogHandler implements BatchCallback {
    final ProgressFragment owner;
    final List selected;
    final String tag;

    ErrorDialogHandler(ProgressFragment owner, List selected, String tag) {
        this.owner = owner;
        this.selected = selected;
        this.tag = tag;
    }

    @Override
    public final void onResult(Boolean canceled, List errors) {
        // The items are added before the checks so that the copy started in either branch includes
        // this batch.
        owner.downloadedItems.addAll(selected);
        // canceled is unboxed here, so it must not be null; a null or empty error list counts as
        // success.
        if (
            owner.getActivity() != null &&
                !canceled &&
                errors != null &&
                errors.size() > 0
        ) {
            String errorMessage;
            ConnectSession errorSession;

            if (selected.size() > 0) {
                ContentItem firstItem = (ContentItem) selected.get(0);
                errorSession = firstItem.getOwner().getContext();
                errorMessage = ProgressFragment.errorMessageFor(
                    owner,
                    (TransferStatus) errors.get(0),
                    errorSession
                );
            } else {
                // With no items there is no session to ask, so the device is looked up by the id
                // passed in the fragment arguments; if none is found, a generic connection-error
                // string is used.
                String serverId = owner.getArguments().getString("deviceId");
                errorSession = DeviceManager.getInstance().findDeviceByIdentifier(serverId);
                if (errorSession != null) {
                    errorMessage = ProgressFragment.errorMessageFor(
                        owner,
                        TransferStatus.NoConnectionToCMST,
                        errorSession
                    );
                } else {
                    errorMessage = owner.getString(R.string.ms_ConnectionError);
                }
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(owner.getActivity());
            dialogBuilder.setMessage(errorMessage);
            AssetTransferManager assetTransferManager = AssetTransferManager.getInstance();
            if (!AssetTransferManager.isUnsupportedOnly(errors)) {
                ProgressFragment.showTransferErrors(owner, errors, owner.totalCount, errorSession);
            } else {
                dialogBuilder.setNegativeButton(
                    owner.getString(R.string.gl_Cancel),
                    new DownloadErrorCancelButtonListener(this, errors)
                );
                dialogBuilder.setPositiveButton(
                    owner.getString(R.string.gl_OK),
                    new ConfirmDialogListener(this)
                );
                dialogBuilder.setOnCancelListener(
                    new DownloadErrorCancelListener(this, errors)
                );
                dialogBuilder.show();
            }
        } else {
            ProgressFragment.markCancelled(owner);
            ProgressFragment.beginCopy(owner, owner.downloadedItems, tag);
        }
    }
}
