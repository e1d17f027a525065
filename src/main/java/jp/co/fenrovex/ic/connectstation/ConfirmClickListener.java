package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

    final EditActivity activity;

    ConfirmClickListener(EditActivity view) {
        activity = view;
    }

    @Override
    public final void onClick(View view) {
        // Hands the cancel off to EditActivity through cancelEdit.
        activity.cancelEdit();
    }
};
