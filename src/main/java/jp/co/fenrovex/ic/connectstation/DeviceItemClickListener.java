/*
 * Starts a connection when a device row is tapped. The tap position indexes DeviceManager's
 * devices list directly, matching the adapter's order. Taps are ignored while the fragment is
 * detached or CONNECTING; otherwise the fragment switches to CONNECTING, MessageIds is reset and
 * connectDevice runs with a DeviceConnectCallback that later sets the final state.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.ic.connectstation.messages.MessageIds;

final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    final DeviceFragment fragment;

    DeviceItemClickListener(DeviceFragment deviceFragment) {
        this.fragment = deviceFragment;
    }

    public final void onItemClick(AdapterView view, View view2, int position, long id) {
        DeviceActivity device_activity = (DeviceActivity) this.fragment.j();
        if (device_activity != null) {
            ConnectSession connectSession = (ConnectSession) DeviceManager.getInstance().devices.get(position);
            DeviceFragment deviceFragment = this.fragment;
            if (deviceFragment.viewState != DeviceListState.CONNECTING) {
                deviceFragment.setState(DeviceListState.CONNECTING);
                MessageIds.reset();
                DeviceManager.getInstance().connectDevice(connectSession, device_activity, new DeviceConnectCallback(device_activity, connectSession, deviceFragment));
            }
        }
    }
}
