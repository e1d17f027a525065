/*
 * Dialog click listener that keeps a reference to an ImagePickerActivity; its onClick does nothing
 * with the dialog or the pressed button.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.DialogInterface;

final class ImagePickerDialogClickListener implements DialogInterface.OnClickListener {
    final ImagePickerActivity activity;

    /**
     * Constructor
     * @param activity Pointer to ImagePickerActivity
     */
    ImagePickerDialogClickListener(ImagePickerActivity activity)
    {
        this.activity = activity;
    }

    // リスナー本体
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
