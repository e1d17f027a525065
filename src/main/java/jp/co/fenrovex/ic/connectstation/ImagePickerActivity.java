/*
 * Lets the user pick photos, or take a new one with the camera, and starts their transfer by
 * handing the chosen media IDs to a ProgressFragment. Picker callbacks and the camera result end
 * either in showAssetFragment or in PreviewActivity. Both use the same cigSend switch: with
 * cigSend the target is "-1" with mode Send and the alias list, otherwise the device's serverId
 * with mode Upload. onResult and onItemsRemoved take the ProgressFragment out again and reset or
 * refresh the ImagePickerFragment. cameraUri links onCameraClick to onActivityResult and is
 * carried across instance-state saves under "output".
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.a.u;
import android.support.v7.a.s;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.view.CollectionView;

public class ImagePickerActivity extends s implements ImagePickerListener, ProgressHostListener, SearchDialogListener {

	/**
	 * Matches the colon-separated EXIF DateTime layout; Locale.US keeps parsing independent of the
	 * device locale.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

	/**
	 * Returns the EXIF DateTime of the file, or null when the tag is missing or anything fails;
	 * every exception from opening or parsing is swallowed, so callers need their own fallback.
	 */
	private static Date readExifDate(String fileName) {
		Date outputDate = null;
		try {
			ExifInterface exif = new ExifInterface(fileName);
			String datetimeString = exif.getAttribute(ExifInterface.TAG_DATETIME);
			if (datetimeString != null) {
				outputDate = DATE_FORMAT.parse(datetimeString);
			}
		} catch (Exception e) {
		}
		return outputDate;
	}

	/**
	 * Looked up in onCreate from the "deviceId" extra and read only on the non-cigSend paths,
	 * where its serverId becomes the transfer target.
	 */
	private ConnectSession device;

	/**
	 * Starts a transfer by creating a ProgressFragment whose arguments carry the target, the mode
	 * and the media IDs; removePreviewFragment later picks the first ProgressFragment out again.
	 */
	private void showAssetFragment(List items) {
		ProgressFragment pf = new ProgressFragment();
		Bundle args = new Bundle();
		if (cigSend) {
			args.putString("deviceId", "-1");
			args.putBoolean("cigSend", true);
			args.putInt("mode", TransferType.Send.code);
			// The aliases are copied into an ArrayList because a Bundle stores string lists only
			// as ArrayList; a null list leaves the key absent.
			if(cigSendAliasIds != null) {
				ArrayList<String> listAliasIds = new ArrayList<String>(cigSendAliasIds);
				args.putStringArrayList("cigSendAliasIdList", listAliasIds);
			}
		} else {
			args.putString("deviceId", device.serverId);
			args.putBoolean("cigSend", false);
			args.putInt("mode", TransferType.Upload.code);
		}
		// Flattens the items into mediaId values in iteration order, e.g. three items with IDs 5,
		// 9 and 12 give {5, 9, 12}; every element must be a MediaItem or the cast throws.
		long[] assetIds = new long[items.size()];
		int ptr = 0;
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			MediaItem item = (MediaItem) iterator.next();
			assetIds[ptr] = item.mediaId;
			ptr++;
		}

		args.putLongArray("assetIds", assetIds);
		pf.e(args);
		d()
			.a()
			.a(R.id.top_container, pf)
			.a();
	}

	/**
	 * Scans d().c() in list order and returns the first non-null entry whose p() is false, else
	 * null; callers then test whether it is an ImagePickerFragment.
	 */
	private u findVisibleFragment() {
		List list = d().c();
		for (Iterator iterator = list.iterator(); iterator.hasNext(); )
		{
			u fragment = (u) iterator.next();
			if (fragment != null && !fragment.p())
				return fragment;
		}

		return null;
	}

	/**
	 * Returns the first ImagePickerFragment in d().c(), or null when the list is null or holds
	 * none; unlike findVisibleFragment it does not look at p().
	 */
	private ImagePickerFragment findImagePickerFragment() {
		List list = d()
			.c();
		if (list != null) {
			Iterator iterator = list.iterator();
			do {
				if (!iterator.hasNext())
					break;
				u fragment = (u) iterator.next();
				if (fragment instanceof ImagePickerFragment)
					return (ImagePickerFragment) fragment;
			} while (true);
		}
		return null;
	}

	/**
	 * Passes only the first ProgressFragment found to the d().a().a(fragment).b() chain and stops;
	 * with none present nothing happens.
	 */
	private void removePreviewFragment() {
		Iterator iterator = d()
			.c()
			.iterator();
		do {
			if (!iterator.hasNext())
				break;
			u fragment = (u) iterator.next();
			if (fragment instanceof ProgressFragment) {
				d()
					.a()
					.a(fragment)
					.b();
				break;
			}
		} while (true);
	}

	/**
	 * Starts on the Upload path (cigSend false) with no pending camera entry and no pending asset
	 * IDs.
	 */
	public ImagePickerActivity() {
		cameraUri = null;
		pendingAssetIds = null;
		cigSend = false;
		cigSendAliasIds = null;
		searchShown = false;
	}

	@Override
	public final void onSearchSelected(String calendarString) {
		SearchDialogFragment search = null;
		for (Iterator it = d().c().iterator(); it.hasNext();) {
			u fragment = (u) it.next();
			if (fragment instanceof SearchDialogFragment) {
				search = (SearchDialogFragment)fragment;
				break;
			}
		}

		if (search != null) {
			// searchShown is cleared here as well as in onDismissed.
			search.b();
			searchShown = false;
		}

		u ifragment = findVisibleFragment();
		if (ifragment != null && (ifragment instanceof ImagePickerFragment)) {
			ImagePickerFragment ipFragment = (ImagePickerFragment) ifragment;
			View view = ipFragment.w();
			if (view != null) {
				CollectionView collectionView = (CollectionView) view.findViewById(R.id.uiid_imagepicker_asset_collectionView);
				if (collectionView != null) {
					List group = ipFragment.model.monthGroups;
					// i counts groups until a title matches; with no match it ends equal to the
					// group count and the size check skips scrolling. E.g. groups A, B, C with "B"
					// give i = 1; with "D", i = 3 and nothing scrolls.
					int i = 0;
					Iterator groupIterator = group.iterator();
					do {
						if (!groupIterator.hasNext())
							break;
						MonthGroup entry = (MonthGroup) groupIterator.next();
						String entryString = entry.getTitle(ipFragment.j());
						if (calendarString.equals(entryString))
							break;
						i++;
					} while (true);
					if (i < ipFragment.model.monthGroups.size())
						collectionView.scrollToSection(i);
				}
			}
		}
	}

	@Override
	public final void onRefresh() {
	}

	@Override
	public final void onItemsChosen(List assets) {
		// Several chosen items go straight to a transfer, without a preview.
		showAssetFragment(assets);
	}

	@Override
	public final void onItemsAdded(List assets, List reasons) {
	}

	@Override
	public final void onItemChosen(MediaItem asset) {
		// A single chosen item opens PreviewActivity with the same target extras as
		// showAssetFragment plus its mediaId as "assetId"; request code 0 gets no handling in
		// onActivityResult.
		Intent intent = new Intent(this, PreviewActivity.class);
		if (cigSend) {
			intent.putExtra("deviceId", "-1");
			intent.putExtra("cigSend", true);
			if(cigSendAliasIds != null) {
				ArrayList<String> listAliasIds = new ArrayList<String>(cigSendAliasIds);
				intent.putStringArrayListExtra("cigSendAliasIdList", listAliasIds);
			}
		} else {
			intent.putExtra("deviceId", device.serverId);
			intent.putExtra("cigSend", false);
		}
		intent.putExtra("assetId", asset.mediaId);
		startActivityForResult(intent, 0);
	}

	@Override
	public final void onResult(ErrorCode errors, List items, boolean cancelled) {
		// The ProgressFragment is removed before the picker is updated.
		removePreviewFragment();
		ImagePickerFragment fragment = findImagePickerFragment();
		if (fragment != null) {
			// Success means NO_ERROR or LARGE_RESOLUTION_FILE without cancellation and returns the
			// picker to Normal mode; otherwise a CANCELED error or null items end the call, and a
			// picker in Select mode refreshes the items.
			if ((ErrorCode.NO_ERROR == errors || ErrorCode.LARGE_RESOLUTION_FILE == errors) && !cancelled) {
				fragment.setMode(PickerMode.Normal);
			} else {
				if(ErrorCode.CANCELED == errors) {
					return;
				}
				if (items == null) {
					return;
				}
				if (fragment.mode == PickerMode.Select) {
					fragment.refreshItems(items);
				}
			}
			// copy refers to the same list, so removals change pendingAssetIds directly; IDs are
			// boxed as Long so contains and remove match the stored Long entries by value.
			if (pendingAssetIds != null && pendingAssetIds.size() > 0) {
				List copy = pendingAssetIds;
				Iterator iterator = items.iterator();
				do {
					if (!iterator.hasNext())
						break;
					MediaItem item = (MediaItem) iterator.next();
					if (copy.contains(Long.valueOf(item.mediaId)))
						copy.remove(Long.valueOf(item.mediaId));
				} while (true);
				pendingAssetIds = copy;
			}
		}
	}

	@Override
	public final void onItemsRemoved(List items, List reasons) {
		// Mirrors onResult but decides on reasons: a null list or one containing
		// UploadLargeResolutionFile returns the picker to Normal mode; otherwise null items end
		// the call and Select mode refreshes.
		removePreviewFragment();
		ImagePickerFragment fragment = findImagePickerFragment();
		if (fragment != null) {
			if (reasons == null || reasons.contains(TransferStatus.UploadLargeResolutionFile)) {
				fragment.setMode(PickerMode.Normal);
			} else {
				if(items == null) {
					return;
				}
				if (fragment.mode == PickerMode.Select) {
					fragment.refreshItems(items);
				}
			}
			if (pendingAssetIds != null && pendingAssetIds.size() > 0) {
				List copy = pendingAssetIds;
				Iterator iterator = items.iterator();
				do {
					if (!iterator.hasNext())
						break;
					MediaItem item = (MediaItem) iterator.next();
					if (copy.contains(Long.valueOf(item.mediaId)))
						copy.remove(Long.valueOf(item.mediaId));
				} while (true);
				pendingAssetIds = copy;
			}
		}
	}

	@Override
	public final void onCameraClick() {
		if (!getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
			String message = getString(R.string.ms_NoCamera);
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.gl_OK), new ImagePickerClickListener(this));
			builder.show();
			return;
		}
		// The entry title is the current time in milliseconds plus ".jpg", e.g. 1234567890123.jpg.
		String ts = (new StringBuilder()).append(System.currentTimeMillis()).append(".jpg").toString();
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", ts);
		contentValues.put("mime_type", "image/jpeg");
		// Kept in a field so onActivityResult can keep or delete this entry; it also survives
		// recreation through onSaveInstanceState.
		cameraUri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		Uri uri = cameraUri;
		// The camera app gets the file path behind the new media entry as its output.
		if (uri != null && "content".equals(uri.getScheme())) {
			String proj[] = {
				"_data"
			};
			ContentResolver cr = getApplicationContext().getContentResolver();
			Cursor cursor = cr.query(uri, proj, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				// Index 0 is the only projected column, "_data".
				int index = 0;
				String fileName = cursor.getString(index);
				cursor.close();
				File path = new File(fileName);
				uri = Uri.fromFile(path);
			}
		}
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("output", uri);
		PackageManager packageManager = getPackageManager();
		// An empty match list means no installed activity can take the capture intent.
		List activities = packageManager.queryIntentActivities(intent, 0x10000);
		int count = activities.size();
		if (count <= 0) {
			String message = getString(R.string.ms_NoCameraApp);
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.gl_OK), new ImagePickerDialogClickListener(this));
			builder.show();
			// The reserved MediaStore entry is deleted again so no empty image row is left behind.
			if (cameraUri != null) {
				getContentResolver().delete(cameraUri, null, null);
				cameraUri = null;
			}
		} else {
			App app = (App) getApplication();
			// flagUnused stays true while the capture runs and is reset to false in
			// onActivityResult for request 1001.
			app.flagUnused = true;
			startActivityForResult(intent, 1001);
		}
	}

	@Override
	public final void onBackClick() {
		finish();
	}

	@Override
	public final void onDismissed() {
		searchShown = false;
	}

	@Override
	public final void onSearchClick() {
		// The search dialog lists the titles of album 0's month groups; with no album or no groups
		// it is not shown.
		MediaGroupList allAsset = MediaLibrary.getInstance().getAlbum(0L);
		if (allAsset == null)
			return;
		List groups = allAsset.monthGroups;
		if (groups == null)
			return;
		
		// Null titles are skipped, so the dialog may list fewer entries than there are groups.
		ArrayList<String> strings = new ArrayList<String>();
		for (Iterator it = groups.iterator(); it.hasNext();) {
			MonthGroup entry = (MonthGroup)it.next();
			String entryString = entry.getTitle(this);
			if (entryString != null) {
				strings.add(entryString);
			}
		}

		SearchDialogFragment fragment = new SearchDialogFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("dateStrings", strings);
		fragment.e(args);
		fragment.a(d(), "search");
		searchShown = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the camera capture request started in onCameraClick()
		if (requestCode == 1001) {
			App app = (App) getApplication();
			app.flagUnused = false;
			if (cameraUri != null) {
				StringBuilder stringbuilder = new StringBuilder();
				stringbuilder.append("onActivityResult(camera) set uri=").append(cameraUri);
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						stringbuilder = new StringBuilder();
						stringbuilder.append("onActivityResult(camera) get uri=").append(uri);
					}
				}
				// cameraUri is cleared before the query, so a repeated result for the same capture
				// finds nothing to process.
				Uri uri1 = cameraUri;
				cameraUri = null;
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(uri1, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						String fileName = cursor.getString(cursor.getColumnIndex("_data"));
						if (fileName != null) {
							File file = new File(fileName);
							// The photo is kept only if its file exists, is non-empty and the
							// result is RESULT_OK; otherwise the row and any file are deleted, as
							// the row is when it has no _data path or the query returns no cursor.
							if (file.exists() && file.length() > 0L && resultCode == Activity.RESULT_OK) {
								cursor.moveToFirst();
								String filePath = cursor.getString(cursor.getColumnIndex("_data"));
								Date dateTaken = readExifDate(filePath);
								if (dateTaken == null)
									dateTaken = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date_added")) * 1000L);
								int orientation = cursor.getInt(cursor.getColumnIndexOrThrow("orientation"));
								long mediaId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
								MediaItem item = new MediaItem();
								item.filePath = filePath;
								item.mediaId = mediaId;
								item.dateTaken = dateTaken;
								item.orientation = orientation;
								item.mediaType = MediaType.IMAGE;
								item.fileSize = 0L;
								List items = Arrays.asList(new MediaItem[] {
									item
								});
								// The single new item becomes album 0's media items before its
								// transfer starts, and notifyChange then signals observers of the
								// entry's URI.
								MediaGroupList album = MediaLibrary.getInstance().getAlbum(0L);
								album.setMediaItems(items);
								showAssetFragment(items);
								getContentResolver().notifyChange(uri1, null);
							} else {
								getContentResolver().delete(uri1, null, null);
								if (file.exists())
									file.delete();
							}
						} else {
							getContentResolver().delete(uri1, null, null);
						}
					} else {
						getContentResolver().delete(uri1, null, null);
					}
				} catch (Exception e) {
					// Any failure, such as a column missing for getColumnIndexOrThrow, is only
					// printed; the finally block still closes the cursor.
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}

				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		List list = d().c();
		ProgressFragment progress = null;
		Iterator it = null;
		if (list != null) {
			it = list.iterator();
			do {
				if (!it.hasNext())
					break;
				u fragment = (u) it.next();
				if (fragment instanceof ProgressFragment) {
					progress = (ProgressFragment) fragment;
					break;
				}
			} while (true);
		}
		// While a ProgressFragment is present, back presses do nothing; otherwise a picker in
		// Select mode drops to Normal mode instead of leaving, and only then does default back
		// handling run.
		boolean transferring = progress != null;
		if (!transferring) {
			u ifragment = findVisibleFragment();
			if (ifragment != null && (ifragment instanceof ImagePickerFragment)) {
				ImagePickerFragment pickerFragment = (ImagePickerFragment) ifragment;
				if (pickerFragment.mode.equals(PickerMode.Select)) {
					pickerFragment.setMode(PickerMode.Normal);
					return;
				}
			}
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change, the view of the entry found by findVisibleFragment, if
		// any, is asked for a new layout.
		u fragment = findVisibleFragment();
		if (fragment != null) {
			View view = fragment.w();
			if (view != null)
				view.requestLayout();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String deviceId = intent.getStringExtra("deviceId");
		// Target device and cigSend settings are read from the intent before the
		// ImagePickerFragment is built, and that fragment gets cigSend in its arguments.
		device = DeviceManager.getInstance().findDeviceByIdentifier(deviceId);

		cigSend = intent.getBooleanExtra("cigSend", false);
		cigSendAliasIds = intent.getStringArrayListExtra("cigSendAliasIdList");

		setContentView(R.layout.activity_imagepicker);
		ImagePickerFragment ipFragment = new ImagePickerFragment();
		Bundle args = new Bundle();
		args.putBoolean("cigSend", cigSend);
		ipFragment.e(args);
		d().a().a(R.id.container, ipFragment, "imagePicker").a();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the pending uploads and pending thumbnail requests held by the two getInstance
		// objects when this activity is destroyed.
		AssetTransferManager.getInstance().pendingUploads.clear();
		ThumbnailCache.getInstance().pendingRequests.clear();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera entry saved under "output" so a capture started before recreation
		// can still be handled.
		cameraUri = (Uri) savedInstanceState.get("output");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("output", cameraUri);
	}

	private Uri cameraUri;
	/**
	 * Media IDs stored as Long values; onResult and onItemsRemoved remove those that come back in
	 * items.
	 */
	List pendingAssetIds;
	boolean cigSend;
	private List cigSendAliasIds;
	/**
	 * Set when the search dialog opens; cleared on selection or dismissal.
	 */
	boolean searchShown;
}
