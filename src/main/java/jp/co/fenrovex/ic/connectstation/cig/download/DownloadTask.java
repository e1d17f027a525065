/*
 * Runs one synchronisation of album metadata. For each URL in the controller's index it fetches a
 * list of content records, splits them into album XML entries and content-file entries, downloads
 * each album XML to attach its files, and starts a ContentDownloadManager for albums with a mobile
 * flag. Afterwards the controller's album map is reconciled with what was fetched and saved, and
 * the outcome goes to controller.session. controller.dirty marks a run in progress and is cleared
 * on every return after it is set.
 */
package jp.co.fenrovex.ic.connectstation.cig.download;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.fenrovex.ic.connectstation.cig.session.ApiRequest;
import jp.co.fenrovex.ic.connectstation.cig.drs.request.DrsRequestBuilder;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.AlbumInfoParser;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ContentFile;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ContentRecord;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ListStringsListBody;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ResponseParser;
import jp.co.fenrovex.ic.connectstation.util.CancellableRunnable;

/**
 * checkCancelled is polled between network steps, so a cancel takes effect only after the current
 * blocking fetch returns.
 */
public final class DownloadTask extends CancellableRunnable {

    /**
     * Albums from text/xml records, keyed by uuid; cleared at the start of a run and accumulated
     * across all index URLs.
     */
    private final Map xmlEntries = new HashMap();

    /**
     * Non-XML records of the latest list response only, because populateEntries clears it each
     * time.
     */
    private final Map fileEntries = new HashMap();

    /**
     * Album entries already handed to a ContentDownloadManager during the current run.
     */
    private final Map startedTargets = new HashMap();

    final DownloadManager controller;

    private DownloadTask(DownloadManager controller) {
        this.controller = controller;
    }

    public DownloadTask(DownloadManager controller, byte marker) {
        this(controller);
    }

    @Override
    public final void run() {
        // An ongoing metadata run reports EXECUTING, while a download already running in the
        // controller reports DOWNLOAD_EXECUTING; either way nothing is changed.
        if (this.controller.dirty) {
            if (this.controller.session != null) {
                this.controller.session.onRelationResult(ErrorCode.EXECUTING);
            }
            return;
        }

        if (this.controller.running) {
            if (this.controller.session != null) {
                this.controller.session.onRelationResult(ErrorCode.DOWNLOAD_EXECUTING);
            }
            return;
        }

        this.controller.dirty = true;
        this.xmlEntries.clear();
        // xmlEntries is not cleared inside the loop below, so albums from earlier index URLs
        // remain for later passes.
        this.startedTargets.clear();

        for (Iterator itor=this.controller.index.urlMap.entrySet().iterator(); itor.hasNext(); ) {
            Map.Entry entry = (Map.Entry)itor.next();
            if (this.checkCancelled()) {
                this.controller.dirty = false;
                if (this.controller.session != null) {
                    this.controller.session.onRelationResult(ErrorCode.CANCELED);
                }
                return;
            }
            ErrorCode result = this.fetchDownloadInfo((String)entry.getValue());
            if (ErrorCode.NO_ERROR != result) {
                this.controller.dirty = false;
                if (this.controller.session != null) {
                    this.controller.session.onRelationResult(result);
                }
                return;
            }
            if (this.checkCancelled()) {
                this.controller.dirty = false;
                if (this.controller.session != null) {
                    this.controller.session.onRelationResult(ErrorCode.CANCELED);
                }
                return;
            }
            // Each pass re-reads every album gathered so far. With index URLs yielding album A,
            // then album B, the second pass downloads the XML for both A and B, but startedTargets
            // keeps A from being started again.
            ErrorCode result2 = this.processXmlEntries();
            if (ErrorCode.NO_ERROR != result2) {
                this.controller.dirty = false;
                if (this.controller.session != null) {
                    this.controller.session.onRelationResult(result2);
                }
                return;
            }
        }

        if (this.checkCancelled()) {
            this.controller.dirty = false;
            if (this.controller.session != null) {
                this.controller.session.onRelationResult(ErrorCode.CANCELED);
            }
            return;
        }

        {// Check
            // 一時データ保持用へコピー(削除チェック用)
            // Copy check data for the temporary holding(For a deleting check)
            Map tempCopy = new HashMap(this.controller.albums);

            // 削除チェック
            // 取得した情報がない場合、キャッシュ削除
            // Check deleted
            // In the case of retrieved information does not exist, delete cache
            for (Iterator it = tempCopy.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                String uuid = (String)entry.getKey();
                // Iterating tempCopy while removing from controller.albums avoids a
                // ConcurrentModificationException; any cached album not seen in this run is
                // dropped.
                if (!this.xmlEntries.containsKey(uuid)) {
                    this.controller.albums.remove(uuid);
                }
            }

            // 追加
            // 端末に無くて通信したデータにある場合
            // Additional
            // If there is a communication in the data which is not in the terminal
            for (Iterator itor = this.xmlEntries.entrySet().iterator(); itor.hasNext();) {
                Map.Entry xmlEntry = (Map.Entry)itor.next();
                String uuid = (String)xmlEntry.getKey();
                // Only new uuids are added, so an album already cached keeps its old object and
                // the newly fetched attributes for it are not applied.
                if (!this.controller.albums.containsKey(uuid)) {
                    this.controller.albums.put(uuid, (Album) xmlEntry.getValue());
                }
            }

            // ダイジェスト保存
            // Digest Storage
            this.controller.save();

            // フラグクリア
            // Clear flag
            this.controller.dirty = false;

            // 成功
            // Success
            if (this.controller.session != null) {
                // Success is reported only after the reconciled albums have been saved.
                this.controller.session.onRelationResult(ErrorCode.NO_ERROR);
            }
        }
    }

    /**
     * Returns UNEXPECTED_ERROR for a malformed URL, CANCELED if cancelled while fetching, or the
     * first error found in the result string and then in the parsed response. Only after all of
     * these pass does it fill the entry maps.
     */
    private ErrorCode fetchDownloadInfo(String url) {

        URL aUrl = null;
        try {
            aUrl = new URL(url);
        } catch (MalformedURLException ex) {
            return ErrorCode.UNEXPECTED_ERROR;
        }

        /*
         * Download用APIリクエストビルダ生成
         * Create Request builder for Download API
         */
        ApiRequest request = new DrsRequestBuilder().createDefaultRequest();
        request.url = aUrl;
        
        /*
         * Download is executed.
         */
        final DownloadResult result = DownloadClient.fetchString(request);
        final String content = result.body;
        ErrorCode errorCode = null;
        
        // The fetched body is thrown away if a cancel arrived while the request blocked.
        if (checkCancelled()) {
            return ErrorCode.CANCELED;
        }

        // エラーチェック (結果文字列確認)
        // Error check (Result string during check)
        errorCode = ErrorCode.fromResultString(
                content, result.statusCode);
        if (ErrorCode.NO_ERROR != errorCode) {
            return errorCode;
        }
        ListStringsListBody response =
            ResponseParser.parseAliasResponse(content);

        // エラーチェック (レスポンスエラー確認)
        // Error check (The response error check )
        errorCode = ErrorCode.fromResponseList(
                response.items, result.statusCode);
        if (ErrorCode.NO_ERROR != errorCode) {
            return errorCode;
        }
        
        this.populateEntries(response);

        return ErrorCode.NO_ERROR;
    }

    /**
     * Records typed "text/xml" become albums in xmlEntries, tagged with the list's alias ids and
     * timestamp; any other type goes into fileEntries. Both kinds get the same common attributes.
     */
    private void populateEntries(ListStringsListBody list) {
        // 一度クリア
        // Once Clear
        this.fileEntries.clear();

        String tAliasId = list.label;
        String rAliasId = list.value;
        String timeStamp = list.extra;
        
        // アイテムのリストを回す
        // Turned list of item
        for (ContentRecord item: (ArrayList<ContentRecord>) list.subItems) {
            /*
             * リクエストIDセット
             * Set request id
             */
            String reqId = item.requestId;
            String detailId = item.reqDetailId;
            
            // ID, FileType取得
            // Get id, FileType
            String uid = item.cUuid;
            String type = item.typeContent;
            
            Album listEntry = null;
            // Exact, case-sensitive match: "text/XML" would be treated as content.
            if ("text/xml".equals(type)) {
                // XML
                listEntry = new Album(uid);
                // XMLの情報を格納
                // Stores information XML
                this.xmlEntries.put(uid, listEntry);
                // アルバム情報のみ追加セット
                // To add only the album information Set
                listEntry.setAttribute(XmlTag.T_ALIAS_ID, tAliasId);
                listEntry.setAttribute(XmlTag.R_ALIAS_ID, rAliasId);
                listEntry.setAttribute(XmlTag.CREATE_DATE, timeStamp);
            } else {
                // コンテント
                // Content
                listEntry = new Album(uid);
                // コンテントの情報を格納
                // Stores information Content
                this.fileEntries.put(uid, listEntry);
            }

            listEntry.setAttribute(XmlTag.REQUEST_ID, reqId);
            listEntry.setAttribute(XmlTag.REQUEST_DETAIL_ID, detailId);
            listEntry.setAttribute(XmlTag.FILE_TYPE, type);
            listEntry.setAttribute(XmlTag.TYPE, item.classContent);
            listEntry.setAttribute(XmlTag.LOCATION, item.location);
            listEntry.setAttribute(XmlTag.FILE_NAME, item.fileName);
            listEntry.setAttribute(XmlTag.SIZE, item.size);
            // FILE_NAME and CONTENT_FILE_NAME start equal, but processXmlEntries later overwrites
            // FILE_NAME with the title from the album XML, leaving CONTENT_FILE_NAME as the listed
            // name.
            listEntry.setAttribute(XmlTag.CONTENT_FILE_NAME, item.fileName);
            listEntry.setAttribute(XmlTag.PAIR_NUMBER, item.pn);
        }
    }

    /**
     * Downloads and parses each album XML, stores its SrcCmst and MobileFlag, and attaches
     * matching records from fileEntries. Albums with a mobile flag that have not been started yet
     * are started together at the end. The first malformed location, failed fetch or cancel
     * returns at once, and no albums collected so far are started.
     */
    private ErrorCode processXmlEntries() {
        final Map mobileTargets = new HashMap();
        ErrorCode errorCode = null;

        /*
         * XMLリストループ
         * ------------------------
         * XML Download
         * Mobile flag check
         * ContentList load
         * ContentList create
         */
        for (Iterator itor = this.xmlEntries.entrySet().iterator(); itor.hasNext();) {
            Map.Entry entry = (Map.Entry)itor.next();
            
            final Album xmlEntry = (Album)entry.getValue();
            final String location = xmlEntry.getAttribute(XmlTag.LOCATION);

            URL xmlUrl = null;
            try {
                xmlUrl = new URL(location);
            } catch (MalformedURLException ex) {
                return ErrorCode.UNEXPECTED_ERROR;
            }

            /*
             * Download用APIリクエストビルダ生成
             * Create Request builder for Download API
             */
            ApiRequest request = new DrsRequestBuilder().createDefaultRequest();
            request.url = xmlUrl;
            
            /*
             * Download is executed.
             */
            final DownloadResult result = DownloadClient.fetchString(request);
            final String content = result.body;
            if (checkCancelled()) {
                return ErrorCode.CANCELED;
            }

            // エラーチェック (結果文字列確認)
            // Error check (Result string during check)
            errorCode = ErrorCode.fromResultString(content, result.statusCode);
            if (ErrorCode.NO_ERROR != errorCode) {
                return errorCode;
            }
            
            AlbumInfoParser albumInfo = new AlbumInfoParser(content);
            
            /*
             * 成功
             * Success
             */
            final String uid = albumInfo.albumUuid;
            // The album is looked up by the uuid inside the downloaded XML, not the map key; if
            // that uuid is not in xmlEntries, the album gets no flag and no files.
            Album target = (Album)this.xmlEntries.get(uid);
            if (target == null) {
                continue;
            }
            target.setAttribute(XmlTag.SRC_CMST, albumInfo.sourceCmst);
            final String mFlag = albumInfo.systemInfo.mobileModel;
            target.setAttribute(XmlTag.MOBILE_FLAG, mFlag);
            // A null or empty MobileFlag leaves the album out of the transfer.
            if ((mFlag != null) && (!mFlag.isEmpty())
                    && !this.startedTargets.containsKey(entry.getKey())) {
                // カメラ→端末データ転送対象条件:モバイルフラグ有効であること
                // Camera → Terminal data forwarding target condition: Mobile flag is valid
                mobileTargets.put(entry.getKey(), target);
            }

            for (Iterator fileItor = albumInfo.contentFiles.iterator(); fileItor.hasNext();) {
                ContentFile fileInfo = (ContentFile)fileItor.next();
                String contentUid = fileInfo.uuid;
                String contentFileName = fileInfo.title;
                // Files listed in the album XML but absent from the latest list response are
                // skipped.
                Record contentInfo = (Record)this.fileEntries.get(contentUid);
                if (contentInfo != null) {
                    contentInfo.setAttribute(XmlTag.FILE_NAME, contentFileName);
                    target.addContent(contentInfo);
                }
            }
        }// for (xmlEntries)

        if (mobileTargets.size() > 0) {
            // One manager handles all new mobile albums of this pass; it resets their status
            // attributes on the same Album objects held in xmlEntries.
            ContentDownloadManager worker = new ContentDownloadManager(mobileTargets);
            worker.start();
            this.startedTargets.putAll(mobileTargets);
        }

        return ErrorCode.NO_ERROR;
    }

}
