/*
 * Receives upload task events for the progress fragment. Per-item events advance the count, show
 * thumbnails and record successful items in processedItems, with converted videos mapped back to
 * their source. The final error event builds the status list, shows it, decides whether to finish
 * the upload, and logs out when the app is not in the foreground. processedItems and firstError
 * are shared with the fragment and drive those final decisions.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;
import android.support.v4.util.Pair;

import java.util.Collections;
import java.util.List;

final class TransferCallbacks implements UploadTaskListener {
    final ProgressFragment owner;
    final int mode;
    final ConnectSession item;

    TransferCallbacks(final ProgressFragment owner, final int mode, final ConnectSession item) {
        this.owner = owner;
        this.mode = mode;
        this.item = item;
    }

    @Override
    public void onProgress(final Float n) {
        ProgressFragment.showSingleProgress(this.owner, n);
    }

    @Override
    public void onErrors(final List<TransferStatus> errors) {
        // Evaluated before the list is chosen. A true value selects the large-resolution status
        // when no other errors exist, and it blocks the finishing step at the end.
        final boolean allSaved = ProgressFragment.containsUnsupportedVideo(this.owner.processedItems);
        List<TransferStatus> singletonList;
        // A non-null errors list gets firstError appended, so the caller's list must be mutable.
        // Without errors, firstError is used alone, then UploadLargeResolutionFile when allSaved
        // is true, and otherwise the null is passed on.
        if (errors != null) {
            singletonList = errors;
            if (this.owner.firstError != null) {
                errors.add(this.owner.firstError);
                singletonList = errors;
            }
        }
        else if (this.owner.firstError != null) {
            singletonList = Collections.singletonList(this.owner.firstError);
        }
        else if (allSaved) {
            singletonList = Collections.singletonList(TransferStatus.UploadLargeResolutionFile);
        }
        else {
            singletonList = errors;
        }
        this.owner.showErrorDialog(singletonList, this.owner.totalCount, this.item);
        // true only for a non-empty list made up of cancellations alone
        boolean b = false;
        if (singletonList != null) {
            for (final TransferStatus transferStatus : singletonList) {
                if (transferStatus != TransferStatus.UploadCanceled) {
                    b = false;
                    break;
                }
                b = true;
            }
        }
        boolean b2;
        // b2 is true when the list is null, holds only cancellations, contains UploadNotSupport or
        // UploadError, or firstError is one of the two some-file convert errors. Otherwise
        // finishUpload runs only when UploadLargeResolutionFile is present.
        if (singletonList != null && !b) {
            if (!singletonList.contains(TransferStatus.UploadNotSupport) && !singletonList.contains(TransferStatus.UploadError) && this.owner.firstError != TransferStatus.ConvertErrorSomeFile && this.owner.firstError != TransferStatus.ConvertErrorNotEnoughResourceSomeFile) {
                if (singletonList != null && singletonList.contains(TransferStatus.UploadLargeResolutionFile)) {
                    ProgressFragment.finishUpload(this.owner, singletonList);
                }
                b2 = false;
            }
            else {
                b2 = true;
            }
        }
        else {
            b2 = true;
        }
        // The b2 path also requires allSaved to be false. For example, a list holding only
        // UploadError with allSaved false finishes here, so finishUpload runs at most once per
        // call.
        if (b2 && !allSaved) {
            ProgressFragment.finishUpload(this.owner, singletonList);
        }
        // Logout happens only when the application state is not Foreground, and its result is
        // ignored.
        if (this.owner.getActivity() != null && ((App)this.owner.getActivity().getApplication()).appState != AppState.Foreground) {
            this.item.logout(new EmptyBooleanCallback(this));
        }
    }

    @Override
    public void onItem(final MediaItem mediaItem) {
        // When mode is above 1, the index shown is the processedItems size plus one, so 2 done
        // items show 3; otherwise 0 is passed.
        this.owner.updateProgress((this.mode > 1) ? (this.owner.processedItems.size() + 1) : 0);
        final Bitmap bitmapThumbnail = mediaItem.getThumbnail();
        if (bitmapThumbnail == null) {
            if (this.owner.getActivity() != null) {
                mediaItem.loadThumbnail(this.owner.getActivity(), new ItemThumbnailCallback(this));
            }
        }
        else {
            ProgressFragment.showThumbnail(this.owner, bitmapThumbnail);
        }
    }

    @Override
    public void onItemDone(MediaItem mediaItem, final List<TransferStatus> list) {
        // Only items that finished with a null or empty status list are recorded as processed.
        if (list == null || list.size() == 0) {
            if (mediaItem.mediaType == MediaType.VIDEO) {
                // Same lookup as in CigSendStatusListener: a converted video's file path is
                // matched against resultItems, and the matched source item is recorded instead.
                for (final Pair<MediaItem, String> pair : this.owner.resultItems) {
                    if (mediaItem.filePath.equals(pair.second)) {
                        mediaItem = pair.first;
                        break;
                    }
                }
            }
            this.owner.processedItems.add(mediaItem);
        }
    }
}
