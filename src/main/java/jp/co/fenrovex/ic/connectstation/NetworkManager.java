/*
 * Process-wide singleton, created eagerly when the class loads, holding slots for a connectivity
 * manager and a network callback, both starting as null.
 */
package jp.co.fenrovex.ic.connectstation;

import android.net.ConnectivityManager;

public final class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    private static boolean registered = false;
    private static int counter = 1;
    ConnectivityManager.NetworkCallback networkCallback = null;
    ConnectivityManager connectivityManager = null;

    public static NetworkManager getInstance() {
        return instance;
    }
}
