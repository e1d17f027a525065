/*
 * Runs the progress screen for four kinds of transfer: Upload and Download, which work through a
 * ConnectSession, and Send and Receive, which use CigSendTask and the ShareManager's pending
 * downloads. a(View, Bundle) reads the mode and ids from the bundle of h(), looks up the session
 * and starts one path: album loading or BatchDownloadTask for downloads, BatchUploadTask for
 * uploads and sends, or ItemInfoTask over the selected pending contents for receives. The static
 * helpers take the fragment as a parameter and open its steps to other code: converting videos
 * with MovieConverter, starting the upload or the copy, moving the bar and label, and showing
 * errors with Retry, Cancel or OK. Fields such as mode, totalCount, converting, processedItems,
 * firstError and uploadError are shared between those steps, and the retry helpers reuse them to
 * restart only unfinished work. Screen wake, DownloadUploadService and notification 1 are set up
 * during a transfer, and d() releases them.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.fenrovex.ic.connectstation.movie.MovieConverter;
import jp.co.fenrovex.ic.connectstation.service.KeepScreenOn;
import jp.co.fenrovex.ic.connectstation.service.ServiceController;
import jp.co.fenrovex.ic.connectstation.util.AppStorage;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.download.XmlTag;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

/**
 * The fragment is its own Animation.AnimationListener, so the fade-out that showThumbnail starts
 * calls back into onAnimationEnd here.
 */
public final class ProgressFragment extends android.support.v4.a.u implements Animation.AnimationListener {

    /**
     * Replaced by the bundle's mode in a(View, Bundle). It picks the label texts in updateProgress
     * and showSingleProgress, the cancel messages, and which path the retry helpers take.
     */
    TransferType mode = TransferType.Upload;
    ProgressHostListener callback = null;
    /**
     * Denominator for updateProgress. It stays 100 until startCopy sets it to the number of items
     * to copy or loadCigDevices sets it to the number of selected contents. showSingleProgress
     * acts only while it is 1 or less.
     */
    int totalCount = 100;
    CigSendTask uploadTask = null;
    ItemInfoTask mapTask = null;
    /**
     * Holds the TaskLoadCallback while whole albums load; clearPendingCallback puts it back to
     * null.
     */
    TaskLoadCallback pendingCallback = null;
    MovieConverter convertThread = null;
    /**
     * Set by checkConvertErrors to ConvertErrorSomeFile or ConvertErrorNotEnoughResourceSomeFile
     * and read by showCigErrorDialog to choose its text; convertAndUpload resets it to null before
     * each conversion.
     */
    TransferStatus firstError = null;
    /**
     * Set by checkConvertErrors to UploadError or UploadNotSupport. When no earlier case matches,
     * showCigErrorDialog uses it to choose between the send-not-supported text and the
     * not-connected text.
     */
    TransferStatus uploadError = null;
    /**
     * True from the moment convertAndUpload finds at least one video until clearConverting runs.
     * While true, Upload and Send progress labels use the gl_Converting text in place of the
     * uploading or sending text.
     */
    boolean converting = false;
    /**
     * Items for an upload or send. retryTransfer removes the items already processed before
     * uploading again, and retryCigTransfer sends the whole list again.
     */
    List uploadItems = new ArrayList();
    List<android.support.v4.util.Pair<MediaItem, String>> resultItems = null;
    /**
     * Replaced by an empty list in each convertAndUpload. startUpload adds its size to the upload
     * count, retryTransfer removes these items from uploadItems, and finishUpload passes it to the
     * host.
     */
    List processedItems = null;
    /**
     * Folder for converted videos: convertAndUpload empties and recreates it before a conversion,
     * and finishUpload deletes it.
     */
    String tempDirPath = AppStorage.getPath2(5);
    List downloadedItems = new ArrayList();
    /**
     * ContentItems picked one by one in a(View, Bundle); retryTransfer downloads them again when
     * the transfer was not cancelled.
     */
    List pendingDownloadItems = new ArrayList();
    /**
     * Set by markCancelled. In Download mode it makes retryTransfer copy the already downloaded
     * items again instead of downloading anew.
     */
    boolean cancelled = false;
    /**
     * Replaced by an empty list at each startCopy; retryTransfer leaves these items out of the
     * next copy.
     */
    List failedItems = null;
    List selectedItems = new ArrayList();
    int progressIndex = 0;
    /**
     * Taken from the bundle's cigSendAliasIdList and handed to each CigSendTask, on the first send
     * and on retry.
     */
    List cigSendAliasIds = null;
    /**
     * Selected pending contents, keyed like ShareManager's pending downloads. loadCigDevices and
     * retryCigTransfer fill it, and ItemInfoTask is given it.
     */
    Map cigDevices = new HashMap();

    private final String allowedFormats = "JPEG,MP4";
    String copyPath = null;

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Runs after the fade-out: the old image view is hidden and its drawable dropped, so only
        // the new thumbnail shows and the old bitmap is not held by the view.
        android.widget.ImageView img = this.getOldImageView();
        if (img != null) {
            img.setVisibility(View.GONE);
            img.setImageDrawable(null);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    public ProgressFragment() {
    }

    /**
     * callback stays null when the host does not implement ProgressHostListener. Every use checks for
     * null.
     */
    @Override
    public final void a(Activity activity) {
        // If the cast fails, the ClassCastException is printed and callback keeps its null, so the
        // host simply gets no result calls.
        super.a(activity);
        try {
            this.callback = (ProgressHostListener)activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // The mode is read here, before a(View, Bundle) runs, because it decides which layout to
        // inflate.
        TransferType mode = TransferType.fromIndex(h().getInt("mode"));
        // Receive uses the layout without images, so the image lookups in getOldImageView and
        // showThumbnail find nothing there and the thumbnail steps do nothing.
        View view = mode == TransferType.Receive ?
                inflater.inflate(R.layout.fragment_no_image_progress, container, false) : inflater.inflate(R.layout.fragment_progress, container, false);
        return view;
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        Bundle arguments = h();
        TransferType mode = TransferType.fromIndex(arguments.getInt("mode"));
        // May be null when the bundle has no alias list; it is only used by CigSendTask in Send
        // mode.
        this.cigSendAliasIds = arguments.getStringArrayList("cigSendAliasIdList");
        String deviceId = arguments.getString("deviceId");
        ConnectSession session = null;
        session = DeviceManager.getInstance().findDeviceByIdentifier(deviceId);
        // Upload and Download need a session, so without one the method stops here and starts
        // nothing. Send and Receive go on even when the session is null.
        if (mode != TransferType.Send && mode != TransferType.Receive && session == null) {
            return;
        } else {
            // Clears ShareManager's busy and cancelled flags left over from an earlier transfer
            // before a new one starts.
            ShareManager.getInstance().busy = false;
            ShareManager.getInstance().cancelled = false;
            final ConnectSession retryConnectSession = session;
            Button cancelButton = (Button)view.findViewById(R.id.uiid_progress_cancelButton);
            // The cancel listener gets the session as found, which can be null in Send and Receive
            // mode.
            DownloadCancelListener cancelListener = new DownloadCancelListener(this, cancelButton, retryConnectSession);
            cancelButton.setOnClickListener(cancelListener);

            this.mode = mode;
            TextView textView = this.getDescriptionView();
            if (textView != null) {
                // Clears the label so no text from an earlier run shows before the first progress
                // update.
                textView.setText("");
            }
            if (mode == TransferType.Download) {
                final long[] arrayOfAlbumIds = arguments.getLongArray("albumIds");
                // With no album id there is nothing to download. This return also comes before
                // keepScreenOn, so the screen is not held on.
                if (arrayOfAlbumIds == null || arrayOfAlbumIds.length <= 0) {
                    return;
                }
                long[] arrayOfItemIds = arguments.getLongArray("itemIds");
                // An empty or missing itemIds array means every item of the listed albums is
                // downloaded.
                final boolean isDownloadAll = (arrayOfItemIds == null || arrayOfItemIds.length <= 0) ? true : false;
                this.copyPath = arguments.getString("copyPath");
                // copyPath is kept only for exactly one picked item: for itemIds [7] it stays as
                // given, for [7, 8] or for a whole-album download it becomes null.
                if (isDownloadAll || arrayOfItemIds.length != 1) {
                    this.copyPath = null;
                }
                if (isDownloadAll) {
                    int i2 = 0;
                    List<Album> list = new ArrayList();
                    int length2 = arrayOfAlbumIds.length;
                    while (i2 < length2) {
                        Album album = retryConnectSession.findAlbum(arrayOfAlbumIds[i2]);
                        list.add(album);
                        ++i2;
                    }
                    TaskLoadCallback callback = new TaskLoadCallback(this, list);
                    // Kept in pendingCallback while loadAlbums runs, so the callback can be
                    // reached until clearPendingCallback drops it.
                    this.pendingCallback = callback;
                    retryConnectSession.loadAlbums(list, callback);
                } else {
                    // Picked items are looked up only in the first album id; any further album ids
                    // are not used on this path.
                    Album album2 = retryConnectSession.findAlbum(arrayOfAlbumIds[0]);
                    int i3 = 0;
                    int length3 = arrayOfItemIds.length;
                    while (i3 < length3) {
                        ContentItem item = album2.findItem(arrayOfItemIds[i3]);
                        this.pendingDownloadItems.add(item);
                        ++i3;
                    }
                    // Starts the download of the picked items with the copyPath kept only for a
                    // single item.
                    this.startDownload(this.pendingDownloadItems, this.copyPath);
                }
            } else {
                if((mode == TransferType.Upload)|(mode == TransferType.Send)) {
                    long[] arrayOfAssetIds = arguments.getLongArray("assetIds");
                    List<MediaItem> list2 = new ArrayList<>();
                    // Asset ids that MediaLibrary cannot resolve are skipped, so list2 can be
                    // shorter than the array.
                    if (arrayOfAssetIds != null) {
                        int length4 = arrayOfAssetIds.length;
                        int i4 = 0;
                        while (i4 < length4) {
                            long assetId = arrayOfAssetIds[i4];
                            MediaItem item2 = MediaLibrary.getInstance().getMediaItem(assetId);
                            if (item2 != null) {
                                list2.add(item2);
                            }
                            ++i4;
                        }
                    }
                    // When no asset resolves, no task starts and the screen stays with its empty
                    // label.
                    if (list2.size() > 0) {
                        AssetTransferManager transferManager = AssetTransferManager.getInstance();
                        UploadBatchResultHandler resultHandler = new UploadBatchResultHandler(this, retryConnectSession, list2);
                        transferManager.cancelled = false;
                        // The batch runs on AsyncTask's thread pool rather than the serial
                        // executor. The manager's cancelled flag is cleared first so that an
                        // earlier cancel does not stop this batch.
                        new BatchUploadTask(transferManager, list2, retryConnectSession, resultHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                } else{
                    if(mode == TransferType.Receive){
                        // The receiveUuids strings are compared with the keys of ShareManager's
                        // pending downloads in loadCigDevices.
                        List imageList = arguments.getStringArrayList("receiveUuids");
                        this.loadCigDevices(imageList);
                    }
                }
            }

            // Keeps the screen on for the whole transfer. d() and the background branches of the
            // error dialogs call allowScreenOff to release it.
            KeepScreenOn.keepScreenOn(this.j(), this.a(R.string.app_name));
            return;
        }
    }

    @Override
    public final void d() {
        super.d();
        // From here on the result calls see a null callback, so nothing reaches a host that is
        // going away.
        this.callback = null;

        Context context = this.j();
        Intent serviceIntent = new Intent(this.j(), DownloadUploadService.class);
        // Stops the DownloadUploadService that startCopy starts, in case the fragment goes before
        // finishUpload ran.
        context.stopService(serviceIntent);
        NotificationManager nManager = (NotificationManager)(this.j().getSystemService(Context.NOTIFICATION_SERVICE));

        if(nManager != null){
            // Id 1 is the same id the error dialogs use for their background notification, so that
            // notification is removed here.
            nManager.cancel(1);
        }

        KeepScreenOn.allowScreenOff(this.j());
    }

    /**
     * Returns null when w() has no view yet or the layout lacks the view; every caller checks for
     * null. The two getters below follow the same rule.
     */
    private ImageView getOldImageView() {
        if (this.w() == null) {
            return null;
        } else {
            View view = this.w().findViewById(R.id.uiid_progress_oldImageView);
            return view == null ? null : (ImageView)view;
        }
    }

    final ProgressBar getProgressBar() {
        if (this.w() == null) {
            return null;
        } else {
            View view = this.w().findViewById(R.id.uiid_progress_progressView);
            return view == null ? null : (ProgressBar)view;
        }
    }

    final TextView getDescriptionView() {
        if (this.w() == null) {
            return null;
        } else {
            View view = this.w().findViewById(R.id.uiid_progress_descriptionLabel);
            return view == null ? null : (TextView)view;
        }
    }

    void updateProgress(int n) {
        // Float division gives the bar fraction: n = 3 of totalCount = 8 gives 0.375 and a bar at
        // 37. Above the total the value is capped at 1. With totalCount 0 the division does not
        // throw: 0/0 gives NaN and a bar at 0, and any larger n gives infinity, capped to 1.
        float v = (float)n / (float)this.totalCount;
        if (v > 1) {
            v = 1;
        }

        ProgressBar progressBar = this.getProgressBar();
        if (progressBar != null) {
            progressBar.setProgress((int)(v * 100));
            String text = "";

            // A count above the total is shown as 1, so the label never reads something like 9 of
            // 8.
            if (n > this.totalCount) {
                n = 1;
            }

            // Each mode picks its own label resource and passes n and totalCount. In Upload and
            // Send the converting flag swaps in the converting text.
            switch (mode) {
                case Upload: {
                    text = a(R.string.gl_Uploading, new Object[]{n, this.totalCount});
                    if (this.converting)
                    {
                        text = a(R.string.gl_Converting, new Object[]{n, this.totalCount});
                    }
                    break;
                }
                case Download: {
                    text = a(R.string.gl_Downloading, new Object[]{n, this.totalCount});
                    break;
                }
                case Send: {
                    text = a(R.string.gl_Sending, new Object[]{n, this.totalCount});
                    if (this.converting)
                    {
                        text = a(R.string.gl_Converting, new Object[]{n, this.totalCount});
                    }
                    break;
                }
                case Receive: {
                    text = a(R.string.gl_Receiving, new Object[]{n, this.totalCount});
                    break;
                }
                default:
                    break;
            }

            TextView descriptionView = this.getDescriptionView();
            if (descriptionView != null) {
                descriptionView.setText(text);
                // The same text goes to the notification through ServiceController, so it matches
                // the on-screen label.
                ServiceController.updateNotificationText(text);
            }
        }
    }

    private void startDownload(List downloadList, String copyPath) {
        // Needs external storage in the mounted state. Otherwise an alert is shown if j() is still
        // there, and the host gets onItemsAdded with null and an empty list so it can close the
        // screen.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            if (this.j() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.j());
                builder.setMessage(this.a(R.string.ms_NoPermissionPictureService));
                builder.setPositiveButton(this.a(R.string.gl_OK), new PreviewNoOpDialogListener(this));
                builder.show();
            }

            ProgressHostListener callback = this.callback;
            if (callback != null) {
                callback.onItemsAdded(null, new ArrayList());
            }
        } else {
            AssetTransferManager transferManager = AssetTransferManager.getInstance();
            ErrorDialogHandler resultHandler = new ErrorDialogHandler(this, downloadList, copyPath);
            // An empty list does not start a task. It goes straight to the result handler as a
            // failure with NoConnectionToCMST.
            if (downloadList.size() <= 0) {
                resultHandler.onResult(false, Collections.singletonList(TransferStatus.NoConnectionToCMST));
            } else {
                transferManager.cancelled = false;
                // Clears the manager's cancelled flag before the batch starts, then runs
                // BatchDownloadTask on the thread pool with ErrorDialogHandler for the results.
                new BatchDownloadTask(transferManager, downloadList, resultHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Maps one status to its message. Cancel statuses depend on the mode, so UploadCanceled reads
     * as an upload cancel only in Upload mode and as a send cancel otherwise. Statuses without a
     * case give an empty string.
     */
    private String getErrorMessage(TransferStatus status, ConnectSession session) {
        String message = "";
        switch (status) {
            case UploadCanceled:
                if(mode == TransferType.Upload){
                    message = this.a(R.string.ms_UploadCanceled);
                } else{
                    message = this.a(R.string.ms_SendCanceled);
                }
                break;
            case UploadNotSupport:
                // The text is given the same format list as the allowedFormats field, JPEG,MP4.
                message = this.a(R.string.ms_UploadNotSupportWarning, new Object[]{"JPEG,MP4"});
                break;
            case UploadErrorNoSpace:
                message = this.a(R.string.ms_UploadErrorNoSpace);
                break;
            case UploadOtherUser:
                message = this.a(R.string.ms_CMSTUploadOtherUser);
                break;
            case UploadError:
                message = this.a(R.string.ms_UploadError); break;
            case DownloadCanceled:
                if(mode == TransferType.Download){
                    message = this.a(R.string.ms_DownloadCanceled);
                } else{
                    message = this.a(R.string.ms_ReceiveCanceled);
                }
                break;
            case DownloadNotSupport:
                message = this.a(R.string.ms_DownloadNotSupportWarning);
                break;
            case DownloadNotSupportFileSize:
                message = this.a(R.string.ms_DownloadNotSupportFileSizeWarning, new Object[]{Formatter.formatShortFileSize(this.j(), 1073741824L)});
                break;
            case DownloadError:
                message = this.a(R.string.ms_DownloadError);
                break;
            case ConvertCanceled:
                message = this.a(R.string.ms_ConvertCanceled);
                break;
            case ConvertError:
                message = this.a(R.string.ms_ConvertError);
                break;
            case ConvertFreeze:
                message = this.a(R.string.ms_ConvertFreeze);
                break;
            case ConvertErrorNotEnoughResource:
                message = this.a(R.string.ms_ConvertErrorNotEnoughResource);
                break;
            case MemoryFull:
                message = this.a(R.string.ms_MemoryFull);
                break;
            case StorageLack:
                // StorageLack uses the same ms_MemoryFull text as MemoryFull.
                message = this.a(R.string.ms_MemoryFull);
                break;
            case UploadLargeResolutionFile:
                message = this.a(R.string.ms_UploadedLargeResolutionCaution);
                break;
            case ConnectionError:
                message = this.a(R.string.ms_ConnectionError);
                break;
            case NoConnectionToCMST:
                // This case reads the server name and id from session, so it needs a non-null
                // session. The text gets them as "name(id)".
                message = this.a(R.string.ms_NoConnectionToCMST, new Object[]{session.serverName + "(" + session.serverId + ")"});
                break;
            case BGTimeout:
                message = this.a(R.string.ms_BGTimeout);
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * Static route into the private getErrorMessage for code that holds only the fragment.
     */
    static String errorMessageFor(ProgressFragment fragment, TransferStatus status, ConnectSession session) {
        return fragment.getErrorMessage(status, session);
    }

    /**
     * Builds the list to upload: images as they are, videos replaced by their converted copy
     * where the conversion produced one.
     */
    static List replaceConvertedItems(List items, List convertedPairs) {
        // Items that are null or neither image nor video are left out. Videos are matched against
        // the MovieConverter pairs, which pair a MediaItem with an output path.
        List result = new ArrayList<>();
        for (MediaItem item : (List<MediaItem>) items) {
            if (item != null) {
                if (item.mediaType == MediaType.IMAGE) {
                    result.add(item);
                    continue;
                }
                if (item.mediaType == MediaType.VIDEO) {
                    boolean found = false;
                    for (android.support.v4.f.n pair : (List<android.support.v4.f.n>) convertedPairs) {
                        // Matching uses MediaItem.equals against the pair's first element.
                        if (!item.equals(pair.a)) {
                            continue;
                        }
                        found = true;
                        // A matching pair with no path means the conversion gave no file, so that
                        // video is left out. For [img, vidA, vidB] with pairs (vidA, "/t/a.mp4")
                        // and (vidB, null), the result is [img, a copy of vidA at /t/a.mp4].
                        if (pair.b != null) {
                            // The copy keeps id, name, date, size and type from the source and
                            // only the file path changes. retryTransfer depends on the kept
                            // mediaId to find the original.
                            MediaItem converted = new MediaItem();
                            converted.mediaId = item.mediaId;
                            converted.name = item.getName();
                            converted.dateTaken = item.dateTaken;
                            converted.fileSize = item.fileSize;
                            converted.mediaType = item.mediaType;
                            converted.filePath = (String) pair.b;
                            result.add(converted);
                        }
                        break;
                    }
                    if (!found) {
                        // A video with no pair at all, one that was not converted, is uploaded
                        // from its own path.
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    void startUpload(List items) {
        // Send goes through CigSendTask with edit set to false; retryCigTransfer passes true. An
        // empty list starts nothing.
        if(mode == TransferType.Send){
            if(items.size() > 0){
                boolean edit = false;
                this.uploadTask = new CigSendTask(this, this.cigSendAliasIds, items, edit);
                this.uploadTask.execute(new Void[0]);
            }
        } else{
            if(mode == TransferType.Upload){
                long total = 0;
                Iterator it = items.iterator();
                while(it.hasNext()){
                    MediaItem item = (MediaItem)it.next();
                    File file = new File(item.filePath);
                    total = file.length() + total;
                }
                Bundle arguments = this.h();
                String deviceId = arguments.getString("deviceId");
                ConnectSession session = DeviceManager.getInstance().findDeviceByIdentifier(deviceId);
                if(session != null){
                    // Counts the items still to upload plus those already processed, for example 2
                    // left after 3 done on a retry gives 5. It needs processedItems, which
                    // convertAndUpload sets, to be non-null.
                    int uploadCount = items.size() + this.processedItems.size();
                    AssetTransferManager assetTransferManager = AssetTransferManager.getInstance();
                    Long.valueOf(total);
                    Long startOffset = 0L;
                    UploadTaskListener uploadListener = new TransferCallbacks(this, uploadCount, session);
                    // Before the upload, the session must have finished its import. Otherwise the
                    // listener gets UploadOtherUser and nothing is sent.
                    if(!session.importComplete)
                    {
                        uploadListener.onErrors(Collections.singletonList(TransferStatus.UploadOtherUser));
                    } else{
                        // The listener, index, asset list and error list on the shared manager are
                        // reset before the request, so the status callback starts from the first
                        // asset with no old errors.
                        assetTransferManager.uploader = uploadListener;
                        assetTransferManager.cancelled = false;
                        assetTransferManager.uploadIndex = 0;
                        assetTransferManager.assets = items;
                        assetTransferManager.uploadErrors.clear();
                        session.setSessionValid(Boolean.valueOf(true));
                        URL requestURL = session.urlBuilder.getLockImportUrl();
                        // The upload begins only when the lock-import request answers.
                        // UploadStatusCallback is given offset 0 and the string "0".
                        HttpRequestQueue.getInstance().enqueue(requestURL, "GET", new UploadStatusCallback(assetTransferManager, session, startOffset, "0"));
                    }
                }
            }
        }

    }

    private void startCopy(List copyItems, String copyPath) {
        // Starts DownloadUploadService, which finishUpload and d() stop. failedItems and
        // totalCount are reset for this copy, so progress runs over copyItems.size().
        this.j().startService(new Intent(this.j(), DownloadUploadService.class));
        this.failedItems = new ArrayList();
        this.totalCount = copyItems.size();
        AssetTransferManager transferManager = AssetTransferManager.getInstance();
        Context context = this.j();
        TaskEventListener downloadListener = new TaskEventListener(this, copyItems);

        transferManager.context = context;
        // Copies go through a Download folder in the app cache, which is created when it is
        // missing.
        File file = new File(context.getCacheDir(), "Download");
        transferManager.tempFile = file;

        if (!transferManager.tempFile.exists()) {
            transferManager.tempFile.mkdir();
            file = new File(context.getCacheDir(), "Download");
            transferManager.tempFile = file;
        }

        transferManager.items = copyItems;
        // saveDir gets copyPath only for exactly one item; more items, or none, go to no fixed
        // save folder.
        if (copyItems != null && copyItems.size() == 1) {
            transferManager.saveDir = copyPath;
        } else {
            transferManager.saveDir = null;
        }
        transferManager.listener = downloadListener;
        transferManager.setUploading(Boolean.valueOf(true));
        transferManager.itemIndex = 0;
        transferManager.errors.clear();
        transferManager.cancelled = false;
        // All manager fields are set before this post, so FinishUploadRunnable sees the new items,
        // listener and index when it runs 250 ms later.
        transferManager.handler.postDelayed(new FinishUploadRunnable(transferManager), 250L);
    }

    /**
     * Only for a single-item transfer (totalCount 1 or less): the bar follows the item's own rate,
     * so 0.42 gives 42, and the label always reads 1 of 1.
     */
    static void showSingleProgress(ProgressFragment fragment, float rate) {
        if (fragment.totalCount <= 1) {
            ProgressBar progressBar = fragment.getProgressBar();
            if (progressBar != null) {
                progressBar.setProgress((int) (100.0F * rate));
                String text = "";
                switch (fragment.mode) {
                    case Upload:
                        text = fragment.a(R.string.gl_Uploading, new Object[]{1, 1});
                        if (fragment.converting) {
                            text = fragment.a(R.string.gl_Converting, new Object[]{1, 1});
                        }
                        break;
                    case Download:
                        text = fragment.a(R.string.gl_Downloading, new Object[]{1, 1});
                        break;
                    case Send:
                        text = fragment.a(R.string.gl_Sending, new Object[]{1, 1});
                        if (fragment.converting) {
                            text = fragment.a(R.string.gl_Converting, new Object[]{1, 1});
                        }
                        break;
                    case Receive:
                        text = fragment.a(R.string.gl_Receiving, new Object[]{1, 1});
                        break;
                    default:
                        break;
                }
                TextView descriptionView = fragment.getDescriptionView();
                if (descriptionView != null) {
                    descriptionView.setText(text);
                    ServiceController.updateNotificationText(text);
                }
            }
        }
    }

    /**
     * Static route into updateProgress for code that holds only the fragment.
     */
    static void setProgressCount(ProgressFragment fragment, int count) {
        fragment.updateProgress(count);
    }

    /**
     * Shows the new thumbnail and fades the previous one out on top of it.
     */
    static void showThumbnail(ProgressFragment fragment, Bitmap bitmap) {
        // Same lookup as getOldImageView, but for the view that shows the current thumbnail.
        ImageView imageView;
        if (fragment.w() == null) {
            imageView = null;
        } else {
            View found = fragment.w().findViewById(R.id.uiid_progress_imageView);
            imageView = found == null ? null : (ImageView) found;
        }
        if (imageView != null) {
            ImageView oldImageView = fragment.getOldImageView();
            if (oldImageView != null) {
                // Stops a fade that is still running, so a fast series of thumbnails restarts it
                // and does not leave it half done.
                oldImageView.clearAnimation();
                // The old view takes the drawable that is on screen before the new bitmap replaces
                // it, so the fade-out shows the earlier picture over the new one.
                oldImageView.setImageDrawable(imageView.getDrawable());
                oldImageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
                // Loading the animation needs the context from j(). Without it the old view stays
                // visible with the earlier picture.
                if (fragment.j() != null) {
                    Animation animation = AnimationUtils.loadAnimation(fragment.j(), R.anim.fadeout);
                    animation.setAnimationListener(fragment);
                    oldImageView.startAnimation(animation);
                }
            }
        }
    }

    /**
     * Downloads the given items with no copy path, so nothing is copied to a chosen folder
     * afterwards.
     */
    static void downloadItems(ProgressFragment fragment, List items) {
        fragment.startDownload(items, null);
    }

    /**
     * Static route into showErrorDialog.
     */
    static void showTransferErrors(ProgressFragment fragment, List errors, int itemCount, ConnectSession session) {
        fragment.showErrorDialog(errors, itemCount, session);
    }

    /**
     * Static route into the private startCopy.
     */
    static void beginCopy(ProgressFragment fragment, List items, String copyPath) {
        fragment.startCopy(items, copyPath);
    }

    /**
     * Converts the videos among the items into the temporary folder, then continues the upload.
     */
    static void convertAndUpload(ProgressFragment fragment, List items, ConnectSession session) {
        List videos = new ArrayList<>();
        // Only videos are counted and sized. Three images and two videos of 100 and 200 bytes give
        // videos of size 2 and videoSize 300.
        long videoSize = 0L;
        for (MediaItem item : (List<MediaItem>) items) {
            if (MediaType.VIDEO.equals(item.mediaType)) {
                videos.add(item);
                videoSize = new File(item.filePath).length() + videoSize;
            }
        }
        if (!videos.isEmpty()) {
            // conversion needs free space of twice the size of the source videos
            if (MediaUtils.getAvailableBytes(Environment.getDataDirectory().getPath()) <= videoSize * 2L) {
                // On too little space the error is shown for totalCount items, the host is told
                // through onItemsRemoved, and no conversion starts.
                fragment.showErrorDialog(Collections.singletonList(TransferStatus.StorageLack), fragment.totalCount, session);
                if (fragment.callback != null) {
                    fragment.callback.onItemsRemoved(null, Collections.singletonList(TransferStatus.StorageLack));
                }
                return;
            }
            File tempDir = new File(fragment.tempDirPath);
            if (tempDir.exists()) {
                // The folder is emptied and removed, then made again, so files from an earlier
                // conversion cannot mix into this one.
                MediaUtils.deleteRecursively(tempDir);
                tempDir.delete();
            }
            tempDir.mkdirs();
            fragment.converting = true;
        }
        // firstError and processedItems are reset for each run; startUpload and retryTransfer then
        // read the fresh processedItems.
        fragment.firstError = null;
        fragment.processedItems = new ArrayList<>();
        if (session != null) {
            session.setSessionValid(Boolean.valueOf(true));
        }
        // The converter gets only the videos, which can be an empty list, and still starts. Its
        // TransferListener keeps the full item list and the session for what follows.
        fragment.convertThread = new MovieConverter(videos, fragment.tempDirPath, new TransferListener(fragment, session, items));
        fragment.convertThread.start();
    }

    static void showCigErrorDialog(ProgressFragment fragment, ErrorCode error) {
        // Nothing is shown without j() or without an error code.
        if (fragment.j() != null && error != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.j());
            String message = fragment.k().getString(R.string.ms_Error_NotConnectedCiG);
            // CONNECTION_ERROR and SERVER_DB_ERROR, like any code whose case does not match, end
            // with the not-connected text. Each other code has its own text.
            if (error != ErrorCode.CONNECTION_ERROR && error != ErrorCode.SERVER_DB_ERROR) {
                if (error == ErrorCode.ERROR_DISK_FULL) {
                    message = fragment.k().getString(R.string.ms_MemoryFull);
                } else if (error == ErrorCode.ALREADY_DESTROYED_SHARE_ERROR) {
                    message = fragment.k().getString(R.string.ms_NoDestination);
                } else if (error == ErrorCode.SERVER_MAINTENANCE_ERROR) {
                    message = fragment.k().getString(R.string.ms_Error_UpdatingCiG);
                } else if (error == ErrorCode.UPDATE_LICENSE_ERROR) {
                    message = fragment.k().getString(R.string.ms_Error_UpdateLicense);
                } else if (error == ErrorCode.UNEXPECTED_ERROR) {
                    message = fragment.k().getString(R.string.ms_GeneralError);
                } else if (error == ErrorCode.LARGE_RESOLUTION_FILE) {
                    message = fragment.a(R.string.ms_UploadedLargeResolutionCaution);
                } else if (error == ErrorCode.CANCELED) {
                    // A cancel in a mode other than Send or Receive keeps the not-connected text
                    // set first.
                    if (fragment.mode == TransferType.Send) {
                        message = fragment.k().getString(R.string.ms_SendCanceled);
                    } else if (fragment.mode == TransferType.Receive) {
                        message = fragment.k().getString(R.string.ms_ReceiveCanceled);
                    }
                } else if (error == ErrorCode.DESTICATION_ADDRESS_INVALID) {
                    message = fragment.k().getString(R.string.ms_NoDestination);
                } else if (fragment.firstError == TransferStatus.ConvertErrorSomeFile) {
                    message = fragment.a(R.string.ms_ConvertErrorSomeFile);
                } else if (fragment.firstError == TransferStatus.ConvertErrorNotEnoughResourceSomeFile) {
                    message = fragment.a(R.string.ms_ConvertErrorNotEnoughResourceSomeFile);
                } else if (fragment.uploadError != TransferStatus.UploadError && fragment.uploadError != TransferStatus.UploadNotSupport) {
                    message = fragment.k().getString(R.string.ms_Error_NotConnectedCiG);
                } else {
                    message = fragment.a(R.string.ms_SendNotSupport, new Object[]{"JPEG,MP4"});
                }
            } else {
                message = fragment.k().getString(R.string.ms_Error_NotConnectedCiG);
            }
            builder.setMessage(message);
            boolean canRetry;
            // NO_ERROR, LARGE_RESOLUTION_FILE and CANCELED get a single OK. Every other code
            // offers Retry (PreviewDialogOkListener) and Cancel (CancelSendListener).
            switch (error) {
                case NO_ERROR:
                case LARGE_RESOLUTION_FILE:
                case CANCELED:
                    canRetry = false;
                    break;
                default:
                    canRetry = true;
                    break;
            }
            if (canRetry) {
                builder.setPositiveButton(fragment.a(R.string.gl_Retry), new PreviewDialogOkListener(fragment));
                builder.setNegativeButton(fragment.a(R.string.gl_Cancel), new CancelSendListener(fragment));
            } else {
                builder.setPositiveButton(fragment.a(R.string.gl_OK), new ResultDialogListener(fragment, error));
            }
            // The dialog cannot be dismissed without a button, so one of the listeners always
            // runs.
            builder.setCancelable(false);
            builder.show();
            // When the app's appState is Background, the screen is allowed to turn off and a
            // notification with the same message is posted under id 1. Its intent opens the class
            // of j().
            if (((App) fragment.j().getApplication()).appState == AppState.Background) {
                KeepScreenOn.allowScreenOff(fragment.j());
                android.support.v4.a.bs notificationBuilder = new android.support.v4.a.bs(fragment.j());
                Intent intent = new Intent(fragment.j(), fragment.j().getClass());
                notificationBuilder.a(PendingIntent.getActivity(fragment.j(), 0, intent, 0x10000000));
                notificationBuilder.a(fragment.a(R.string.app_name));
                notificationBuilder.b(message);
                notificationBuilder.a(BitmapFactory.decodeResource(fragment.k(), R.mipmap.ic_launcher));
                notificationBuilder.a(R.drawable.notification_icon);
                notificationBuilder.a(System.currentTimeMillis());
                notificationBuilder.b();
                notificationBuilder.a(true);
                ((NotificationManager) fragment.j().getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notificationBuilder.c());
            }
        }
    }

    /**
     * Asks for the session status again after a short pause, for up to 30 seconds from the start.
     */
    static void retryStatusCheck(ProgressFragment fragment, ConnectSession session, List items, long startTime, long now) {
        // Stops after 30 seconds: with startTime 0, now 29 800 goes on and 30 001 stops.
        if (30000L >= now - startTime) {
            try {
                // The 500 ms sleep blocks the calling thread before each new status request.
                Thread.sleep(500L);
                // The callback gets the original startTime, so every further check is measured
                // from the first one.
                session.logout(new SendCheckCallback(fragment, session, items, startTime));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when any video fails isConvertible. Images are ignored, and a null list
     * gives false.
     */
    static boolean containsUnsupportedVideo(List items) {
        // found stays false for null. For a list, the loop skips every image and every convertible
        // video; reaching the end returns false.
        boolean found = false;
        if (items != null) {
            Iterator iterator = items.iterator();
            MediaItem item;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
                item = (MediaItem) iterator.next();
            } while (item.mediaType != MediaType.VIDEO || MovieConverter.isConvertible(item));
            found = true;
        }
        return found;
    }

    /**
     * Records conversion or upload errors; returns true when a conversion error was recorded
     * or when there is no error list.
     */
    static boolean checkConvertErrors(ProgressFragment fragment, List items, List errors) {
        boolean hasConvertError = false;
        if (errors != null) {
            // Whether any image is present decides how whole-batch conversion errors are read,
            // since the images still go up when every video fails.
            boolean hasImage = false;
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                MediaItem item = (MediaItem) iterator.next();
                if (MediaType.IMAGE == item.mediaType) {
                    hasImage = true;
                    break;
                }
            }
            // ConvertErrorNotEnoughResource with an image present counts as only some files
            // failing. Example: errors [ConvertErrorNotEnoughResource] with one image gives
            // firstError ConvertErrorNotEnoughResourceSomeFile and true; with no image, none of
            // the cases match and the result is false.
            if (errors.contains(TransferStatus.ConvertErrorNotEnoughResourceSomeFile)
                    || (errors.contains(TransferStatus.ConvertErrorNotEnoughResource) && hasImage)) {
                fragment.firstError = TransferStatus.ConvertErrorNotEnoughResourceSomeFile;
                hasConvertError = true;
            } else if (errors.contains(TransferStatus.ConvertErrorSomeFile)
                    || ((errors.contains(TransferStatus.ConvertError) || errors.contains(TransferStatus.ConvertFreeze)) && hasImage)) {
                fragment.firstError = TransferStatus.ConvertErrorSomeFile;
                hasConvertError = true;
            } else if (errors.contains(TransferStatus.UploadError)) {
                fragment.uploadError = TransferStatus.UploadError;
            } else if (errors.contains(TransferStatus.UploadNotSupport)) {
                fragment.uploadError = TransferStatus.UploadNotSupport;
            }
            return hasConvertError;
        }
        return true;
    }

    /**
     * Always returns null, after clearing the field.
     */
    static TaskLoadCallback clearPendingCallback(ProgressFragment fragment) {
        fragment.pendingCallback = null;
        return null;
    }

    static void upload(ProgressFragment fragment, List items) {
        fragment.startUpload(items);
    }

    /**
     * The host gets the processed items and the errors, then the conversion folder is deleted and
     * the service stopped.
     */
    static void finishUpload(ProgressFragment fragment, List errors) {
        if (fragment.callback != null) {
            fragment.callback.onItemsRemoved(fragment.processedItems, errors);
        }
        File tempDir = new File(fragment.tempDirPath);
        MediaUtils.deleteRecursively(tempDir);
        tempDir.delete();
        if (fragment.j() != null) {
            fragment.j().stopService(new Intent(fragment.j(), DownloadUploadService.class));
        }
    }

    /**
     * Always returns true.
     */
    static boolean markCancelled(ProgressFragment fragment) {
        fragment.cancelled = true;
        return true;
    }

    /**
     * Always returns false.
     */
    static boolean clearConverting(ProgressFragment fragment) {
        fragment.converting = false;
        return false;
    }

    /**
     * Starts the upload or download again for the items that were not done yet.
     */
    static void retryTransfer(ProgressFragment fragment) {
        // The screen is held on again, since the error dialog may have released it in the
        // background.
        KeepScreenOn.keepScreenOn(fragment.j(), fragment.a(R.string.app_name));
        if (fragment.mode == TransferType.Upload) {
            // Every item already processed is taken out of uploadItems, so only the rest is
            // uploaded again.
            for (MediaItem done : (List<MediaItem>) fragment.processedItems) {
                if (MediaType.VIDEO == done.mediaType) {
                    // a converted video is a copy, so find the original by its id
                    Iterator iterator = fragment.uploadItems.iterator();
                    MediaItem original;
                    do {
                        if (!iterator.hasNext()) {
                            original = null;
                            break;
                        }
                        original = (MediaItem) iterator.next();
                    } while (original.mediaId != done.mediaId);
                    // The item found by mediaId is removed; if none matches, remove receives null.
                    fragment.uploadItems.remove(original);
                    continue;
                }
                // Images are uploaded as they are, so they are removed directly by equality.
                fragment.uploadItems.remove(done);
            }
            fragment.startUpload(fragment.uploadItems);
        } else if (fragment.mode == TransferType.Download) {
            // After a cancel, items already downloaded are copied again, leaving out those whose
            // copy failed; it needs failedItems from an earlier startCopy.
            if (fragment.cancelled) {
                List remaining = new ArrayList<>(fragment.downloadedItems);
                for (ContentItem failed : (List<ContentItem>) fragment.failedItems) {
                    remaining.remove(failed);
                }
                fragment.startCopy(remaining, fragment.copyPath);
            } else {
                // Without a cancel, the download record is cleared and the picked items are
                // downloaded again with the same copyPath.
                fragment.downloadedItems.clear();
                fragment.startDownload(fragment.pendingDownloadItems, fragment.copyPath);
            }
        }
    }

    /**
     * Starts the CiG send or receive again.
     */
    static void retryCigTransfer(ProgressFragment fragment) {
        KeepScreenOn.keepScreenOn(fragment.j(), fragment.a(R.string.app_name));
        if (fragment.mode == TransferType.Send) {
            // A send retry reuses uploadItems and the alias ids, and passes true for edit.
            fragment.uploadTask = new CigSendTask(fragment, fragment.cigSendAliasIds, fragment.uploadItems, true);
            fragment.uploadTask.execute(new Void[0]);
        } else {
            // Both maps are copied, so clearing cigDevices and reading ShareManager's map do not
            // change the source being iterated.
            Map pending = new HashMap<>(ShareManager.getInstance().getPendingDownloads());
            Map previous = new HashMap<>(fragment.cigDevices);
            fragment.cigDevices.clear();
            // keep the pending contents whose UUID matches one selected before
            for (Map.Entry entry : (Set<Map.Entry>) pending.entrySet()) {
                jp.co.fenrovex.ic.connectstation.cig.download.Album content = (jp.co.fenrovex.ic.connectstation.cig.download.Album) entry.getValue();
                for (Map.Entry previousEntry : (Set<Map.Entry>) previous.entrySet()) {
                    // Entries are matched on the UUID attribute of the content, not on the map
                    // key; a key matched more than once is simply put again.
                    if (((jp.co.fenrovex.ic.connectstation.cig.download.Album) previousEntry.getValue()).getAttribute(XmlTag.UUID)
                            .equals(content.getAttribute(XmlTag.UUID))) {
                        fragment.cigDevices.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // A new ItemInfoTask is created, since an AsyncTask instance can run only once.
            fragment.mapTask = new ItemInfoTask(fragment, fragment.cigDevices);
            fragment.mapTask.execute(new Void[0]);
        }
    }

    void showErrorDialog(List errorList, int itemCount, ConnectSession session) {
        // No context or no errors means no dialog.
        if (this.j() == null || errorList == null || errorList.size() <= 0) {
            return;
        }
        // first status that is not a cancel or a per-file transfer/conversion error
        TransferStatus otherError = null;
        Iterator iterator = errorList.iterator();
        while (iterator.hasNext()) {
            TransferStatus status = (TransferStatus) iterator.next();
            if ((status != TransferStatus.UploadCanceled) && (status != TransferStatus.DownloadCanceled) && (status != TransferStatus.ConvertCanceled) && (status != TransferStatus.DownloadNotSupport) && (status != TransferStatus.DownloadNotSupportFileSize) && (status != TransferStatus.UploadNotSupport) && (status != TransferStatus.DownloadError) && (status != TransferStatus.UploadError) && (status != TransferStatus.ConvertErrorSomeFile) && (status != TransferStatus.ConvertError) && (status != TransferStatus.ConvertErrorNotEnoughResourceSomeFile) && (status != TransferStatus.ConvertErrorNotEnoughResource)) {
                otherError = status;
                break;
            }
        }
        String message;
        boolean isPositive;
        // The checks go in a fixed order and the first match wins. BGTimeout and MemoryFull offer
        // Retry; StorageLack, ConvertFreeze and UploadLargeResolutionFile only OK. Then comes any
        // other error found above, then the cancels, then the per-file errors.
        if (errorList.contains(TransferStatus.BGTimeout)) {
            message = this.getErrorMessage(TransferStatus.BGTimeout, session);
            isPositive = true;
        } else if (errorList.contains(TransferStatus.MemoryFull)) {
            message = this.getErrorMessage(TransferStatus.MemoryFull, session);
            isPositive = true;
        } else if (errorList.contains(TransferStatus.StorageLack)) {
            message = this.getErrorMessage(TransferStatus.StorageLack, session);
            isPositive = false;
        } else if (errorList.contains(TransferStatus.ConvertFreeze)) {
            message = this.getErrorMessage(TransferStatus.ConvertFreeze, session);
            isPositive = false;
        } else if (errorList.contains(TransferStatus.UploadLargeResolutionFile)) {
            message = this.getErrorMessage(TransferStatus.UploadLargeResolutionFile, session);
            isPositive = false;
        } else if (otherError != null) {
            message = this.getErrorMessage(otherError, session);
            isPositive = true;
        } else if (errorList.contains(TransferStatus.DownloadCanceled)) {
            message = this.getErrorMessage(TransferStatus.DownloadCanceled, session);
            isPositive = false;
        } else if (errorList.contains(TransferStatus.UploadCanceled)) {
            message = this.getErrorMessage(TransferStatus.UploadCanceled, session);
            isPositive = false;
        } else if (errorList.contains(TransferStatus.ConvertCanceled)) {
            message = this.getErrorMessage(TransferStatus.ConvertCanceled, session);
            isPositive = false;
        } else if (errorList.contains(TransferStatus.DownloadError) || errorList.contains(TransferStatus.DownloadNotSupport) || errorList.contains(TransferStatus.DownloadNotSupportFileSize)) {
            // With more than one item, a download failure reads as some files failing:
            // [DownloadError] with itemCount 3 shows ms_DownloadErrorSomeFile, with itemCount 1
            // the single-file text.
            if (itemCount > 1) {
                message = this.a(R.string.ms_DownloadErrorSomeFile);
                isPositive = false;
            } else {
                message = this.getErrorMessage(TransferStatus.DownloadError, session);
                isPositive = false;
            }
        } else if (errorList.contains(TransferStatus.ConvertErrorSomeFile)) {
            message = this.a(R.string.ms_ConvertErrorSomeFile);
            isPositive = false;
        } else if (errorList.contains(TransferStatus.ConvertErrorNotEnoughResourceSomeFile)) {
            message = this.a(R.string.ms_ConvertErrorNotEnoughResourceSomeFile);
            isPositive = false;
        } else if (errorList.contains(TransferStatus.ConvertErrorNotEnoughResource)) {
            message = this.a(R.string.ms_ConvertErrorNotEnoughResource);
            isPositive = false;
        } else if (errorList.contains(TransferStatus.UploadError) || errorList.contains(TransferStatus.UploadNotSupport)) {
            if (itemCount > 1) {
                message = this.a(R.string.ms_UploadErrorSomeFile);
                isPositive = false;
            } else {
                message = this.getErrorMessage(TransferStatus.UploadError, session);
                isPositive = false;
            }
        } else {
            // A list holding no status these branches know, for example only NO_ERROR-like values,
            // shows no dialog at all.
            if (!errorList.contains(TransferStatus.ConvertError)) {
                return;
            }
            message = this.getErrorMessage(TransferStatus.ConvertError, session);
            isPositive = false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.j());
        builder.setMessage(message);
        // Retry goes to RetryClickListener and Cancel to CancelClickListener with the error list.
        // Otherwise the one OK button goes to UploadConfirmListener with the errors and the
        // session.
        if(isPositive == true){
            RetryClickListener retryListener = new RetryClickListener(this, session);
            builder.setPositiveButton(this.a(R.string.gl_Retry), retryListener);
            CancelClickListener cancelListener = new CancelClickListener(this, session, errorList);
            builder.setNegativeButton(this.a(R.string.gl_Cancel), cancelListener);
        } else{
            UploadConfirmListener uploadListener = new UploadConfirmListener(this, errorList, session);
            builder.setPositiveButton(this.a(R.string.gl_OK), uploadListener);
        }
        builder.setCancelable(false);
        builder.show();
        // As in showCigErrorDialog, a background app gets a notification under id 1, the id that
        // d() cancels.
        App app = (App)this.j().getApplication();
        if(app.appState == AppState.Background){
            KeepScreenOn.allowScreenOff(this.j());
            android.support.v4.a.bs notificationBuilder = new android.support.v4.a.bs(this.j());
            Intent activityIntent = new Intent(this.j(), this.j().getClass());
            PendingIntent pIntent = PendingIntent.getActivity(this.j(), 0, activityIntent, 0x10000000);
            notificationBuilder.a(pIntent);
            String appName = this.a(R.string.app_name);
            notificationBuilder.a(appName);
            notificationBuilder.b(message);
            Resources resources = this.k();
            Bitmap icon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
            notificationBuilder.a(icon);
            notificationBuilder.a(R.drawable.notification_icon);
            notificationBuilder.a(System.currentTimeMillis());
            notificationBuilder.b();
            notificationBuilder.a(true);
            Context context = this.j();
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = notificationBuilder.c();
            notificationManager.notify(1, notification);
        }
    }

    /**
     * Keeps only the pending downloads whose key is among ids. A copy of the map is iterated, so
     * ShareManager's map is not changed here.
     */
    private void loadCigDevices(List ids)
    {
        Map cigList = ShareManager.getInstance().getPendingDownloads();
        Map list = new HashMap(cigList);

        Iterator deviceIterator = list.keySet().iterator();
        while (deviceIterator.hasNext())
        {
            boolean selected = false;
            String cigDeviceId = (String)deviceIterator.next();
            // Each pending key is checked against every selected id; a repeated id changes
            // nothing, since the result is keyed by that key.
            Iterator selectedIterator = ids.iterator();
            while (selectedIterator.hasNext())
            {
                String selectedDevice = (String)selectedIterator.next();
                if (cigDeviceId.equals(selectedDevice))
                {
                    selected = true;
                    break;
                }
            }
            if (selected) {
                jp.co.fenrovex.ic.connectstation.cig.download.Album content = (jp.co.fenrovex.ic.connectstation.cig.download.Album)list.get(cigDeviceId);
                // A key that maps to null is left out of the selection.
                if(content != null) {
                    this.cigDevices.put(cigDeviceId, content);
                }
            }
        }
        if (cigDevices!=null) {
            // Progress now counts selected contents: three matches give a bar at 0 and a label of
            // 0 of 3. With no match, totalCount 0 gives 0/0, which the float math turns into a bar
            // at 0.
            this.totalCount = cigDevices.size();
            this.progressIndex = 0;
            this.updateProgress(this.progressIndex);
        }
        // ItemInfoTask gets the field map itself, so later changes to cigDevices are the same map
        // it holds.
        this.mapTask = new ItemInfoTask(this, cigDevices);
        this.mapTask.execute(new Void[0]);
    }

}
