/*
 * Opens CigTopActivity for a result with request code 0, only when j() returns a non-null
 * DeviceActivity.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.Intent;
import android.view.View;

import jp.co.fenrovex.ic.connectstation.cig.CigTopActivity;

final class CigButtonClickListener implements View.OnClickListener {
    final DiscoveryFragment fragment;

    CigButtonClickListener(DiscoveryFragment outer) {
        super();
        this.fragment = outer;
    }

    @Override
    public final void onClick(View l) {
        Intent intent;
        DeviceActivity act = (DeviceActivity) this.fragment.j();
        if (act != null) {
            intent = new Intent(act, CigTopActivity.class);
            act.startActivityForResult(intent, 0);
        }
    }
}
