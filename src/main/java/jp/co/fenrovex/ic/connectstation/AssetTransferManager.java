/*
 * Singleton that runs the app's media transfers with the station. Downloads walk a ContentItem
 * batch one item per processNextItem call, which checks each item and then skips it, copies a
 * local file into the gallery, or starts a FileDownloadTask. Uploads walk a MediaItem list through
 * uploadNextAsset, uploadAsset and queueUpload, and each file passes a FileValidationTask before
 * the URL and response callbacks send it. Separate queues start the newest request first and cap
 * bitmap downloads at 8 and upload validations at 20. A single cancelled flag is shared by both
 * directions.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public final class AssetTransferManager {
    public static int PORT_NUMBER = 8688;
    /**
     * Created once when the class loads. The constructor is private, so every getInstance caller
     * shares this object and all of the state below.
     */
    private static AssetTransferManager instance = new AssetTransferManager();
    
    /**
     * Must be set before saveToGallery runs, because saveToGallery uses it for the content
     * resolver.
     */
    Context context;
    /**
     * Shared by downloads and uploads. Either cancel method sets it, and processNextItem clears it
     * when a download batch stops.
     */
    Boolean cancelled = false;
    
    // Downloading
    DownloadProgressListener listener;
    /**
     * ContentItems of the current download batch; itemIndex is the next one processNextItem takes.
     */
    List items = null;
    int itemIndex = 0;
    String saveDir = null;
    /**
     * TransferStatus codes gathered over the whole download batch and handed to listener.onErrors
     * at the end.
     */
    List errors = new ArrayList();
    FileDownloadTask downloadTask;  // currently running download
                
    // Uploading
    private Boolean status = false;
    UploadTaskListener uploader;
    File tempFile = null;
    /**
     * MediaItems of the current upload run, taken in order by uploadNextAsset; uploadIndex is the
     * next one.
     */
    List assets = null;
    int uploadIndex = 0;
    List uploadErrors = new ArrayList();
    private String lastPath = null;
    final ArrayList downloadedItems = new ArrayList();
    /**
     * Built during class loading, so it posts to the looper of whichever thread first touches this
     * class.
     */
    Handler handler = new Handler();
    
    // Downloading
    private ArrayList pendingDownloads = new ArrayList();
    int activeDownloads = 0;
    private int maxDownloads = 8;
    
    // Uploading
    ArrayList pendingUploads = new ArrayList();
    int activeUploads = 0;
    private int maxUploads = 20;
    
    FileUploadTask uploadTask;  // currently running upload
                
    android.support.v4.f.g bitmapCache;

    private AssetTransferManager() {
    	// in 1024 byte blocks (KB)
        int memoryCacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024);
        // Example: with a 256 MiB heap limit, maxMemory()/1024 is 262144, and one eighth of that,
        // 32768, goes to BitmapCache. That is the same KB unit BitmapCache reports per bitmap.
        final int cacheSize = memoryCacheSize / 8;
        bitmapCache = new BitmapCache(this, cacheSize);
    }
    
    public static AssetTransferManager getInstance() {
        return instance;
    }

    // Download support

    private Map checkDownloadable(ContentItem item) {
        // Returns null for an item without resources. Otherwise it returns a map whose
        // "canDownload" is true, or false together with "errorCodes" listing every failed check.
        // All checks run, so codes pile up: a video item with no session yields
        // [NoConnectionToCMST, DownloadNotSupport].
        Map result = null;
        do {
        	// If item has no resources then there is nothing to download
            if (!item.hasResources()) {
                result = null;
                break;
            }
            List errors = new ArrayList();  // of TransferStatus
            // We have a file but there is no session
            if (item.getOwner().getContext().sessionId == null) {
                errors.add(TransferStatus.NoConnectionToCMST);
            }
            // Video or items without a JPEG can't be downloaded
            if ((item.resources == null) || item.hasVideo() ||
                (item.findJpeg() == null)) {
                errors.add(TransferStatus.DownloadNotSupport);
            }
            // Files over 1 GiB can't be downloaded
            if (item.findJpeg() != null) {
                // The size is compared as a double, so 1073741825 bytes fails and exactly
                // 1073741824 passes.
                Double fSize = Double.valueOf(item.findJpeg().size);
                if (fSize > 1073741824.0) {  // 1024 * 1024 * 1024;
                	errors.add(TransferStatus.DownloadNotSupportFileSize);
                }
            }
            // Check explicit canceled flag
            if (cancelled) {
                // A cancel from cancelUpload also lands here, since the flag is shared.
                errors.add(TransferStatus.DownloadCanceled);
            }
            // Fill in our return info based on whether we allow download
            result = new HashMap();
            if (errors.size() == 0) {
                result.put("canDownload", true);
            } else {
            	result.put("canDownload", false);
            	result.put("errorCodes", errors);
            }
        } while (false);
        return result;
    }

    /**
     * True when the list is null, empty, or holds only the five listed codes. A single other code
     * makes it false; for example, [DownloadNotSupport, NoConnectionToCMST] gives false.
     */
    public static boolean isUnsupportedOnly(List list) {
        boolean info = true;
        if (list != null) {
            for (Object code : list) {
                info = info && ((code == TransferStatus.DownloadNotSupport) ||
                        (code == TransferStatus.DownloadNotSupportFileSize) ||
                        (code == TransferStatus.DownloadError) ||
                        (code == TransferStatus.UploadNotSupport) ||
                        (code == TransferStatus.UploadError));
            }
        }
        return info;
    }
    
    /**
     * Copies a downloaded file into a fixed folder at the root of public external storage,
     * registers it with MediaStore as image/jpeg, then reports the item and moves on. Every path
     * calls listener.onItemDone and processNextItem exactly once.
     */
    void saveToGallery(File picFile, ContentItem item) {
    	do {
            // Check size of file
    		long size = picFile.length();
    		// The limit is 1 GiB as an int, 1073741824. A larger file is added to the batch errors
    		// as DownloadNotSupportFileSize and is not copied.
    		if (size > (1024 * 1024 * 1024)) {
    			errors.add(TransferStatus.DownloadNotSupportFileSize);
    			listener.onItemDone(item, Collections.singletonList(TransferStatus.DownloadNotSupportFileSize));
    			processNextItem();
    			break;
    		}
    		boolean success = true;
    		String newPath;
    		FileChannel src = null;
    		FileChannel dst = null;
    		try {
    			// Path to Canon Connect Station pictures folder
    			File gallery = Environment.getExternalStoragePublicDirectory("");
    			String deviceFilePath = gallery.toString() + "/Canon Connect Station";
    			File galleryDir = new File(deviceFilePath);
    			// mkdir creates only this last folder level under the storage root.
    			if (!galleryDir.exists()) {
    				galleryDir.mkdir();
    			}
    			// Filename and directory path of existing file
    			String dnFilePath = picFile.toString();
    			// Filename and directory path of destination file in Gallery
    			String picFilePath = galleryDir.toString() + "/" + picFile.getName();
    			// Setup the channels to transfer the file over
    			src = new FileInputStream(dnFilePath).getChannel();
    			dst = new FileOutputStream(picFilePath).getChannel();
                // Write new file into gallery tree
    			src.transferTo(0, src.size(), dst);
                // Insert into MediaStore
    			ContentValues values = new ContentValues();
    			values.put("_data", picFilePath);
    			values.put("mime_type", "image/jpeg");
    			ContentResolver resolver = context.getContentResolver();
    			Uri result = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    			// notifyChange is sent only when insert returned a row Uri.
    			if (result != null) {
    				resolver.notifyChange(result, null);
    			}
    		} catch (Exception ex2) {
    			// Any copy or insert failure is recorded as MemoryFull and cancels the batch.
    			// cancelDownload sets cancelled, so the processNextItem call below adds
    			// DownloadCanceled and ends the batch through onErrors.
    			ex2.printStackTrace();
    			success = false;
    			errors.add(TransferStatus.MemoryFull);
    			cancelDownload();
    		} finally {
    			if (src != null) {
    				try {
    					src.close();
    				} catch (IOException e) { }
    			}
    			if (dst != null) {
    				try {
    					dst.close();
    				} catch (IOException e) { }
    			}
    		}
    		// On failure, the whole accumulated errors list goes to onItemDone, not just this
    		// item's code.
    		listener.onItemDone(item, (success) ? null : errors);
    		processNextItem();
    	} while (false);
    }

    /**
     * Closes an upload run by sending a GET to setUploadGroupFlagUrl(2) and letting
     * ResetUploadCallback handle the reply. It is called both when the list is done and on cancel.
     */
    private void fetchUploadUrl(ConnectSession session) {
        URL url = session.urlBuilder.setUploadGroupFlagUrl(2);
        HttpRequestQueue.getInstance().enqueue(url, "GET", new ResetUploadCallback(this, session));
    }

    // Uploads the next queued asset, or finishes when all are done or canceled
    static void uploadNextAsset(AssetTransferManager manager, Long id, String name, ConnectSession session) {
        // The end of the list is tested before the cancel flag, so a cancel after the last asset
        // adds no UploadCanceled.
        if (manager.uploadIndex >= manager.assets.size()) {
            manager.fetchUploadUrl(session);
        } else if (manager.cancelled) {
            manager.uploadErrors.add(TransferStatus.UploadCanceled);
            manager.fetchUploadUrl(session);
        } else {
            MediaItem asset = (MediaItem)manager.assets.get(manager.uploadIndex);
            manager.uploader.onItem(asset);
            // index takes the value from before the increment: with uploadIndex 0, this asset gets
            // index 0 and the field becomes 1.
            int index = manager.uploadIndex++;
            UploadItemCallback next = new UploadItemCallback(manager, asset, id, name, session);
            // session is passed as null, so uploadAsset skips its session checks.
            // UploadUrlCallback carries the session, and UploadItemCallback becomes its error
            // listener.
            manager.uploadAsset(asset, null, new UploadUrlCallback(manager, next, index, session, asset));
        }
    }

    /**
     * Handles one item of the download batch per call; saveToGallery calls back here after each
     * item it finishes.
     */
    final void processNextItem() {
        do {
        	// Finished all items in the list?
            if (itemIndex >= items.size()) {
                // onErrors gets null when the batch had no errors.
                listener.onErrors((errors.size() > 0) ? errors : null);
                cancelled = false;
                setUploading(false);
                break;
            }
            // Canceled?
            if (cancelled) {
            	errors.add(TransferStatus.DownloadCanceled);
                listener.onErrors((errors.size() > 0) ? errors : null);
                cancelled = false;
                setUploading(false);
                break;
            }
            // Get the item
            ContentItem item = (ContentItem) items.get(itemIndex++);
            listener.onItem(item);
            // Check whether item can be downloaded
            Map map = checkDownloadable(item);
            // A null map (an item without resources) skips this block and goes on to the URL
            // check.
            if ((map != null) && ((Boolean)map.get("canDownload") == false) &&
            		(map.get("errorCodes") != null)) {
                List list = (List)map.get("errorCodes"); // of TransferStatus
                errors.addAll(list);
                // DownloadError joins the batch errors but not list, so the isUnsupportedOnly test
                // below sees only this item's codes.
                errors.add(TransferStatus.DownloadError);
                // If errors are only unsupported types (not real issues like no CMST connection) go ahead and continue with the download
                if (isUnsupportedOnly(list)) {
                	// Item is not downloaded but we continue processing items list
                	listener.onItemDone(item, list);
                	// The item is skipped, and FinishDownloadRunnable is posted on handler 250 ms
                	// later. itemIndex already points past this item.
                	handler.postDelayed(new FinishDownloadRunnable(this), 250);
                } else {
                	// There are real issues so don't continue processing rest of list
                    listener.onErrors(errors);
                    cancelled = false;
                    setUploading(false);
                }
                break;
            }
            // First check if there is an URL for download
            final URL url = item.getJpegUrl();
            if (url == null) {
            	errors.add(TransferStatus.DownloadNotSupport);
                listener.onItemDone(item, Collections.singletonList(TransferStatus.DownloadNotSupport));
                // This item is reported as DownloadNotSupport, and FinishCheckRunnable is posted
                // 250 ms later with itemIndex already past it.
                handler.postDelayed(new FinishCheckRunnable(this), 250);
                break;
            }
            // HTTP GET the file
            File dstDir = (saveDir != null) ? new File(saveDir) : null;
            String uriPath = item.uriPath;
            // An item whose uriPath names an existing file is copied straight into the gallery
            // with no network request.
            if (uriPath != null) {
                File srcFile = new File(uriPath);
                if (srcFile.exists()) {
                    saveToGallery(srcFile, item);
                    break;
                }
            }
            // dstDir is null when saveDir is unset. The task also gets tempFile and a
            // DownloadCallback bound to this item.
            final FileDownloadTask task = new FileDownloadTask(this, url, dstDir, tempFile, new DownloadCallback(this, item));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } while (false);
    }

    /**
     * Starts at most one bitmap download per call, taking the newest queued request first, and
     * only while fewer than maxDownloads (8) are active.
     */
    final void startNextDownload() {
        do {
        	// Nothing to download?
            if (pendingDownloads.size() == 0) {
            	break;
            }
            // Enough started?
            if (activeDownloads >= maxDownloads) {
            	break;
            }
            ArrayList params = (ArrayList)pendingDownloads.get(pendingDownloads.size() - 1);
            URL url = (URL)params.get(0);
            Orientation quality = (Orientation)params.get(1);
            // queueDownload always fills this slot with null, and the value is discarded here.
            params.get(2);
            BitmapDownloadCallback handler = (BitmapDownloadCallback)params.get(3);
            pendingDownloads.remove(params);
            // activeDownloads only grows here; UrlDownloadTask lowers it and calls startNextDownload
            // again when it ends.
            activeDownloads++;
            UrlDownloadTask task = new UrlDownloadTask(this, url, quality, handler);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } while (false);
    }

    // Upload support

    final void startNextUpload() {
        // Starts at most one upload validation per call, newest request first, and only while
        // fewer than maxUploads (20) are active.
        do {
        	// Nothing to upload
            if (pendingUploads.size() == 0 ) {
            	break;
            }
            // Enough started?
            if (activeUploads >= maxUploads) {
            	break;
            }
            final Map obj = (Map)pendingUploads.get(pendingUploads.size() - 1);
            if (obj != null) {
                pendingUploads.remove(obj);
                MediaItem mediaItem = (MediaItem)obj.get("asset");
                ItemResultCallback handler = (ItemResultCallback)obj.get("completionHandler");
                FileValidationTask validator = new FileValidationTask(this, mediaItem, handler);
                try {
                    validator.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
                } catch (RejectedExecutionException ree) {  // might have too many..
                    // A rejected task goes back to the end of the queue, so it is picked first
                    // again when ProcessQueueRunnable runs 100 ms later.
                    pendingUploads.add(obj);
                    new Handler().postDelayed(new ProcessQueueRunnable(this), 100);
                    break;
                } catch (Exception ex) {
                    // Any other start failure reports UploadNotSupport to the handler and leaves
                    // activeUploads unchanged.
                    handler.onItemResult(TransferStatus.UploadNotSupport, null);
                    break;
                }
                // Counted only after a successful start.
                activeUploads++;
            }
        } while (false);
    }

    // General support

    public final Bitmap getCachedBitmap(java.net.URL path, Orientation orientation) {
        // The key joins the URL text with the orientation's toString. For example, ".../a.jpg"
        // with Normal gives ".../a.jpgNormal", so each orientation of one URL has its own key.
        return (Bitmap)bitmapCache.a((path.toString() + orientation.toString()));
    }

    /**
     * Stores the flag and copies it to the session of the first item in the current download
     * batch, so items must not be empty when it is set.
     */
    public final void setUploading(Boolean value) {
        status = value;
        if (items != null) {
            ConnectSession session = ((ContentItem)items.get(0)).getOwner().getContext();
            if (session != null) {
                session.setSessionValid(status);
            }
        }
    }

    /**
     * Queues a bitmap request as the four-slot list startNextDownload expects, then tries to start
     * it at once.
     */
    public final void queueDownload(URL url, Orientation orientation, BitmapDownloadCallback callback) {
        ArrayList obj = new ArrayList();
        obj.add(url);
        obj.add(orientation);
        obj.add(null);
        obj.add(callback);
        pendingDownloads.add(obj);
        startNextDownload();
    }

    /**
     * With a session, a missing sessionId answers NoConnectionToCMST and an unfinished import
     * answers UploadOtherUser, and neither case queues anything; a null session skips both checks.
     * Otherwise the callback is wrapped in ForwardingItemCallback and queued.
     */
    public final void uploadAsset(MediaItem asset, ConnectSession session, ItemCallback callback) {
        if (session != null) {
            if (session.sessionId == null) {
                callback.onResult(TransferStatus.NoConnectionToCMST, null);
                return;
            }
            if (!session.importComplete) {
                callback.onResult(TransferStatus.UploadOtherUser, null);
                return;
            }
        }
        queueUpload(asset, new ForwardingItemCallback(this, callback));
    }

    /**
     * Queues the asset as the map startNextUpload expects and tries to start it at once.
     */
    public final void queueUpload(MediaItem asset, ItemResultCallback callback) {
        Map obj = new HashMap();
        obj.put("asset", asset);
        obj.put("completionHandler", callback);
        pendingUploads.add(obj);
        startNextUpload();
    }

    /**
     * Answers whether an item can be downloaded, using the same checkDownloadable rules as
     * processNextItem.
     */
    public final void checkDownload(ContentItem item, DownloadCheckCallback callback) {
        if (!item.hasResources()) {
            // Items without resources are checked for existence first and answered through
            // ConditionalDownloadCheckCallback.
            item.checkExists(new ConditionalDownloadCheckCallback(this, callback, item));
        } else {
            Map obj = checkDownloadable(item);
            // A null map is answered as NoConnectionToCMST.
            if (obj == null) {
                callback.onResult(false, Collections.singletonList(TransferStatus.NoConnectionToCMST));
            } else {
                // errorCodes is null when canDownload is true.
                callback.onResult((Boolean)obj.get("canDownload"), (List)obj.get("errorCodes"));
            }
        }
    }
    
    /**
     * Returns a copy, so callers can change it without touching the manager's list.
     */
    public final ArrayList getDownloadedItems() {
    	return new ArrayList(downloadedItems);
    }
    
	/**
	 * Sets the shared flag, which processNextItem and checkDownloadable read, and cancels the
	 * running download task with interruption allowed.
	 */
	public final void cancelDownload() {
 		cancelled = true;
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}
	
	/**
	 * Sets the same shared flag, so uploadNextAsset stops at its next call, and cancels the
	 * running upload task with interruption allowed.
	 */
	public final void cancelUpload() {
        cancelled = true;
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
	}
	
}
