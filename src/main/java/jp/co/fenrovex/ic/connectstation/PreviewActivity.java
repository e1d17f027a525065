/*
 * Shows a PreviewPageFragment for one item and starts single-item transfers from it through a
 * ProgressFragment. Action callbacks run only when tryEnter admits them and each ends in
 * scheduleUnlock. The transfer mode follows the intent flags: cigSend gives Send, cigReceive
 * Receive, otherwise Upload for media assets and Download for files from an album. messageShown
 * limits error dialogs to one at a time and is saved with the instance state.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.a.u;
import android.support.v7.a.s;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.CigPreferences;
import jp.co.fenrovex.ic.connectstation.cig.PreferenceKey;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.preview.ImageUtils;
import jp.co.fenrovex.ic.connectstation.preview.PreviewInfo;
import jp.co.fenrovex.ic.connectstation.preview.PreviewPageFragment;

public class PreviewActivity extends s implements jp.co.fenrovex.ic.connectstation.preview.PreviewCallback, jp.co.fenrovex.ic.connectstation.preview.PreviewListener, ProgressHostListener {
	
	/**
	 * Hands a ProgressFragment with the given arguments to R.id.top_container;
	 * removePreviewFragment picks the first one out again when a transfer callback arrives.
	 */
	private void openPreviewFragment(Bundle args) {
		ProgressFragment pf = new ProgressFragment();
		pf.e(args);
		d()
			.a()
			.a(R.id.top_container, pf)
			.a();
	}

	/**
	 * Clears busy and always returns false; the activity comes in as a parameter.
	 */
	static boolean resetBusy(PreviewActivity activity) {
		activity.busy = false;
		return false;
	}

	/**
	 * Shows ms_NoAcceptPlay with an OK button wired to a PreviewDialogCancelListener for this
	 * activity.
	 */
	static void showNoAcceptPlayMessage(PreviewActivity activity) {
		String message = activity.getString(R.string.ms_NoAcceptPlay);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton(activity.getString(R.string.gl_OK), new PreviewDialogCancelListener(activity));
		builder.show();
	}

	/**
	 * Clears messageShown so onError may show a dialog again; always returns false.
	 */
	static boolean resetMessageShown(PreviewActivity activity) {
		activity.messageShown = false;
		return false;
	}

	private void removePreviewFragment() {
		Iterator iterator = d().c().iterator();
		do {
			if (!iterator.hasNext())
				break;
			u fragment = (u)iterator.next();
			if (fragment instanceof ProgressFragment) {
				d().a().a(fragment).b();
				break;
			}
		} while (true);
	}

	public PreviewActivity()
	{
		cigSend = false;
		cigReceive = false;
		cigSendAliasIds = null;
		messageShown = false;
		busy = false;
	}

	@Override
	public final void onRefresh()
	{
	}

	@Override
	public final void onItemsAdded(List items, List reasons)
	{
		// Each transfer callback only removes the ProgressFragment, and only when tryEnter admits
		// it; the finally block schedules the unlock even if removal throws.
		if(tryEnter()) {
			try
			{
				removePreviewFragment();
			}
			finally
			{
				scheduleUnlock();
			}
		}
	}

	@Override
	public final void onResult(ErrorCode errors, List items, boolean cancelled)
	{
		if (tryEnter()) {
			try  {
				removePreviewFragment();
			} finally {
				scheduleUnlock();
			}
		}
	}

	@Override
	public final void onItemsRemoved(List items, List reasons)
	{
		if (tryEnter()) {
			try  {
				removePreviewFragment();
			} finally {
				scheduleUnlock();
			}
		}
	}

	@Override
	public final void onImageSelected(MediaItem item)
	{
		// Transfers the shown media item; cigSend wins over cigReceive when both are set, and the
		// alias list is added only for Send.
		if (tryEnter()) {
			try  {
				long assetIds[] = {
					item.mediaId
				};
				Bundle args = new Bundle();
				args.putString("deviceId", deviceId);
				args.putLongArray("assetIds", assetIds);
				if (cigSend) {
					args.putInt("mode", TransferType.Send.code);
					if(cigSendAliasIds != null) {
						ArrayList<String> listAliasIds = new ArrayList<String>(cigSendAliasIds);
						args.putStringArrayList("cigSendAliasIdList", listAliasIds);
					}
				} else if (cigReceive) {
					args.putInt("mode", TransferType.Receive.code);
				} else {
					args.putInt("mode", TransferType.Upload.code);
				}
				openPreviewFragment(args);
			} finally {
				scheduleUnlock();
			}
		}
	}

	@Override
	public final void onTap()
	{
		// Full screen is set to the opposite of ImageUtils.isCancelled(); without a page fragment
		// nothing changes.
		boolean hidden = ImageUtils.isCancelled();
		PreviewPageFragment fragment = ImageUtils.findPageFragment(d());
		if (fragment != null) {
			fragment.setFullScreen(!hidden);
		}
	}

	@Override
	public final void onError(int position, String message)
	{
		// messageShown is set below and checked here, so later errors are dropped until something
		// clears it, such as resetMessageShown.
		if (messageShown) {
			return;
		}
		PreviewPageFragment fragment = ImageUtils.findPageFragment(d());
		// currentPage stays -1 when no page fragment exists, so every error is dropped then; an
		// error for position 3 while page 2 is shown is dropped too.
		int currentPage = -1;
		if (fragment != null) {
			currentPage = fragment.currentPage;
		}
		// Only report errors for the page currently shown
		if (currentPage < 0 || currentPage != position) {
			return;
		}

		messageShown = true;
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.gl_OK), new PreviewDialogListener(this));
		builder.setOnDismissListener(new PreviewDismissListener(this));
		builder.show();
	}

	@Override
	public final void onFileSelected(ContentItem file, String copyPath)
	{
		// Downloads one file from the album given in the intent; copyPath is passed only when
		// non-null.
		if (tryEnter()) {
			try  {
				long albumIds[] = {
					albumId
				};
				long itemIds[] = {
					file.id
				};
				Bundle args = new Bundle();
				args.putString("deviceId", deviceId);
				args.putLongArray("albumIds", albumIds);
				args.putLongArray("itemIds", itemIds);
				if (copyPath != null) {
					args.putString("copyPath", copyPath);
				}
				args.putInt("mode", TransferType.Download.code);
				openPreviewFragment(args);
			} finally {
				scheduleUnlock();
			}
		}
	}

	@Override
	public final void onTouched(WeakReference weakRef)
	{
		PreviewPageFragment fragment = ImageUtils.findPageFragment(d());
		if (fragment != null && fragment.pager != null) {
			fragment.pager.setTouchFragment(weakRef);
		}
	}


	@Override
	public final void onSwipeUp(PreviewInfo previewInfo) {
		// A null item returns inside try, yet the finally block still calls scheduleUnlock.
		if (tryEnter()) {
			try  {
				ContentItem src = previewInfo.getItem();
				if (src == null) {
					return;
				}
				src.fetchDetail(new PreviewErrorListener(this));
			} finally {
				scheduleUnlock();
			}
		}
	}

	@Override
	public final void onScreenTapped() {
		if (tryEnter()) {
			try  {

				finish();

			} finally {
				scheduleUnlock();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// On back-key release every ProgressFragment and TvDescriptionFragment gets o() called,
		// and the value from the last one called decides whether the event is consumed; otherwise
		// default dispatch runs.
		int code = event.getKeyCode();
		boolean dispatched = false;

		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (code == KeyEvent.KEYCODE_BACK) {
				List fragments = d().c();
				for (Iterator iterator = fragments.iterator(); iterator.hasNext();) {
					u fragment = (u) iterator.next();
					if (fragment instanceof ProgressFragment) {
						dispatched = ((ProgressFragment) fragment).o();
					} else if (fragment instanceof TvDescriptionFragment) {
						dispatched = ((TvDescriptionFragment) fragment).o();
					}
				}
			}
		}
		return dispatched || super.dispatchKeyEvent(event);
	}

	// Lets only one action run until the delayed unlock resets the flag
	final boolean tryEnter() {
		boolean entered = false;
		if (busy) {
			entered = false;
		} else {
			busy = true;
			entered = true;
		}
		return entered;
	}

	/**
	 * new Handler() binds to the calling thread's looper, and the PreviewRunnable for this
	 * activity runs there after 100 ms.
	 */
	final void scheduleUnlock() {
		Handler handler = new Handler();
		Runnable runnable = new PreviewRunnable(this);
		handler.postDelayed(runnable, 100L);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		Intent intent = getIntent();
		if(intent != null) {
			deviceId = intent.getStringExtra("deviceId");
			// The ID extras default to -1, meaning absent.
			albumId = intent.getLongExtra("albumId", -1L);
			itemId = intent.getLongExtra("itemId", -1L);
			assetId = intent.getLongExtra("assetId", -1L);

			cigSend = intent.getBooleanExtra("cigSend", false);
			cigReceive = intent.getBooleanExtra("cigReceive", false);
			cigSendAliasIds = intent.getStringArrayListExtra("cigSendAliasIdList");
		}
		if (savedInstanceState != null) {
			// Restores the dialog flag so a recreated activity keeps dropping errors while a
			// dialog is recorded as shown.
			messageShown = savedInstanceState.getBoolean("showMessage", false);
		}
		if (savedInstanceState == null) {
			// A page fragment is created only on a fresh start with a device ID and either both
			// albumId and itemId or an assetId; e.g. albumId 4, itemId -1, assetId -1 creates
			// none.
			if (deviceId != null && (albumId >= 0L && itemId >= 0L || assetId >= 0L)) {
				PreviewPageFragment fragment = PreviewPageFragment.newInstance(deviceId, albumId, itemId, assetId, cigSend);
				d().a().b(R.id.container, fragment).a();
			}
			boolean chkShowTv = false;
			// For album previews, TvDescriptionFragment is added on top unless KEY_SHOW_TV is
			// stored as true.
			if (assetId < 0L) {
				chkShowTv = CigPreferences.getBooleanOrDefault(PreferenceKey.KEY_SHOW_TV.key, false);
				if (!chkShowTv) {
					TvDescriptionFragment dialogFragment = new TvDescriptionFragment();
					Bundle args = new Bundle();
					dialogFragment.e(args);
					d().a().a(R.id.top_container, dialogFragment).a();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		if (outState != null) {
			// Stores the flag under "showMessage", the key onCreate reads back.
			outState.putBoolean("showMessage", messageShown);
		}
	}

	private String deviceId;
	private long albumId;
	private long itemId;
	private long assetId;
	private boolean cigSend;
	private boolean cigReceive;
	private List cigSendAliasIds;
	boolean messageShown;
	boolean busy;
}
