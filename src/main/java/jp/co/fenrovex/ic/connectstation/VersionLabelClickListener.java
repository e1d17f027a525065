/*
 * Version label tap handler that flips showVersion for taps under 300 ms apart.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;

final class VersionLabelClickListener implements View.OnClickListener {
    final DiscoveryFragment fragment;

    VersionLabelClickListener(DiscoveryFragment outer) {
        super();
        this.fragment = outer;
    }

    // a double tap toggles the label between version name and build number
    @Override
    public final void onClick(View l) {
        long now = System.currentTimeMillis();
        if (now - this.fragment.lastClickTime < 300) {
            this.fragment.showVersion = !this.fragment.showVersion;
            this.fragment.updateVersionLabel();
        }
        // Stored on every tap, so taps at 0, 200 and 400 ms toggle twice, at 200 and at 400.
        this.fragment.lastClickTime = now;
    }
}
