/*
 * Holds the process-wide account, share entries, session credentials and downloader, and starts
 * the share, status and download requests whose reply handlers call back into it. getInstance
 * creates the single instance and restores the account and share entries from indexed preference
 * keys; updateShareInfo later rewrites those same keys. Request methods enqueue on RequestQueue
 * with a handler that receives this manager. requestDownloadLists blocks its caller while polling
 * completedCount and finished, which DownloadListResponseHandler updates. recordError opens a 20
 * second busy window after a SERVER_DB_ERROR, and isIdle uses that window to refuse sending,
 * downloading and status checks.
 */
package jp.co.fenrovex.ic.connectstation.cig.session;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.fenrovex.ic.connectstation.cig.AccountInfo;
import jp.co.fenrovex.ic.connectstation.cig.CigPreferences;
import jp.co.fenrovex.ic.connectstation.cig.PreferenceKey;
import jp.co.fenrovex.ic.connectstation.cig.RequestRepository;
import jp.co.fenrovex.ic.connectstation.cig.ShareInfo;
import jp.co.fenrovex.ic.connectstation.cig.RelationStatus;
import jp.co.fenrovex.ic.connectstation.cig.download.Album;
import jp.co.fenrovex.ic.connectstation.cig.download.XmlTag;
import jp.co.fenrovex.ic.connectstation.cig.download.DownloadCallback;
import jp.co.fenrovex.ic.connectstation.cig.download.DownloadListener;
import jp.co.fenrovex.ic.connectstation.cig.download.DownloadManager;
import jp.co.fenrovex.ic.connectstation.cig.download.DownloadStatus;
import jp.co.fenrovex.ic.connectstation.cig.download.DownloadTask;
import jp.co.fenrovex.ic.connectstation.cig.download.Record;
import jp.co.fenrovex.ic.connectstation.cig.session.http.DefaultCredentials;
import jp.co.fenrovex.ic.connectstation.cig.session.http.RequestQueue;
import jp.co.fenrovex.ic.connectstation.cig.drs.request.ApiParam;
import jp.co.fenrovex.ic.connectstation.cig.drs.request.DrsRequestBuilder;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ResponseParser;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ShareStatusEntry;
import jp.co.fenrovex.ic.connectstation.cig.album.upload.SyncWorker;
import jp.co.fenrovex.ic.connectstation.util.AppInfo;

/**
 * Singleton managing sharing relationships and album downloads.
 *
 * Holds the account, the share entries and the session credentials, and
 * issues the share related requests.
 */
public final class ShareManager implements DownloadCallback, DownloadListener {
    /**
     * Created lazily by getInstance; the public constructor does not set it.
     */
    private static ShareManager instance = null;

    public SessionListener listener = null;
    public ResultCallback relationListener = null;
    public PeerListener statusListener = null;

    /**
     * Shared with DownloadListResponseHandler, which increments completedCount per stored target
     * and sets finished on an error. requestDownloadLists resets both before polling them.
     */
    int completedCount = 0;
    boolean finished = false;

    public DefaultCredentials session = new DefaultCredentials();

    public RequestRepository shareInfoList = new RequestRepository();

    public DrsRequestBuilder accessHistory = new DrsRequestBuilder();

    private ResponseParser requestQueue = new ResponseParser();

    public DownloadManager downloader = new DownloadManager();

    /**
     * Set by cancelDownload and consumed by the next startSend, which clears it and reports
     * CANCELED instead of starting a worker.
     */
    public boolean cancelled = false;
    public boolean busy = false;
    public SyncWorker activeTask = null;
    /**
     * Time of the last SERVER_DB_ERROR passed to recordError. It is 0 until then, so isIdle starts
     * out true.
     */
    private long lastActivityTime = 0;
    /**
     * Length of the busy window in milliseconds, measured from lastActivityTime.
     */
    private final long timeoutMillis = 20000L;

    public AccountInfo account;

    public ShareManager() {
    }

    /**
     * Get singleton, load from preferences if new
     *
     * Retrieves the singleton instance, initializing it from SharedPreferences on first access.
     * Restores the account info and the stored share entries.
     */
    public static ShareManager getInstance() {

        // Preferences are read only on the first call; later calls return the same instance
        // without reading them again.
        if (instance == null) {
            instance = new ShareManager();
            String mailAddress = CigPreferences.getStringOrDefault(PreferenceKey.KEY_ACCOUNT_MAIL_ADDRESS.key, "");
            String nickName = CigPreferences.getStringOrDefault(PreferenceKey.KEY_ACCOUNT_NICK_NAME.key, "");
            String password = CigPreferences.getStringOrDefault(PreferenceKey.KEY_ACCOUNT_PASSWORD.key, "");
            String alias = CigPreferences.getStringOrDefault(PreferenceKey.KEY_ACCOUNT_ALIAS_ID.key, "");

            // Missing keys yield empty strings, so with nothing stored the account gets an empty
            // alias ID, which the request methods below refuse with UNEXPECTED_ERROR.
            instance.account = new AccountInfo(alias, mailAddress, password);
            instance.account.setNickName(nickName);

            // Share entries are stored under per-field keys ending in 0, 1, 2 and so on, and
            // reading stops at the first index whose alias key is absent. For example, with alias
            // keys for 0 and 1 but not 2, two entries are loaded with indexes 0 and 1.
            int i = 0;
            String key = PreferenceKey.KEY_SHARE_INFO_ALIAS_ID_KEY.key + "0";
            while (CigPreferences.contains(key)) {
                alias = CigPreferences.getStringOrDefault(PreferenceKey.KEY_SHARE_INFO_ALIAS_ID_KEY.key + String.valueOf(i), "");
                nickName = CigPreferences.getStringOrDefault(PreferenceKey.KEY_SHARE_INFO_NICK_NAME_KEY.key + String.valueOf(i), "");
                mailAddress = CigPreferences.getStringOrDefault(PreferenceKey.KEY_SHARE_INFO_MAIL_ADDRESS_KEY.key + String.valueOf(i), "");
                String shareRequestId = CigPreferences.getStringOrDefault(PreferenceKey.KEY_SHARE_INFO_REQUEST_ID.key + String.valueOf(i), "");
                int status     = CigPreferences.getInt(PreferenceKey.KEY_SHARE_INFO_REQUEST_STATUS_KEY.key + String.valueOf(i));
                // An entry without a stored read flag counts as read.
                boolean read    = CigPreferences.getBooleanOrDefault(PreferenceKey.KEY_SHARE_INFO_READ_KEY.key + String.valueOf(i), true);

                ShareInfo f = new ShareInfo(alias, nickName, mailAddress, shareRequestId, status, read, i);
                instance.shareInfoList.items.add(f);

                ++i;
                key = PreferenceKey.KEY_SHARE_INFO_ALIAS_ID_KEY.key + String.valueOf(i);
            }
        }
        return instance;
    }

    /**
     * Requests the service setup for the logged-in account.
     */
    static void requestServiceSetup(ShareManager owner, ErrorCallback cb) {
        // Without an alias ID the request is not sent and UNEXPECTED_ERROR is reported at once.
        // The other methods here that check the alias behave the same way.
        String myAlias = owner.account.aliasId;
        if (myAlias.isEmpty()) {
            cb.onError(ErrorCode.UNEXPECTED_ERROR);
            return;
        }
        // Fixed option values are sent with the setup request, and PageFetchHandler handles the
        // reply.
        Map optionMap = new HashMap();
        optionMap.put(ApiParam.SERVICE_NUM, "0");
        optionMap.put(ApiParam.ACCOUNT_NUM, "20");
        optionMap.put(ApiParam.WEBS_ACCOUNT_NUM, "0");
        optionMap.put(ApiParam.FORWARD_FL, "0");
        optionMap.put(ApiParam.SHARE_SEND_FL, "1");
        optionMap.put(ApiParam.SHARE_RECEIVE_FL, "1");
        ApiRequest req = DrsRequestBuilder
            .createCapabilitySetupRequest(myAlias, AppInfo.getInstance().version, optionMap);
        RequestQueue.getInstance().enqueue(req, new PageFetchHandler(owner, cb));
    }

    static void requestRelationStatus(ShareManager owner, ErrorCallback cb, String targetAlias, String targetName) {
        String myAlias = owner.account.aliasId;
        if (myAlias.isEmpty()) {
            cb.onError(ErrorCode.UNEXPECTED_ERROR);
            return;
        }
        // Only the target alias is set here, and the two middle arguments stay null; requestStatus
        // fills those instead. AliasRenameHandler receives the target alias and name along with
        // the reply.
        ApiRequest req = DrsRequestBuilder.createShareRelationStatusRequest(myAlias, null, null, targetAlias);
        RequestQueue.getInstance().enqueue(req, new AliasRenameHandler(owner, cb, targetAlias, targetName));
    }

    static void setupUnnamedShareRelation(ShareManager owner, ErrorCallback cb, String targetAlias, String requestAlias, String status, String shareRequestId) {
        // Behaves like setupShareRelation with a null target nickname.
        owner.setupShareRelation(cb, targetAlias, null, requestAlias, status, shareRequestId);
    }

    /**
     * Requests the download list of every target and waits until all arrived or one failed.
     */
    static void requestDownloadLists(ShareManager owner, ErrorCallback cb, String requestAlias, List targetAliases) {
        // Both fields are reset before enqueueing, so the handlers' updates for this batch are
        // counted from zero.
        owner.finished = false;
        owner.completedCount = 0;
        int total = targetAliases.size();
        for (String targetAlias : (List<String>) targetAliases) {
            ArrayList params = new ArrayList();
            DrsRequestBuilder.addParam(params, ApiParam.IF_VER, (String) null);
            DrsRequestBuilder.addParam(params, ApiParam.T_ALIAS_ID, targetAlias);
            DrsRequestBuilder.addParam(params, ApiParam.R_ALIAS_ID, requestAlias);
            ApiRequest req = DrsRequestBuilder.createPostRequest(
                "share.contents.download-list-url", params, false);
            RequestQueue.getInstance().enqueue(req, new DownloadListResponseHandler(owner, cb, targetAlias));
        }
        // Blocks the calling thread, checking every 500 ms until every handler has counted its
        // target or one has set finished. An interrupt is printed and the wait continues. With an
        // empty list, total is 0 and the loop is skipped.
        while (total > owner.completedCount && !owner.finished) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // When all targets completed, success is reported through onError with NO_ERROR. On
        // failure the handler has already reported its own code, so nothing more is sent.
        if (!owner.finished) {
            cb.onError(ErrorCode.NO_ERROR);
        }
    }

    /**
     * Replaces the share entries with the given relations and stores them in the preferences.
     */
    static boolean updateShareInfo(ShareManager owner, List relations) {
        // Returns false and leaves the entries and preferences untouched when no alias ID is set.
        boolean updated = false;
        String myAlias = owner.account.aliasId;
        if (!myAlias.isEmpty()) {
            RequestRepository repository = owner.shareInfoList;
            // A copy of the old entries is kept so that values can be carried over to the new
            // entry for the same alias.
            List previous = new ArrayList(repository.items);
            repository.items.clear();
            for (ShareStatusEntry relation : (List<ShareStatusEntry>) relations) {
                ShareInfo info = new ShareInfo(relation, myAlias);
                for (ShareInfo old : (List<ShareInfo>) previous) {
                    if (old.aliasId.equals(info.aliasId)) {
                        // The read flag is carried over only while the relation stays RECEIVED. In
                        // any other case the new ShareInfo keeps the flag it was built with.
                        if (old.relationStatus == RelationStatus.RECEIVED && info.relationStatus == RelationStatus.RECEIVED) {
                            info.setRead(old.read);
                        }
                        // The old nickname is kept for the transitions SENT to SENT, SENT to
                        // CONFIRMED, RECEIVED to CONFIRMED and CONFIRMED to CONFIRMED. Other
                        // transitions keep the nickname built from the server entry.
                        if (old.relationStatus == RelationStatus.SENT && info.relationStatus == RelationStatus.SENT
                                || old.relationStatus == RelationStatus.SENT && info.relationStatus == RelationStatus.CONFIRMED
                                || old.relationStatus == RelationStatus.RECEIVED && info.relationStatus == RelationStatus.CONFIRMED
                                || old.relationStatus == RelationStatus.CONFIRMED && info.relationStatus == RelationStatus.CONFIRMED) {
                            info.setNickName(old.nickName);
                        }
                    }
                }
                // Without a nickname, use the part of the mail address before "@"
                if (info.nickName.isEmpty()) {
                    String mailAddress = info.mailAddress;
                    int atIndex = mailAddress.indexOf("@");
                    // A mail address without "@" leaves the nickname empty.
                    if (atIndex != -1) {
                        info.setNickName(mailAddress.substring(0, atIndex));
                    }
                }
                repository.items.add(info);
            }

            // Remove the stored entries
            String key = PreferenceKey.KEY_SHARE_INFO_ALIAS_ID_KEY.key + "0";
            // Stored entries are removed from index 0 up to the first missing alias key, the same
            // range getInstance reads. The new list is then written from index 0, so no leftover
            // entry from a longer old list is read back.
            int i = 0;
            while (CigPreferences.contains(key)) {
                CigPreferences.remove(key);
                String index = String.valueOf(i);
                String nickNameKey = PreferenceKey.KEY_SHARE_INFO_NICK_NAME_KEY.key + index;
                if (CigPreferences.contains(nickNameKey)) {
                    CigPreferences.remove(nickNameKey);
                }
                String mailAddressKey = PreferenceKey.KEY_SHARE_INFO_MAIL_ADDRESS_KEY.key + index;
                if (CigPreferences.contains(mailAddressKey)) {
                    CigPreferences.remove(mailAddressKey);
                }
                String requestIdKey = PreferenceKey.KEY_SHARE_INFO_REQUEST_ID.key + index;
                if (CigPreferences.contains(requestIdKey)) {
                    CigPreferences.remove(requestIdKey);
                }
                String statusKey = PreferenceKey.KEY_SHARE_INFO_REQUEST_STATUS_KEY.key + index;
                if (CigPreferences.contains(statusKey)) {
                    CigPreferences.remove(statusKey);
                }
                String readKey = PreferenceKey.KEY_SHARE_INFO_READ_KEY.key + index;
                if (CigPreferences.contains(readKey)) {
                    CigPreferences.remove(readKey);
                }
                ++i;
                key = PreferenceKey.KEY_SHARE_INFO_ALIAS_ID_KEY.key + String.valueOf(i);
            }

            // Each entry's index is reset to its list position, so it matches the preference keys
            // written for it.
            for (i = 0; i < repository.items.size(); i++) {
                ShareInfo info = (ShareInfo) repository.items.get(i);
                info.index = i;
                CigPreferences.putString(PreferenceKey.KEY_SHARE_INFO_ALIAS_ID_KEY.key + String.valueOf(i), info.aliasId);
                CigPreferences.putString(PreferenceKey.KEY_SHARE_INFO_NICK_NAME_KEY.key + String.valueOf(i), info.nickName);
                CigPreferences.putString(PreferenceKey.KEY_SHARE_INFO_MAIL_ADDRESS_KEY.key + String.valueOf(i), info.mailAddress);
                CigPreferences.putString(PreferenceKey.KEY_SHARE_INFO_REQUEST_ID.key + String.valueOf(i), info.requestId);
                String statusKey = PreferenceKey.KEY_SHARE_INFO_REQUEST_STATUS_KEY.key + String.valueOf(i);
                int statusCode = info.relationStatus.code;
                // The status is written as an int through an editor of CigPreferences.preferences
                // directly. If those preferences are null, the status is not stored, while the
                // other fields still go through the CigPreferences helpers.
                SharedPreferences.Editor editor = null;
                if (CigPreferences.preferences != null) {
                    editor = CigPreferences.preferences.edit();
                }
                if (editor != null) {
                    editor.putInt(statusKey, statusCode);
                    editor.commit();
                }
                CigPreferences.putBoolean(PreferenceKey.KEY_SHARE_INFO_READ_KEY.key + String.valueOf(i), info.read);
            }
            updated = true;
        }
        return updated;
    }

    static void requestUserStatus(ShareManager owner, ErrorCallback cb) {
        String myAlias = owner.account.aliasId;
        if (myAlias.isEmpty()) {
            cb.onError(ErrorCode.UNEXPECTED_ERROR);
            return;
        }
        ArrayList params = new ArrayList();
        DrsRequestBuilder.addParam(params, ApiParam.IF_VER, (String) null);
        DrsRequestBuilder.addParam(params, ApiParam.ALIAS_ID, myAlias);
        ApiRequest req = DrsRequestBuilder.createPostRequest(
            "user.status", params, false);
        RequestQueue.getInstance().enqueue(req, new ListSyncHandler(owner, cb));
    }

    /**
     * Fetch current sharing relationships from server
     */
    private void requestStatus(ErrorCallback resultCb) {
        // The own alias fills both alias arguments of the status request, with the third argument
        // "1" and no target. AliasPruneHandler takes the reply.
        String p0Text = account.aliasId;
        String p1Text = account.aliasId;

        if (p0Text.isEmpty()) {
            resultCb.onError(ErrorCode.UNEXPECTED_ERROR);
            return;
        }
        ApiRequest req = DrsRequestBuilder.createShareRelationStatusRequest(p0Text, p1Text, "1", null);
        RequestQueue.getInstance().enqueue(req, new AliasPruneHandler(this, resultCb));

    }

    static void refreshStatus(ShareManager owner, ErrorCallback cb) {
        owner.requestStatus(cb);
    }

    /**
     * Only SERVER_DB_ERROR stamps the current time; every other code, including NO_ERROR and
     * CANCELED, leaves the stamp unchanged. After a stamp, isIdle returns false for 20000 ms.
     */
    final void recordError(ErrorCode errCode) {
        boolean authError = false;
        switch (errCode) {
            case SERVER_DB_ERROR:
                authError = true;
                break;
            case NO_ERROR:
            case CANCELED:
            default:
                authError = false;
                break;
        }

        if (authError) {
            lastActivityTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns false every time, after clearing the flag.
     */
    static boolean clearCancelled(ShareManager owner) {
        owner.cancelled = false;
        return false;
    }

    public final void startSend(List src, List dest) {

        // When not idle, CONNECTION_ERROR goes to statusListener if one is set, and nothing
        // starts.
        if (!isIdle()) {

            if (statusListener != null) {
                statusListener.onError(ErrorCode.CONNECTION_ERROR);
            }
            return;
        } else {
            if (cancelled) {
                cancelled = false;
                if (statusListener != null) {
                    statusListener.onError(ErrorCode.CANCELED);
                }
                activeTask = null;
                return;
            }

            // The worker reports through a ForwardingListener that holds this manager, and the
            // worker is kept in activeTask.
            activeTask = new SyncWorker(src, dest);
            activeTask.listener = new ForwardingListener(this);
            activeTask.start();
        }
    }

    public final void startDownloadThread() {
        if (!isIdle()) {
            if (relationListener != null) {
                relationListener.onResult(ErrorCode.CONNECTION_ERROR);
            }
            return;
        }

        // Gives the downloader a reference to this manager before the task runs. The task is built
        // with a byte argument of 0, and its thread is stored in the static
        // DownloadManager.thread.
        downloader.session = this;

        DownloadTask task = new DownloadTask(this.downloader, (byte) 0);
        (DownloadManager.thread = new Thread(task)).start();
    }

    /**
     * Albums that are neither mobile albums nor completely downloaded.
     */
    public final Map getPendingDownloads() {
        DownloadManager dl = this.downloader;
        Map pending = new HashMap();
        for (String id : (Set<String>) dl.albums.keySet()) {
            Album album = (Album) dl.albums.get(id);
            String mobileFlag = ((Record) album).getAttribute(XmlTag.MOBILE_FLAG);
            // An album is pending when its MOBILE_FLAG attribute is null or empty and its
            // DOWNLOAD_STATUS differs from the COMPLETED label. The map keeps the downloader's
            // album ids as keys.
            if (mobileFlag != null && !mobileFlag.isEmpty()
                    || DownloadStatus.COMPLETED.label.equals(((Record) album).getAttribute(XmlTag.DOWNLOAD_STATUS))) {
                continue;
            }
            pending.put(id, album);
        }
        return pending;
    }

    public final void checkAndRequestStatus(ErrorCallback cb) {
        // Reports CONNECTION_ERROR while inside the busy window started by recordError.
        if (!isIdle()) {
            cb.onError(ErrorCode.CONNECTION_ERROR);
        } else {
            requestStatus(cb);
        }
    }

    /**
     * Sends without checking the own alias, unlike the static request methods, and ResetHandler
     * handles the reply.
     */
    public final void releaseShareRelation(ErrorCallback cb, String targetAlias, String requestAlias) {
        ArrayList params = new ArrayList();
        DrsRequestBuilder.addParam(params, ApiParam.IF_VER, (String) null);
        DrsRequestBuilder.addParam(params, ApiParam.T_ALIAS_ID, targetAlias);
        DrsRequestBuilder.addParam(params, ApiParam.R_ALIAS_ID, requestAlias);

        ApiRequest req = DrsRequestBuilder.createPostRequest(
            "share.relation.release", params, false);
        RequestQueue.getInstance().enqueue(req, new ResetHandler(this, cb));
    }

    /**
     * True if a pending album exists whose UUID is not among the stored ones.
     */
    final public boolean hasPendingDownloads() {
        List<String> uuidList = new ArrayList<>();
        // Stored UUIDs are read from keys ending in 0, 1, 2 and so on, up to the first missing
        // key. Null or empty values are skipped but do not stop the scan.
        String key = PreferenceKey.KEY_DOWNLOAD_ALBUM_INFO_READ_KEY.key + "0";
        int i = 0;
        while (CigPreferences.contains(key)) {
            String uuid = CigPreferences.getString(key);
            if (uuid != null && !uuid.isEmpty()) {
                uuidList.add(uuid);
            }

            ++i;
            key = PreferenceKey.KEY_DOWNLOAD_ALBUM_INFO_READ_KEY.key + String.valueOf(i);
        }

        Map downloadMap = new HashMap();
        downloadMap.putAll(this.getPendingDownloads());
        // With pending albums but no stored UUIDs, the answer is true. Otherwise each pending
        // album's UUID attribute is compared with the stored list, and the first album without a
        // match returns true. For example, stored {A} with pending UUIDs A and B gives true
        // because of B.
        if (downloadMap.size() != 0) {
            if (uuidList.size() == 0) {
                return true;
            }
            Set<String> keys = downloadMap.keySet();

            for (String id : keys) {
                boolean unread = true;

                for (String uuid : uuidList) {

                    Album albumRecord = (Album)downloadMap.get(id);
                    if (albumRecord != null) {
                        String albumId = ((Record) albumRecord).getAttribute(XmlTag.UUID);
                        if (uuid.equals(albumId)) {
                            unread = false;
                            break;
                        }
                    }

                }
                if (unread) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void cancelDownload() {
        // Sets cancelled before stopping the worker thread. The flag stays set until the next
        // startSend or clearCancelled.
        cancelled = true;
        SyncWorker.stopThread();
    }

    /**
     * Null is passed for IF_VER, R_NICKNAME and CANCEL_OTHER_REC_FLG, and RefreshHandler handles
     * the reply.
     */
    public final void setupShareRelation(ErrorCallback cb, String targetAlias, String targetName, String requestAlias, String status, String shareRequestId) {
        ArrayList params = new ArrayList();
        DrsRequestBuilder.addParam(params, ApiParam.IF_VER, (String) null);
        DrsRequestBuilder.addParam(params, ApiParam.T_ALIAS_ID, targetAlias);
        DrsRequestBuilder.addParam(params, ApiParam.T_NICKNAME, targetName);
        DrsRequestBuilder.addParam(params, ApiParam.R_ALIAS_ID, requestAlias);
        DrsRequestBuilder.addParam(params, ApiParam.R_NICKNAME, (String) null);
        DrsRequestBuilder.addParam(params, ApiParam.STATUS, status);
        DrsRequestBuilder.addParam(params, ApiParam.CANCEL_OTHER_REC_FLG, (String) null);
        DrsRequestBuilder.addParam(params, ApiParam.SHARE_REQUEST_ID, shareRequestId);
        ApiRequest req = DrsRequestBuilder.createPostRequest(
            "share.relation.setup", params, false);
        RequestQueue.getInstance().enqueue(req, new RefreshHandler(this, cb));
    }


    @Override
    final public void onRelationResult(ErrorCode errCode) {
        // A failure goes to recordError first, so a SERVER_DB_ERROR starts the busy window before
        // relationListener sees the code.
        if (ErrorCode.NO_ERROR != errCode) {
            recordError(errCode);
        }
        if (relationListener != null) {
            relationListener.onResult(errCode);
        }

        return;
    }

    @Override
    final public void onResult(ErrorCode errCode) {
        // The downloader state is saved before the listener is notified, and busy is cleared last.
        // The listener gets the code through onError, including NO_ERROR.
        if (ErrorCode.NO_ERROR != errCode) {
            recordError(errCode);
        }
        if (downloader != null) {
            downloader.save();
        }

        if (listener != null) {
            listener.onError(errCode);
        }
        busy = false;
    }

    @Override
    final public void onItemCompleted() {
        // Item completion is forwarded to the listener as onCancel.
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    final public void onProgress() {
        // Progress is forwarded to the listener as onSuccess.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public final boolean isIdle() {
        // True once at least timeoutMillis has passed since lastActivityTime. For example, an
        // error stamped at time t gives false at t+5000 and true from t+20000.
        long nowMillis = System.currentTimeMillis();
        return (nowMillis - lastActivityTime) >= timeoutMillis;
    }
}
