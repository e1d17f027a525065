/*
 * Process-wide singleton owning the devices list, the registered refreshable fragments and network
 * service discovery. startDiscovery gets the NsdManager on a helper thread with a three second
 * wait, then browses for "_http._tcp" services through NsdDiscoveryListener; stopDiscovery tears
 * this down. connectDevice logs out the first session holding a sessionId, then logs the chosen
 * device in and reports through ConnectResultListener.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class DeviceManager {
    private static DeviceManager instance = new DeviceManager();
    /**
     * Shared with DeviceListAdapter and indexed by tap position, so its order decides both what
     * rows show and which session a tap picks.
     */
    final ArrayList<ConnectSession> devices = new ArrayList<ConnectSession>();
    /**
     * Holds DeviceListRefreshable entries; DeviceFragment adds itself in x and removes itself in
     * y.
     */
    final ArrayList fragments = new ArrayList();
    ConnectSession connectedDevice = null;
    private NsdManager.DiscoveryListener discoveryListener = null;
    /**
     * Written by NsdManagerInitTask on the helper thread; startDiscovery treats non-null as a
     * discovery already running and restarts it.
     */
    NsdManager nsdManager = null;
    int resolveState = 0;

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return instance;
    }

    /**
     * Calls refresh on each registered entry; the cast assumes every item in fragments implements
     * DeviceListRefreshable.
     */
    static void notifyDeviceListChanged(DeviceManager manager) {
        for (DeviceListRefreshable listener : (ArrayList<DeviceListRefreshable>) manager.fragments) {
            listener.refresh();
        }
    }

    public final void startDiscovery(Context context) {
        // A running discovery is stopped and a new start is posted on the main looper 100 ms
        // later; since stopDiscovery nulls nsdManager, that later call takes the setup path.
        if (this.nsdManager != null) {
            stopDiscovery();
            new Handler(Looper.getMainLooper()).postDelayed(new DiscoveryRestartTask(this, context), 100);
            return;
        }
        this.discoveryListener = new NsdDiscoveryListener(this);
        // The NsdManager is fetched on a separate thread; give up after 3 seconds
        Lock androidLock = new ReentrantLock();
        Condition androidCondition = androidLock.newCondition();
        // The lock is taken before the task is posted, so the task's signal cannot fire before
        // await begins; await releases the lock while it waits.
        androidLock.lock();
        HandlerThread thread = new HandlerThread("getSystemService");
        thread.start();
        new Handler(thread.getLooper()).post(new NsdManagerInitTask(this, context, androidLock, androidCondition));
        try {
            // await yields false after three seconds without a signal, which also happens when
            // getSystemService returns null, because NsdManagerInitTask then never signals.
            boolean connect_awake = androidCondition.await(3, TimeUnit.SECONDS);
            androidLock.unlock();
            if (!connect_awake) {
                AlertDialog.Builder connect_alert = new AlertDialog.Builder(context);
                connect_alert.setMessage("Android has been broken. Restart device ASAP!");
                // This second setMessage replaces the first, so the dialog shows the
                // ms_SystemServiceInvalid text.
                connect_alert.setMessage(context.getResources().getString(R.string.ms_SystemServiceInvalid));
                connect_alert.setPositiveButton(R.string.gl_OK, new ServiceErrorClickListener(this));
                connect_alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Checked after the wait because the helper thread may not have stored a manager; 1 is
        // NsdManager.PROTOCOL_DNS_SD.
        if (this.nsdManager != null) {
            this.nsdManager.discoverServices("_http._tcp", 1, this.discoveryListener);
        }
    }

    /**
     * If a device already holds a session, logout runs first and the new login proceeds only
     * on true. Otherwise the device logs in directly.
     */
    public final void connectDevice(ConnectSession device, Context context, ConnectResultListener resultListener) {
        if (context != null) {
            ConnectivityManager connect_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connect_manager != null) {
                NetworkInfo networkInfo = connect_manager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    new StringBuilder("connectDevice networkInfo=").append(networkInfo);
                    if (networkInfo.isConnectedOrConnecting()) {
                        networkInfo.getType();
                    }
                }
            }
        }
        ConnectSession connected = findConnectedDevice();
        if (connected != null) {
            connected.logout(new ConnectStepListener(this, device, resultListener));
            return;
        }
        device.login(new ConnectResultFallback(this, resultListener));
    }

    /**
     * Returns the first device in list order whose sessionId is non-null, or null if none has one.
     */
    private ConnectSession findConnectedDevice() {
        Iterator iter = this.devices.iterator();
        while (iter.hasNext()) {
            ConnectSession device = (ConnectSession) iter.next();
            if (device.sessionId != null) {
                return device;
            }
        }
        return null;
    }

    /**
     * Linear search by serverId; devices with no serverId never match, and a null identifier
     * matches nothing.
     */
    public final ConnectSession findDeviceByIdentifier(String identifier) {
        for (Object item : this.devices) {
            ConnectSession device = (ConnectSession) item;
            String connect_device_identifier = device.serverId;
            if (connect_device_identifier != null && connect_device_identifier.equals(identifier)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Works even if discovery never started: the stop call is skipped, but the fields are still
     * cleared so the next startDiscovery sets up from scratch.
     */
    public final void stopDiscovery() {
        if (!(this.nsdManager == null || this.discoveryListener == null)) {
            this.nsdManager.stopServiceDiscovery(this.discoveryListener);
        }
        this.nsdManager = null;
        this.discoveryListener = null;
        this.resolveState = 0;
    }
}
