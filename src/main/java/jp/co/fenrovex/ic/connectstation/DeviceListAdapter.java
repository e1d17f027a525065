/*
 * List adapter over a caller-supplied list of ConnectSession objects, filling each list_device row
 * with the session's serverName and serverId.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class DeviceListAdapter extends BaseAdapter {
    /**
     * One flag for all rows: when false, isEnabled returns false at every position; DeviceFragment
     * clears it outside IDLE.
     */
    boolean enabled = true;
    private List items;

    public DeviceListAdapter(List _items) {
        this.items = _items;
    }

    public final boolean isEnabled(int position) {
        return this.enabled;
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * The position serves as the ID, so a row's ID shifts when entries before it are added or
     * removed.
     */
    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View row;
        ConnectSession device = (ConnectSession) getItem(position);
        // Recycled rows are reused as they are; only new rows are inflated, with no parent
        // attached.
        if (convertView == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_device, null);
        } else {
            row = convertView;
        }
        ((TextView) row.findViewById(R.id.uiid_devicethmb_nameLabel)).setText(device.serverName);
        ((TextView) row.findViewById(R.id.uiid_devicethmb_identifierLabel)).setText(device.serverId);
        return row;
    }
}
