/*
 * Runs 5 seconds after a search starts and decides its outcome from the shared device list. If
 * something is connectable, a single device is connected at once through a ConnectResultCallback.
 * Several devices open the device list, but only while the app is in the foreground. With nothing
 * connectable, the first run reschedules itself and sets timeoutFired. The second run shows a
 * failure alert when o() is true and stops discovery.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.AlertDialog;

final class SearchTimeoutTask implements Runnable {
    final DiscoveryFragment fragment;

    SearchTimeoutTask(DiscoveryFragment outer) {
        super();
        this.fragment = outer;
    }

    @Override
    public final void run() {
        if (DiscoveryFragment.hasConnectableDevice()) {
            if (DeviceManager.getInstance().devices.size() == 1) {
                ConnectSession session = DeviceManager.getInstance().devices.get(0);
                DeviceManager.getInstance().connectDevice(session, this.fragment.j(), new ConnectResultCallback(this.fragment, session));
            } else {
                DeviceActivity act = (DeviceActivity) this.fragment.j();
                // Returning here skips the searchStopped reset below, so the spinner stays shown.
                if (act == null) {
                    return;
                }
                if (((App) act.getApplication()).appState == AppState.Foreground) {
                    act.showDeviceFragment();
                }
            }
            this.fragment.setSearchStopped(false);
        } else if (this.fragment.timeoutFired) {
            DiscoveryFragment discoveryFragment = this.fragment;
            if (discoveryFragment.o()) {
                String msg = discoveryFragment.a(R.string.gl_CMSTSearchFail, new Object[]{discoveryFragment.a(R.string.gl_ReSearch)});
                AlertDialog.Builder builder = new AlertDialog.Builder(discoveryFragment.j());
                builder.setMessage(msg);
                builder.setPositiveButton(discoveryFragment.a(R.string.gl_OK), new SearchFailOkListener(discoveryFragment));
                builder.setOnDismissListener(new SearchFailDismissListener(discoveryFragment));
                builder.show();
                discoveryFragment.alertShowing = true;
            }
            this.fragment.setSearchStopped(false);
            DeviceManager.getInstance().stopDiscovery();
        } else {
            // first timeout: give the search one more period
            this.fragment.scheduleSearchTimeout();
            this.fragment.timeoutFired = true;
        }
    }
}
