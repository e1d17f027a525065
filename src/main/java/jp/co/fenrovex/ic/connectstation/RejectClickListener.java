/*
 * Handles the EULA reject button by finishing DeviceActivity without writing the KEY_EULA
 * preference. Nothing happens when j() yields null.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class RejectClickListener implements View.OnClickListener {

    final EulaFragment fragment;

    RejectClickListener(EulaFragment view) {
        fragment = view;
    }

    @Override
    public final void onClick(View view) {
        DeviceActivity app = (DeviceActivity)fragment.j();
        if (app != null) {
            app.finish();
        }
    }
}
