/*
 * Watches every activity of the app to gate access and to drive device discovery and session
 * handling around foreground and background changes. onActivityStarted records the current
 * activity and finishes screens that fail the trial check. It also finishes screens other than
 * DeviceActivity that lack storage read permission, then starts or stops discovery depending on
 * which screen came up. A count of started activities goes up in onActivityStarted and down in
 * onActivityStopped; reaching zero marks the app Background, and the next start marks it
 * Foreground, with a logout or reconnect at those moments. Discovery and the device list live in
 * the DeviceManager singleton, which other code shares.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.a;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.cig.CigLoginActivity;
import jp.co.fenrovex.ic.connectstation.cig.CigReceiveActivity;
import jp.co.fenrovex.ic.connectstation.cig.CigSettingActivity;
import jp.co.fenrovex.ic.connectstation.cig.CigTopActivity;
import jp.co.fenrovex.ic.connectstation.messages.MessageIds;
import jp.co.fenrovex.ic.connectstation.preview.PreviewCacheManager;

public final class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    final App app;
    /**
     * Raised on each start that passes the trial check and lowered on each stop; when a stop
     * brings it to zero the app is treated as background.
     */
    private int activityCount;
    
    public ActivityLifecycleHandler(App application) {
        app = application;
        activityCount = 0;
    }
    
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        new StringBuilder("onActivityCreated: ").append(activity.getLocalClassName());
        if (activity instanceof DeviceActivity) {
            DeviceActivity da = (DeviceActivity) activity;
            /* If brought to front, mark it and finish */
            if ((activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                new StringBuilder("FLAG_ACTIVITY_BROUGHT_TO_FRONT: ").append(activity.getLocalClassName());
                // Marking the instance keeps onActivityDestroyed from stopping discovery and
                // clearing the device list, so finishing this duplicate leaves the existing
                // discovery state in place.
                da.nothing = true;
                activity.finish();
            }
        }
    }
    
    @Override
    public final void onActivityDestroyed(Activity activity) {
        new StringBuilder("onActivityDestroyed: ").append(activity.getLocalClassName());
        // Only a DeviceActivity that was not finished as a brought-to-front duplicate stops
        // discovery and empties the device list.
        if (activity instanceof DeviceActivity && !(((DeviceActivity) activity).nothing)) {
            DeviceManager.getInstance().stopDiscovery();
            DeviceManager.getInstance().devices.clear();
        }
    }
    
    @Override
    public final void onActivityPaused(Activity activity) {
        new StringBuilder("onActivityPaused: ").append(activity.getLocalClassName());
    }
    
    @Override
    public final void onActivityResumed(Activity activity) {
        new StringBuilder("onActivityResumed: ").append(activity.getLocalClassName());
    }
    
    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        new StringBuilder("onActivitySaveInstanceState: ").append(activity.getLocalClassName());
    }
    
    @Override
    public final void onActivityStarted(Activity activity) {
        new StringBuilder("onActivityStarted: ").append(activity.getLocalClassName());
        
        // Set before any check, so even a screen finished just below becomes currentActivity;
        // UpdateContentListener and RefreshCurrentFragmentRunnable read this field.
        app.currentActivity = activity;
        // On a failed trial check the connected session is dropped and the screen finished; the
        // return also skips the activityCount increment and the foreground handling below.
        if (!TrialExpiryChecker.isValid()) {
            DeviceManager.getInstance().connectedDevice = null;
            activity.finish();
            return;
        }
        if (!App.hasReadStoragePermission(activity)) {
            if (activity instanceof DeviceActivity) {
                // The flag is set before the call so that, while the permission stays missing, the
                // call is made once for the app rather than on every DeviceActivity start.
                if (!app.permissionRequested) {
                    app.permissionRequested = true;
                    a.a(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
                }
            } else {
                // Screens other than DeviceActivity are closed without the permission, yet
                // activityCount is still incremented below.
                activity.finish();
            }
        } else {
            MessageIds.getInstance();

            if (activity instanceof DeviceActivity) {
                DeviceActivity deviceActivity = (DeviceActivity) activity;
                DiscoveryFragment discoveryFragment = deviceActivity.findDiscoveryFragment();
                EulaFragment eulaFragment = deviceActivity.findEulaFragment();
                DeviceFragment deviceFragment = deviceActivity.findDeviceFragment();
                // With the discovery fragment present, a search starts only when no alert is up
                // and no devices are known yet; with only the device fragment and no EULA
                // fragment, discovery starts directly.
                if (discoveryFragment != null) {
                    if (!discoveryFragment.alertShowing && DeviceManager.getInstance().devices.size() == 0) {
                        discoveryFragment.startSearch();
                    }
                } else if (eulaFragment == null && deviceFragment != null) {
                    DeviceManager.getInstance().startDiscovery(activity);
                }
            } else if (activity instanceof CigTopActivity) {
                // The top screen stops discovery and logs out the first session that holds a
                // session id; ClearTasksCallback empties the device list once that logout reports.
                DeviceManager.getInstance().stopDiscovery();
            
                for (ConnectSession session : (ArrayList<ConnectSession>) DeviceManager.getInstance().devices) {
                    if (session.sessionId == null) {
                        continue;
                    }
                    session.logout(new ClearTasksCallback(this));
                    break;
                }
            } else if (activity instanceof CigLoginActivity || activity instanceof CigReceiveActivity || activity instanceof CigSettingActivity) {
                // these screens are left alone
            } else {
                // Of the remaining screens only an ImagePickerActivity whose cigSend is false
                // starts discovery; any other screen leaves discovery as it is.
                boolean temp = false;
                if (activity instanceof ImagePickerActivity) {
                    ImagePickerActivity imagePickerActivity = (ImagePickerActivity) activity;
                    if (!imagePickerActivity.cigSend) {
                        temp = true;
                    }
                }
                if (temp) {
                    DeviceManager.getInstance().startDiscovery(activity);
                }
            }
        }
        activityCount++;
        // The first start after a stop brought the count to zero flips the app back to Foreground;
        // a connected session without a session id is then reconnected unless the screen is a
        // DeviceActivity, and LoginResultCallback handles the result.
        if (app.appState.equals(AppState.Background)) {
            app.appState = AppState.Foreground;
            if (!(activity instanceof DeviceActivity)) {
                ConnectSession session = DeviceManager.getInstance().connectedDevice;
                if (session != null && session.sessionId == null) {
                    session.connect(new LoginResultCallback(this, activity));
                }
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        new StringBuilder("onActivityStopped: ").append(activity.getLocalClassName());
        activityCount--;
        // The work below runs only when the last started activity stops and flagUnused is false.
        if (activityCount > 0 || app.flagUnused) {
            return;
        }
        app.appState = AppState.Background;
        
        // Only the first session with a session id is looked at, because the loop breaks after it;
        // it is logged out only if it is no longer valid, preview caching is not busy and no login
        // is in progress.
        for (ConnectSession session : (ArrayList<ConnectSession>) DeviceManager.getInstance().devices) {
            if (session.sessionId == null) {
                continue;
            }
            if (!session.sessionValid) {
                PreviewCacheManager.getInstance();
                if (!PreviewCacheManager.isBusy() && !session.loginInProgress) {
                    // The service is started before logout and is stopped by
                    // LogoutResultCallback when the check reports back.
                    activity.startService(new Intent(activity, DownloadUploadService.class));
                    session.logout(new LogoutResultCallback(this, activity));
                }
            }
            break;
        }
        // Discovery always stops on going to the background; the device list is kept unless the
        // stopping screen is a DeviceActivity whose discovery fragment reports its search stopped.
        DeviceManager.getInstance().stopDiscovery();
        if (activity instanceof DeviceActivity) {
            DiscoveryFragment discoveryFragment = ((DeviceActivity) activity).findDiscoveryFragment();
            if (discoveryFragment != null && discoveryFragment.searchStopped) {
                DeviceManager.getInstance().devices.clear();
            }
        }
    }
}
