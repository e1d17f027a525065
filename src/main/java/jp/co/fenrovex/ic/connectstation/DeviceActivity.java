/*
 * Activity that hosts the EULA, discovery and device-list fragments in R.id.container and routes
 * the user from them to albums and error dialogs. onStart picks a fragment from the stored EULA
 * flag and the DeviceManager device list. Each show method adds its fragment only when no fragment
 * of that type is present. Back from the device list logs out one session and returns to
 * discovery, while other back presses get default handling. The dialog helpers run an optional
 * callback when their alert is dismissed, and storage permission results go to DiscoveryFragment
 * or are handled here.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.cig.CigBaseActivity;
import jp.co.fenrovex.ic.connectstation.cig.PreferenceKey;
import jp.co.fenrovex.ic.connectstation.cig.CigPreferences;

public class DeviceActivity extends CigBaseActivity {
	
	Boolean nothing = false;

	/**
	 * Opens AlbumActivity for the device's serverId with request code 0. Firmware whose version
	 * starts with "1.0", "1.1" or "1.2" gets no albumId extra, while any other version, such as
	 * "2.0.1", also gets albumId 0. This is a prefix match, so "1.10" counts as "1.1".
	 */
	final void openAlbums(ConnectSession device) {
		// アルバムリストを開くアクティビティを作成して、startActivityForResult()を呼び出す
		String version = device.firmwareVersion;
		if (version.startsWith("1.0") || version.startsWith("1.1") || version.startsWith("1.2")) {
			Intent intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("deviceId", device.serverId);
			this.startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("deviceId", device.serverId);
			intent.putExtra("albumId", 0);
			this.startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * The message names the server as name(id), and result code 2001 swaps it for the
	 * maximum-session text. A null res keeps the default. The OK handler is empty, and closure, if
	 * given, runs from the dismiss listener, so it fires however the dialog is closed.
	 */
	public final void showConnectionError(Integer res, final ConnectSession device, final VoidCallback closure) {
		String message = this.getString(R.string.ms_NoConnectionToCMST, device.serverName + "(" + device.serverId + ")"); 
		if (res != null && res == 2001) {
			message = this.getString(R.string.ms_CMSTMaxSession);
		}
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(message);
		
		dlg.setPositiveButton(getString(R.string.gl_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {		// AlertDialogが閉じられたら
			public void onDismiss(DialogInterface dialog) {
				if (closure != null) { closure.onDismissed(); }		// closure呼び出し
			}
		});
		
		dlg.show();
	}
	
	public final void selectDevice(final ConnectSession device) {
		
		App app = (App) getApplication();
		// A selection made while the app is not Foreground is dropped without feedback.
		if (app.appState == AppState.Foreground) {
			openAlbums(device);
		}
	}
	
	/**
	 * Uses the same pattern as showConnectionError: a fixed firmware-check recommendation, an
	 * empty OK handler and the closure run on dismiss.
	 */
	public final void showFirmwareCheckDialog(final VoidCallback closure) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(getString(R.string.ms_RecommendFirmCheck));
		
		dlg.setPositiveButton(getString(R.string.gl_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {		// AlertDialogが閉じられたら
			public void onDismiss(DialogInterface dialog) {
				if (closure != null) { closure.onDismissed(); }		// closure呼び出し
			}
		});
		
		dlg.show();
	}
	
	/**
	 * Scans the list from d().c() and returns the first EulaFragment; it returns null when that
	 * list is null or contains none.
	 */
	public final EulaFragment findEulaFragment() {		// EulaFragmentを返す(もしくはNull)
		
		// step1 全てのFragmentに対して
		if (this.d().c() != null) {
			for (android.support.v4.a.u f : this.d().c()) {
				// step2 EulaFragmentかどうか判定
				if (f instanceof EulaFragment) {
					// step3 EulaFragmentがあれば、それを返す
					return (EulaFragment) f;
				}
			}
		}
		
		// step4 なければnullを返す
		return null;
	}
	
	/**
	 * Same scan as findEulaFragment, matching DiscoveryFragment.
	 */
	public final DiscoveryFragment findDiscoveryFragment() {		// DiscoveryFragmentを返す(もしくはnull)
		// step1 全てのFragmentに対して
		if (this.d().c() != null) {
			for (android.support.v4.a.u f : this.d().c()) {
				// step2 DiscoveryFragmentかどうか判定
				if (f instanceof DiscoveryFragment) {
					// step3 DiscoveryFragmentがあれば、それを返す
					return (DiscoveryFragment) f;
				}
			}
		}
		
		// step4 なければnullを返す
		return null;

	}
	
	/**
	 * Same scan as findEulaFragment, matching DeviceFragment.
	 */
	public final DeviceFragment findDeviceFragment() {		// DeviceFragmentを返す(もしくはNull)
		// step1 全てのFragmentに対して
		if (this.d().c() != null) {
			for (android.support.v4.a.u f : this.d().c()) {
				// step2 DeviceFragmentかどうか判定
				if (f instanceof DeviceFragment) {
					// step3 DeviceFragmentがあれば、それを返す
					return (DeviceFragment) f;
				}
			}
		}
		
		// step4 なければnullを返す
		return null;
	}
	
	public final void showDiscoveryFragment() {	// DiscoveryFragmentを出す
		if (this.findDiscoveryFragment() == null) {		// まだ表示されていなければ
			// Phones are locked to portrait before the fragment is added under tag "discovery";
			// nothing at all happens if one is already present.
			if (MediaUtils.isTablet(this) == false ) {		// → スマホの場合
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			DiscoveryFragment f = new DiscoveryFragment();
			this.d().a()
			.a(R.id.container, f, "discovery")		// containerにセット
			.a();
		}
	}
	
	final void showDeviceFragment() {		// DeviceFragmentを出す
		if (this.findDeviceFragment() == null) {		// まだ表示されていなければ（何枚も出さない）
			DeviceFragment f = new DeviceFragment();
			this.d().a()
			.a(R.id.container, f, "device")		// containerにセット
			.a();
		}
	}

	/**
	 * Returns true when it handled back, which keeps onBackPressed from running the default
	 * behavior.
	 */
	final boolean handleBackNavigation() {		// 戻るボタンを処理
		
		android.support.v4.a.u currentFragment = this.findActiveFragment();
		if (currentFragment instanceof DeviceFragment) {	
			// device listが表示中の場合

			ArrayList<ConnectSession> list = DeviceManager.getInstance().devices;
			// Only the first device with a session id is logged out; break stops the
			// search there.
			for (ConnectSession connectSession : list) {
				if (connectSession.sessionId != null) {
					// The logout result goes to IgnoreResultListener, and discovery is shown at
					// once without waiting for the logout to finish.
					connectSession.logout(new IgnoreResultListener(this));
					break;
				}
			}
			this.showDiscoveryFragment();
			return true;		// 何かを実行した→true
		} else {
			return false;		// 何もしなかった→false
		}
	}
	
	@Override
	public void onBackPressed() {
		
		if (this.handleBackNavigation() == false) {		// DeviceFragmentでのBack
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Request code 101 is the storage request. When the active fragment is
			// DiscoveryFragment, its a method gets the code and results, and nothing else runs
			// here.
			case 101: {// STORAGE系
				android.support.v4.a.u currentFragment = this.findActiveFragment();
				if (currentFragment instanceof DiscoveryFragment) {
					android.support.v4.a.u fragment = currentFragment;
					fragment.a(requestCode, grantResults);
				} else {
					// An empty result array or a denied first result finishes the activity.
					if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
						finish();
					}
					// This runs even after finish() above, so the flag is cleared whether or not
					// the permission was granted.
					App app = (App) getApplication();
					app.permissionRequested = false;
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		///////////////////////////////////////////////////////
		// CigPreferences
		//
		
		boolean eula = CigPreferences.getBooleanOrDefault(
				PreferenceKey.KEY_EULA.key, false);
		
		if (eula == true) {		// EULAが同意済みの場合
			DeviceManager devices = DeviceManager.getInstance();

			// With the EULA accepted, a non-empty DeviceManager list goes straight to the device
			// list and an empty one goes to discovery.
			if (devices.devices.size() > 0) {
				this.showDeviceFragment();
			} else {
				this.showDiscoveryFragment();
			}
		} else {		// EULAが同意されていない場合
			if (this.findEulaFragment() == null) {		// まだ表示されていなければ（何枚も出さない）
				if (MediaUtils.isTablet(this) == false ) {		// → スマホの場合
					// Phones get an unspecified orientation for the EULA, rather than the portrait
					// lock used for discovery.
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
				
				EulaFragment f = new EulaFragment();
				this.d().a()
				.a(R.id.container, f, "eula")		// EulaFragmentの領域をセット
				.a();
			}
		}
	}
}
