/*
 * Fragment listing discovered devices and showing connection progress in the navigation bar. Its
 * ListView is bound to a DeviceListAdapter over DeviceManager's shared devices list, and row taps
 * start connects through DeviceItemClickListener. setState stores IDLE or CONNECTING, enables rows
 * only in IDLE and rebuilds the bar. x re-derives the state from pending logins and registers the
 * fragment with DeviceManager so notifyDeviceListChanged reaches it; y removes that registration.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.Iterator;

import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationStyle;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class DeviceFragment extends android.support.v4.a.u implements DeviceListRefreshable {
    /**
     * Stays null until a(View, Bundle) runs, which is why setState checks it before toggling rows.
     */
    private DeviceListAdapter adapter = null;
    /**
     * DeviceItemClickListener reads this to ignore taps while a connect is already CONNECTING.
     */
    int viewState = DeviceListState.IDLE;

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_device, container, false);
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // The orientation lock is lifted only when j() is non-null and MediaUtils.isTablet reports
        // false.
        if (!(j() == null || MediaUtils.isTablet(j()))) {
            j().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // The adapter keeps DeviceManager's devices list itself rather than a copy, so changes
        // there show up after notifyDataSetChanged.
        this.adapter = new DeviceListAdapter(DeviceManager.getInstance().devices);
        setState(DeviceListState.IDLE);
        ListView device_view = (ListView) view.findViewById(R.id.uiid_device_tableview);
        device_view.setAdapter(this.adapter);
        device_view.setOnItemClickListener(new DeviceItemClickListener(this));
    }

    /**
     * Entry point for DeviceManager.notifyDeviceListChanged via DeviceListRefreshable.
     */
    public final void refresh() {
        refreshList();
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    /**
     * Rows accept taps only in IDLE; any other state, such as CONNECTING, makes isEnabled return
     * false for every row.
     */
    public final void setState(int nextState) {
        this.viewState = nextState;
        if (this.adapter != null) {
            this.adapter.enabled = nextState == DeviceListState.IDLE;
        }
        updateNavigationBar();
    }

    /**
     * Rebuilt on each state change; if the fragment has no activity or the layout has no
     * navigation_bar, nothing changes. The close button's listener is replaced on every call.
     */
    private void updateNavigationBar() {
        DeviceActivity device_activity = (DeviceActivity) j();
        if (device_activity != null) {
            NavigationBar device_nav = (NavigationBar) device_activity.findViewById(R.id.navigation_bar);
            if (device_nav != null) {
                device_nav.setVisibility(View.VISIBLE);
                device_nav.setStyle(NavigationStyle.STANDARD);
                device_nav.setTitle(k().getString(R.string.gl_Title_CMSTSelect));
                device_nav.showCloseButton();
                device_nav.getCloseButton().setOnClickListener(new NavCloseClickListener(this, device_activity));
                // In IDLE the right-hand side is emptied, removing any spinner left from
                // CONNECTING.
                if (this.viewState == DeviceListState.IDLE) {
                    device_nav.clearRightItems();
                    return;
                }
                // While connecting, a progress spinner replaces the right-hand items
                LinearLayout right_container = (LinearLayout) device_nav.findViewById(NavigationBar.rightContainerId);
                right_container.removeAllViews();
                right_container.addView(new ProgressBar(device_nav.getContext(), null, android.R.attr.progressBarStyle));
            }
        }
    }

    @Override
    public final void x() {
        super.x();
        // Starts at IDLE and becomes CONNECTING if any session in DeviceManager still has
        // loginPending set, so taps stay blocked until that login ends.
        int next_state = DeviceListState.IDLE;
        Iterator iter = DeviceManager.getInstance().devices.iterator();
        while (iter.hasNext()) {
            if (((ConnectSession) iter.next()).loginPending) {
                next_state = DeviceListState.CONNECTING;
                break;
            }
        }
        setState(next_state);
        updateNavigationBar();
        DeviceActivity device_activity = (DeviceActivity) j();
        if (device_activity != null) {
            Toolbar top_bar = (Toolbar) device_activity.findViewById(R.id.toolbar);
            if (top_bar != null) {
                top_bar.setVisibility(View.GONE);
            }
        }
        DeviceManager discovery = DeviceManager.getInstance();
        // The contains check keeps a repeated x call from registering the fragment twice, so each
        // list change refreshes it once.
        if (!discovery.fragments.contains(this)) {
            discovery.fragments.add(this);
        }
    }

    @Override
    public final void y() {
        super.y();
        DeviceManager instance = DeviceManager.getInstance();
        // After removal, notifyDeviceListChanged no longer calls refresh on this fragment.
        if (instance.fragments.contains(this)) {
            instance.fragments.remove(this);
        }
    }

    /**
     * Does nothing when the fragment has no view or the view has no device table; otherwise it
     * tells the ListView's adapter to redraw from the shared list.
     */
    public final void refreshList() {
        View view = w();
        if (view != null) {
            ListView device_view = (ListView) view.findViewById(R.id.uiid_device_tableview);
            if (device_view != null) {
                ((DeviceListAdapter) device_view.getAdapter()).notifyDataSetChanged();
            }
        }
    }
}
