/*
 * Application subclass that prepares process-wide state once at startup and exposes itself through
 * the static instance field. onCreate binds the service controller, resets app storage folders,
 * fills the asset manager's path list and the AppInfo singleton, opens the shared preferences used
 * by CigPreferences, empties the cache directory and requests a Wi-Fi network. It ends with a
 * background relation-status refresh when the last launch is over 12 hours old and the user is
 * logged in. Activities read appState and permissionRequested from this object, and onTerminate
 * clears the static state set here.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

import jp.co.fenrovex.ic.connectstation.cig.CigPreferences;
import jp.co.fenrovex.ic.connectstation.cig.PreferenceKey;
import jp.co.fenrovex.ic.connectstation.service.ServiceController;
import jp.co.fenrovex.ic.connectstation.util.AppInfo;
import jp.co.fenrovex.ic.connectstation.util.AppStorage;

public class App extends Application {
	/**
	 * Set in onCreate; null until the Application has been created.
	 */
	public static App instance = null;		// singleton instance

	Activity currentActivity;

	/**
	 * 12 × 60 × 60 × 1000 = 43,200,000 ms; launches further apart than this trigger the
	 * relation-status refresh at the end of onCreate.
	 */
	private final long cacheExpiryMs = 12 * 60 * 60 * 1000L; // 12 hours

	/**
	 * Read by DeviceActivity.selectDevice, which opens albums only while this is Foreground.
	 */
	AppState appState = AppState.Foreground;
	boolean flagUnused = false;
	/**
	 * Reset to false by DeviceActivity after a storage permission result that was not routed to
	 * DiscoveryFragment.
	 */
	boolean permissionRequested = false;

	public App() {
		super();
	}

	public static boolean hasReadStoragePermission(Activity activity) {
		// True only when this check returns PERMISSION_GRANTED; any other result counts as not
		// granted.
		final int permission = android.support.v4.b.j.a(activity,
				android.Manifest.permission.READ_EXTERNAL_STORAGE);

		// すでに許可されているか判定
		return (permission == PackageManager.PERMISSION_GRANTED);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		ServiceController.bind(this);

		// AppStorageの初期化
		AppStorage.init(this);
		// clear folders
		AppStorage.clearFolder(1);
		AppStorage.clearFolder(2);

		AssetTransferManager assetManager = AssetTransferManager.getInstance();

		// Cleared first, so after startup the list holds just the six paths added below rather
		// than adding to what it held before.
		assetManager.downloadedItems.clear();
		assetManager.downloadedItems.add(Environment.getExternalStoragePublicDirectory("").toString() + "/Canon Connect Station");
		assetManager.downloadedItems.add(Environment.getExternalStoragePublicDirectory("").toString() + "/Canon ");
		assetManager.downloadedItems.add(AppStorage.getPath2(5));
		assetManager.downloadedItems.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString());
		assetManager.downloadedItems.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString());
		assetManager.downloadedItems.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString());


		Context context = getApplicationContext();
		AppInfo info = AppInfo.getInstance();
		PackageInfo pkgInfo = AppInfo.getPackageInfo(context);
		if (pkgInfo == null) {
			// With no package info the version is empty, and that empty value is still embedded in
			// deviceName below.
			info.version = "";
		} else {
			info.version = pkgInfo.versionName;
		}

		// currencySymbolを取得する
		String currencySymbol = context.getResources().getString(R.string.CiGLanguageCode);
		info.currencySymbol = currencySymbol;

		//
		// MACアドレス
		//
		WifiManager manager = (WifiManager)context.getSystemService(WIFI_SERVICE);
		// Kept when there is no Wi-Fi manager or no connection info.
		String macAddress = "00:00:00:00:00:00";
		if (manager != null) {
			WifiInfo wInfo = manager.getConnectionInfo();

			if (wInfo != null) {
				macAddress = wInfo.getMacAddress();
			}
		}
		info.macAddress = macAddress;


		//
		// 固有文字列
		//
		String deviceName = Build.VERSION.RELEASE;
		deviceName = AppInfo.stripUnsafeChars(deviceName);
		// Combines the app version with the Android release after stripUnsafeChars; for example,
		// release "9" ends the string as "Android/9)".
		deviceName = "ConnectStationMobile/" + info.version + "(CANON;Android/" + deviceName + ")";
		info.deviceName = deviceName;

		String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		info.label = androidID;


		// CigPreferences
		CigPreferences.context = this;
		// Created only once; it must exist before the getLong and putLong calls at the end of
		// onCreate.
		if (CigPreferences.preferences == null) {
			CigPreferences.preferences = getSharedPreferences(PreferenceKey.PREFERENCE_KEY.key, MODE_PRIVATE);
		}

		registerActivityLifecycleCallbacks(new ActivityLifecycleHandler(this));
		//
		// 残っているキャッシュファイルを削除します
		//
		File cacheDir = getCacheDir();
		// Deletes each entry inside the cache directory recursively; the directory itself stays.
		if (cacheDir != null && cacheDir.exists()) {
			File[] files = cacheDir.listFiles();
			if (files != null) {
				for (File f: files) {
					MediaUtils.deleteRecursively(f);
				}
			}
		}

		// request wifi network
		try {
			NetworkManager manger = NetworkManager.getInstance();
			if (Build.VERSION.SDK_INT >= 21) {
				// 以前のコールバックを解除
				if (manger.networkCallback != null && manger.connectivityManager != null) {
					manger.connectivityManager.unregisterNetworkCallback(manger.networkCallback);
					manger.networkCallback = null;
					manger.connectivityManager = null;
				}
				manger.connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				if (manger.connectivityManager != null) {
					NetworkRequest.Builder builder = new NetworkRequest.Builder();
					builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
					manger.networkCallback = new BindNetworkCallback(manger);
					manger.connectivityManager.requestNetwork(builder.build(), manger.networkCallback);
				}
			}
		} catch (Exception e) {
			// A failure here is only printed, and startup continues without the Wi-Fi request.
			e.printStackTrace();
		}

		//
		// 起動時にGetRelationStatusし直すロジック
		long curTime = System.currentTimeMillis();
		long prevTime = CigPreferences.getLong(PreferenceKey.KEY_LAST_BOOT_TIME.key);
		// The new time is stored before prevTime is compared, so every launch restarts the 12-hour
		// window even when no refresh runs. Example: a launch 13 hours after the previous one
		// gives 46,800,000 > 43,200,000, so a logged-in user gets an UpdateRelationStatusTask.
		CigPreferences.putLong(PreferenceKey.KEY_LAST_BOOT_TIME.key, curTime);
		if (curTime - prevTime > cacheExpiryMs) {
			boolean isLogin = CigPreferences.getBooleanOrDefault
					(PreferenceKey.KEY_LOGIN.key, false);
			if (isLogin) {
				UpdateRelationStatusTask task = new UpdateRelationStatusTask(this);
				task.execute();
			}
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Android calls onTerminate only in emulated process environments; on devices the process
		// ends without it.
		CigPreferences.context = null;
		CigPreferences.preferences = null;

		AppStorage.release();
		AppInfo.instance = null;
		ServiceController.unbind(this);

	}

}
