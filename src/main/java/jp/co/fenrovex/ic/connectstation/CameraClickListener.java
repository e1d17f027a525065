/*
 * Click handler for the Normal-mode camera toolbar button; it forwards the tap straight to the
 * fragment's ImagePickerListener.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class CameraClickListener implements View.OnClickListener {
    final ImagePickerFragment owner;

    CameraClickListener(ImagePickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.listener.onCameraClick();
    }
}
