package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {

    final EditActivity activity;

    SaveClickListener(EditActivity view) {
        activity = view;
    }

    @Override
    public final void onClick(View view) {
        // Hands the save off to EditActivity through saveProperty.
        activity.saveProperty();
    }
}
