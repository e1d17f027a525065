/*
 * Network callback that, as soon as a network becomes available, makes it the process-wide
 * default, so that later connections of the app route over it.
 */
package jp.co.fenrovex.ic.connectstation;

import android.net.ConnectivityManager;
import android.net.Network;

final class BindNetworkCallback extends ConnectivityManager.NetworkCallback {
    final NetworkManager manager;

    BindNetworkCallback(NetworkManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onAvailable(Network network) {
        ConnectivityManager.setProcessDefaultNetwork(network);
    }
}
