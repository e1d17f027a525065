/*
 * Searches the network for stations and decides what this screen shows meanwhile. startSearch
 * clears the shared DeviceManager list, starts discovery, arms a 5-second SearchTimeoutTask and
 * sets searchStopped. Resolved services enter the list through AddDeviceTask. The timeout task
 * then connects to a single device, opens the device list for several, or after a second empty
 * period shows a failure alert. updateSearchingState reads searchStopped, each session's
 * loginInProgress and the list size to switch between the spinning icon and the retry and cig
 * buttons. Dialog listeners and callbacks in the package change the flags below directly.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;

import jp.co.fenrovex.ic.connectstation.messages.MessageIds;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class DiscoveryFragment extends android.support.v4.a.u {
    /**
     * True shows versionName in the version label, false shows versionCode; a double tap flips it.
     */
    boolean showVersion = true;
    private Handler handler = new Handler();
    /**
     * A single instance, so removeCallbacks in scheduleSearchTimeout can cancel the pending
     * timeout before reposting.
     */
    private Runnable searchTimeoutTask = new SearchTimeoutTask(this);
    /**
     * Set true by startSearch and false by the timeout and failure paths; while true,
     * updateSearchingState shows the spinner.
     */
    boolean searchStopped = false;
    /**
     * Set after the first timeout with nothing connectable, so the second timeout reports failure;
     * startSearch clears it.
     */
    boolean timeoutFired = false;
    /**
     * Time of the previous version label tap in milliseconds, used to detect a double tap.
     */
    long lastClickTime = 0;
    /**
     * True while an alert from this screen is up; x() will not restart a search while it is set.
     */
    boolean alertShowing = false;

    // a single station on firmware 1.0 - 1.2 without albums does not count as connectable
    static boolean hasConnectableDevice() {
        // For example, one session on "1.1.5" with totalAlbums 0 gives false, but the same session
        // with 3 albums gives true. Two or more sessions give true, an empty list false, and a
        // null firmwareVersion counts as connectable.
        if (DeviceManager.getInstance().devices.size() == 1) {
            ConnectSession s = DeviceManager.getInstance().devices.get(0);
            String fwVer = s.firmwareVersion;
            if (fwVer != null && (fwVer.startsWith("1.0") || fwVer.startsWith("1.1") || fwVer.startsWith("1.2")) && s.totalAlbums <= 0) {
                return false;
            }
        }
        return DeviceManager.getInstance().devices.size() > 0;
    }

    /**
     * Binds texts and click listeners to the views of the current layout, so it must run again
     * whenever the layout is re-inflated. Each image view is moved to a software layer when
     * hardware accelerated, and its bitmap drawable gets anti-aliasing.
     */
    private void setupViews() {
        ((TextView) w().findViewById(R.id.uiid_discovery_versionLabel)).setOnClickListener(new VersionLabelClickListener(this));
        ((TextView) w().findViewById(R.id.uiid_discovery_copyrightLabel)).setText(j().getResources().getString(R.string.gl_Copyright));
        ((TextView) w().findViewById(R.id.uiid_discovery_searchingLabel)).setText(j().getResources().getString(R.string.gl_CMSTSearching));
        Button retryButton = (Button) w().findViewById(R.id.uiid_discovery_retrySearchButton);
        retryButton.setText(j().getResources().getString(R.string.gl_ReSearch));
        retryButton.setOnClickListener(new RetrySearchClickListener(this));
        Button cigButton = (Button) w().findViewById(R.id.uiid_discovery_cigButton);
        cigButton.setText(j().getResources().getString(R.string.gl_ImageSharing));
        cigButton.setOnClickListener(new CigButtonClickListener(this));
        cigButton.getViewTreeObserver().addOnPreDrawListener(new ButtonTextFitListener(this, cigButton));
        ImageView appTitle = (ImageView) w().findViewById(R.id.uiid_discovery_appTitleImageView);
        int type = appTitle.getLayerType();
        Boolean isHW = Boolean.valueOf(appTitle.isHardwareAccelerated());
        new StringBuilder().append("appTitleImageView layerType=").append(type).append("isHWAccelerated").append(isHW);
        if (isHW.booleanValue()) {
            appTitle.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        Drawable drawable = appTitle.getDrawable();
        if (drawable != null && (drawable instanceof BitmapDrawable)) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            boolean b = Boolean.valueOf(bd.hasAntiAlias()).booleanValue();
            new StringBuilder().append("appTitleImageView hasAntiAlias:").append(b);
            bd.setAntiAlias(true);
        }
        ImageView appCs100 = (ImageView) w().findViewById(R.id.uiid_discovery_appCS100ImageView);
        int type2 = appCs100.getLayerType();
        Boolean isHW2 = Boolean.valueOf(appCs100.isHardwareAccelerated());
        new StringBuilder().append("appCS100ImageView layerType=").append(type2).append("isHWAccelerated").append(isHW2);
        if (isHW2.booleanValue()) {
            appCs100.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        Drawable drawable2 = appCs100.getDrawable();
        if (drawable2 != null && (drawable2 instanceof BitmapDrawable)) {
            BitmapDrawable bd2 = (BitmapDrawable) drawable2;
            boolean b2 = Boolean.valueOf(bd2.hasAntiAlias()).booleanValue();
            new StringBuilder().append("appCS100ImageView hasAntiAlias:").append(b2);
            bd2.setAntiAlias(true);
        }
        ImageView canon = (ImageView) w().findViewById(R.id.uiid_discovery_canonImageView);
        int type3 = canon.getLayerType();
        Boolean isHW3 = Boolean.valueOf(canon.isHardwareAccelerated());
        new StringBuilder().append("canonImageView layerType=").append(type3).append("isHWAccelerated").append(isHW3);
        if (isHW3.booleanValue()) {
            canon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        Drawable drawable3 = canon.getDrawable();
        if (drawable3 != null && (drawable3 instanceof BitmapDrawable)) {
            BitmapDrawable bd3 = (BitmapDrawable) drawable3;
            boolean b3 = Boolean.valueOf(bd3.hasAntiAlias()).booleanValue();
            new StringBuilder().append("canonImageView hasAntiAlias:").append(b3);
            bd3.setAntiAlias(true);
        }
    }

    /**
     * Both hide helpers set a host view to GONE and do nothing when j() returns null or the view
     * is absent.
     */
    private void hideNavigationBar() {
        Activity act = j();
        if (act != null) {
            NavigationBar navigationBar = (NavigationBar) act.findViewById(R.id.navigation_bar);
            if (navigationBar != null) {
                navigationBar.setVisibility(View.GONE);
            }
        }
    }

    private void hideToolbar() {
        Activity act = j();
        if (act != null) {
            Toolbar toolbar = (Toolbar) act.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When the package lookup throws, the placeholder strings are formatted instead. For example,
     * versionCode 42 with showVersion false fills gl_Build with "42". Nothing happens when j() or
     * w() is null.
     */
    final void updateVersionLabel() {
        Activity act = j();
        if (act != null) {
            View v = w();
            if (v != null) {
                String version = "x.x.x";
                String verCode = "YYYYMMDDHHMM";
                try {
                    PackageInfo pi = act.getPackageManager().getPackageInfo(act.getPackageName(), 1);
                    version = pi.versionName;
                    verCode = Integer.valueOf(pi.versionCode).toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                TextView versionLabel = (TextView) v.findViewById(R.id.uiid_discovery_versionLabel);
                if (this.showVersion) {
                    versionLabel.setText(String.format(k().getString(R.string.gl_Version), new Object[]{version}));
                } else {
                    versionLabel.setText(String.format(k().getString(R.string.gl_Build), new Object[]{verCode}));
                }
            }
        }
    }

    /**
     * While searchStopped is set or any session has loginInProgress, shows the label and the
     * spinner with a restarted animation and hides both buttons. Otherwise it hides the spinner
     * and clears its animation, and shows the buttons only when nothing is connectable or exactly
     * one session has a null sessionId. For example, one session on 1.2 with no albums and no
     * sessionId shows them, while two sessions hide them.
     */
    final void updateSearchingState() {
        View v = w();
        if (v != null) {
            TextView searchingLabel = (TextView) v.findViewById(R.id.uiid_discovery_searchingLabel);
            ImageView searchingIcon = (ImageView) v.findViewById(R.id.uiid_discovery_searchingImageView);
            int type = searchingIcon.getLayerType();
            Boolean isHW = Boolean.valueOf(searchingIcon.isHardwareAccelerated());
            new StringBuilder().append("searchingImageView layerType=").append(type).append("isHWAccelerated").append(isHW);
            if (isHW.booleanValue()) {
                searchingIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            Drawable drawable = searchingIcon.getDrawable();
            if (drawable != null && (drawable instanceof BitmapDrawable)) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                boolean b = Boolean.valueOf(bd.hasAntiAlias()).booleanValue();
                new StringBuilder().append("searchingImageView hasAntiAlias:").append(b);
                bd.setAntiAlias(true);
            }
            Button retrySearchButton = (Button) v.findViewById(R.id.uiid_discovery_retrySearchButton);
            Button cigButton = (Button) w().findViewById(R.id.uiid_discovery_cigButton);
            if (searchingLabel != null && searchingIcon != null && retrySearchButton != null && cigButton != null) {
                boolean connecting = false;
                Iterator<ConnectSession> it = DeviceManager.getInstance().devices.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (it.next().loginInProgress) {
                        connecting = true;
                        break;
                    }
                }
                if (this.searchStopped || connecting) {
                    searchingLabel.setVisibility(View.VISIBLE);
                    searchingIcon.setVisibility(View.VISIBLE);
                    retrySearchButton.setVisibility(View.INVISIBLE);
                    cigButton.setVisibility(View.INVISIBLE);
                    Animation anim2 = AnimationUtils.loadAnimation(j(), R.anim.search);
                    anim2.setFillAfter(true);
                    anim2.setFillEnabled(true);
                    searchingIcon.clearAnimation();
                    searchingIcon.startAnimation(anim2);
                    return;
                }
                searchingLabel.setVisibility(View.INVISIBLE);
                searchingIcon.setVisibility(View.INVISIBLE);
                // A single session with a null sessionId shows both buttons whatever
                // hasConnectableDevice says.
                if (DeviceManager.getInstance().devices.size() == 1 && DeviceManager.getInstance().devices.get(0).sessionId == null) {
                    retrySearchButton.setVisibility(View.VISIBLE);
                    cigButton.setVisibility(View.VISIBLE);
                } else {
                    // 4 and 0 are View.INVISIBLE and View.VISIBLE.
                    retrySearchButton.setVisibility(hasConnectableDevice() ? 4 : 0);
                    cigButton.setVisibility(hasConnectableDevice() ? 4 : 0);
                }
                searchingIcon.setAnimation(null);
            }
        }
    }

    /**
     * Inflates fragment_discovery without attaching it; onConfigurationChanged reuses this to
     * rebuild inside the existing root.
     */
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_discovery, container, false);
    }

    /**
     * The list is emptied before discovery starts so no earlier sessions remain. Resetting
     * timeoutFired lets the first timeout grant one more period.
     */
    public final void startSearch() {
        DeviceManager.getInstance().devices.clear();
        DeviceManager.getInstance().startDiscovery(j());
        scheduleSearchTimeout();
        setSearchStopped(true);
        this.timeoutFired = false;
        updateVersionLabel();
        updateSearchingState();
    }

    /**
     * For request 101, a first result of 0 (PERMISSION_GRANTED) starts the search; a denial or an
     * empty array calls finish() on j(). Either way, App.permissionRequested is cleared when j()
     * is not null.
     */
    @Override
    public final void a(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    startSearch();
                } else if (j() != null) {
                    j().finish();
                }
                if (j() != null) {
                    ((App) j().getApplication()).permissionRequested = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        setupViews();
        MessageIds.initialize();
        // Without a valid trial check or read-storage permission, no search starts here; the
        // permission result handler above can start it later.
        if (TrialExpiryChecker.isValid() && App.hasReadStoragePermission(j())) {
            startSearch();
        }
    }

    /**
     * Removing first keeps at most one SearchTimeoutTask queued, and each call moves the deadline
     * to 5000 ms from now.
     */
    public final void scheduleSearchTimeout() {
        this.handler.removeCallbacks(this.searchTimeoutTask);
        this.handler.postDelayed(this.searchTimeoutTask, 5000);
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    public final void setSearchStopped(boolean b) {
        this.searchStopped = b;
        updateSearchingState();
    }

    /**
     * Old children are removed and a freshly inflated layout is added, so setupViews must rebind
     * listeners to the new views. ViewRefreshTask then runs updateSearchingState again after 100
     * ms.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup container = (ViewGroup) w();
        if (container != null) {
            container.removeAllViewsInLayout();
            container.addView(a(j().getLayoutInflater(), container));
            setupViews();
            hideNavigationBar();
            hideToolbar();
            updateVersionLabel();
            updateSearchingState();
            new Handler().postDelayed(new ViewRefreshTask(this), 100);
        }
    }

    /**
     * Restarts the search only when the last one ended after at least one timeout and no alert is
     * up. For example, after the failure alert closes, searchStopped is false, timeoutFired true
     * and alertShowing false, so a search starts.
     */
    @Override
    public final void x() {
        super.x();
        hideNavigationBar();
        hideToolbar();
        updateVersionLabel();
        updateSearchingState();
        if (!this.searchStopped && this.timeoutFired && !this.alertShowing) {
            startSearch();
        }
    }

    @Override
    public final void z() {
        super.z();
    }
}
