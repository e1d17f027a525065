/*
 * Dialog click listener that keeps a reference to an ImagePickerActivity; its onClick ignores both
 * the dialog and the button index.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class ImagePickerClickListener implements DialogInterface.OnClickListener {
    final ImagePickerActivity activity;

    /**
     * Constructor
     * @param activity Pointer to ImagePickerActivity
     */
    ImagePickerClickListener(ImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
    }
}
