/*
 * Runs one album upload pass over state held in a shared SyncWorker. On first use, run turns the
 * output queue into ContentItem entries and an AlbumUpload. buildRequest then posts batches of
 * "contents.approver" requests to get one token per content plus one for the album, and
 * uploadChunks sends each content chunk by chunk and then the album. Tokens, reuse flags, pending
 * markers and the HTTP client stay on the SyncWorker, so after a failed pass a later run picks up
 * from there, and when paused is set it asks the server to reacquire tokens. Progress, completion
 * and the final result go to the session's UploadListener.
 */
package jp.co.fenrovex.ic.connectstation.cig.album.upload;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.MediaItem;
import jp.co.fenrovex.ic.connectstation.cig.ShareInfo;
import jp.co.fenrovex.ic.connectstation.cig.session.ApiRequest;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.session.http.HttpSupport;
import jp.co.fenrovex.ic.connectstation.cig.drs.request.ApiParam;
import jp.co.fenrovex.ic.connectstation.cig.drs.request.DrsRequestBuilder;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ListOnlyBody;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ListStringsBody;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ResponseParser;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.TripleListBody;
import jp.co.fenrovex.ic.connectstation.util.AppStorage;
import jp.co.fenrovex.ic.connectstation.util.CancellableRunnable;
import jp.co.fenrovex.ic.connectstation.util.FileUtils;

/**
 * Each run works on the same SyncWorker, so anything it writes there (tokens, flags, the client)
 * is what the next run starts from.
 */
final class UploadRunner extends CancellableRunnable {
    
        /**
         * Shared upload state: the runner reads the queues, observer and listener from it and
         * writes tokens, flags and the HTTP client back into it.
         */
        final SyncWorker session;
        
        private UploadRunner(SyncWorker session) {
            this.session = session;
        }

        /**
         * Delegates to the private constructor, so every runner built here works on the given
         * SyncWorker.
         */
        UploadRunner(SyncWorker session, byte unused) {
            this(session);
        }

        /**
         * Builds the approver requests, sends them in order and writes the returned tokens onto
         * the pending items and the album. In reacquire mode it sends only each content's hash
         * plus a reacquire flag, and skips the recipient and file metadata. Returns NO_ERROR only
         * when the token count matches the pending items plus one for the album.
         */
        private ErrorCode buildRequest(boolean reacquireToken) {
            // Clears the flag up front, so a reacquire pass happens once unless
            // updateReacquireFlag or run sets paused again.
            session.paused = false;

            AlbumUpload observer = session.observer;
            List<ShareInfo> inputQueue = session.inputQueue;
            List<ContentItem> pending = session.pending;
            List<ApiRequest> requests = new ArrayList<>();
            // Parameters collect here until a request is cut; after each cut at 500 contents the
            // list is cleared and seeded again.
            ArrayList common = new ArrayList<>();
            DrsRequestBuilder.addParam(common, ApiParam.IF_VER, "1.0");
            DrsRequestBuilder.addParam(common, ApiParam.T_ALIAS_ID, ShareManager.getInstance().account.aliasId);
            
            build:
            do {
                if (!reacquireToken) {
                    // Without recipients there is nothing to share with, so the build gives up and
                    // the method returns UNEXPECTED_ERROR.
                    if (inputQueue.size() == 0) {
                        requests = null;
                        break build;
                    }
                    for (int i = 0; i < inputQueue.size(); i++) {
                        ShareInfo share = inputQueue.get(i);
                        // Keys are numbered from 1, so the second share (i = 1) gets the suffix
                        // "_2".
                        String key = ApiParam.R_ALIAS_ID.key + "_" + (i+1) + "=" + share.aliasId;
                        DrsRequestBuilder.addParamIfValid(common, ApiParam.R_ALIAS_ID, share.aliasId, key);
                    }
                }

                int index = 0;
                
                // index numbers the contents within the current request; the pending list's order
                // is also the order in which tokens come back.
                for (ContentItem source : pending) {
                    index++;
                    
                    if (!reacquireToken) {
                        // The presence check is on fileName, but the value sent is uploadName; a
                        // missing fileName aborts the whole build.
                        if (source.fileName != null) {
                            String key = ApiParam.FN.key + "_" + index + "=" + source.uploadName;
                            DrsRequestBuilder.addParamIfValid(common, ApiParam.FN, source.uploadName, key);
                        } else {
                            requests = null;
                            break build;
                        }
                    }
                    
                    if (!reacquireToken) {
                        if (source.mimeType != null) {
                            String key = ApiParam.CT.key + "_" + index + "=" + source.mimeType;
                            DrsRequestBuilder.addParamIfValid(common, ApiParam.CT, source.mimeType, key);
                        } else {
                            requests = null;
                            break build;
                        }
                    }
                    
                    if (!reacquireToken) {
                        // Length, chunk count and block size are sent only for items split into
                        // more than one chunk.
                        if (source.getChunkCount() > 1) {
                            String key = ApiParam.CL.key + "_" + index + "=" + String.valueOf(source.size);
                            DrsRequestBuilder.addParamIfValid(common, ApiParam.CL, String.valueOf(source.size), key);
                        }                        
                    }

                    if (!reacquireToken) {
                        if (source.mediaType != null) {
                            String key = ApiParam.CC.key + "_" + index + "=" + source.mediaType.code;
                            DrsRequestBuilder.addParamIfValid(common, ApiParam.CC, source.mediaType.code, key);
                        } else {
                            requests = null;
                            break build;
                        }
                    }
                    
                    if (!reacquireToken) {
                        String key = ApiParam.PN.key + "_" + index + "=" + "0";
                        DrsRequestBuilder.addParamIfValid(common, ApiParam.PN, "0", key);
                    }
                    
                    // The hash is sent in both modes, and a missing hash aborts the build even
                    // when only reacquiring tokens.
                    if (source.hash != null) {
                        String key = ApiParam.C_UUID.key + "_" + index + "=" + source.hash;
                        DrsRequestBuilder.addParamIfValid(common, ApiParam.C_UUID, source.hash, key);
                    } else {
                        requests = null;
                        break build;
                    }
                    
                    // In reacquire mode this flag, together with the hash above, is all that is
                    // sent for each content.
                    if (true == reacquireToken) {
                        String key = ApiParam.TOKEN_REACQ_FL.key + "_" + index + "=" + "1";
                        DrsRequestBuilder.addParamIfValid(common, ApiParam.TOKEN_REACQ_FL, "1", key);                        
                    }
                    
                    if (!reacquireToken) {
                        if (source.getChunkCount() > 1) {
                            String key = ApiParam.CDN.key + "_" + index + "=" + String.valueOf(source.getChunkCount());
                            DrsRequestBuilder.addParamIfValid(common, ApiParam.CDN, String.valueOf(source.getChunkCount()), key);
                        }
                    }
                    
                    if (!reacquireToken) {
                        if (source.getChunkCount() > 1) {
                            // The same block size is checked again in uploadChunks against the
                            // value the server reports for a resumed upload.
                            String key = ApiParam.CDBS.key + "_" + index + "=52428800";
                            DrsRequestBuilder.addParamIfValid(common, ApiParam.CDBS, "52428800", key);
                        }
                    }
                        
                    // A request carries at most 500 contents; start a new one afterwards.
                    if (index >= 500) {
                        // Cuts the current request when the 500th content is reached; the next
                        // contents start a fresh parameter list with their numbering back at 1.
                        if (common.size() > 0) {
                            ApiRequest request = DrsRequestBuilder.createPostRequest(
                                "contents.approver", common, true);
                            requests.add(request);
                        }
                        
                        common.clear();
                        // Only the alias parameter is put back, followed by the recipients or the
                        // reacquire flag, depending on the mode.
                        DrsRequestBuilder.addParam(common, ApiParam.T_ALIAS_ID, ShareManager.getInstance().account.aliasId);

                        if (!reacquireToken) {
                            if (inputQueue.size() == 0) {
                                requests = null;
                                break build;
                            }
                            
                            for (int i = 0; i < inputQueue.size(); i++) {
                                ShareInfo share = inputQueue.get(i);
                                String key = ApiParam.R_ALIAS_ID.key + "_" + (i+1) + "=" + share.aliasId;
                                DrsRequestBuilder.addParamIfValid(common, ApiParam.R_ALIAS_ID, share.aliasId, key);
                            }
                        }
                        
                        if (true == reacquireToken) {
                            String key = ApiParam.TOKEN_REACQ_FL.key + "_1" + "=" + "1";
                            DrsRequestBuilder.addParamIfValid(common, ApiParam.TOKEN_REACQ_FL, "1", key);                            
                        }
                        
                        // Numbering restarts, so the 501st content is sent with suffix "_1" in the
                        // following request.
                        index = 0;
                    }
                }
                
                // The album itself takes the next index after the contents.
                int albumIndex = index + 1;
                ArrayList albumParams;
                // Since index is reset at 500, it ends between 0 and 499. Example: 3 contents
                // leave index 3, so the album gets index 4 in the same request; exactly 500
                // contents cut a request and reset index to 0, so the album goes alone with index
                // 1 in a second request.
                if (albumIndex <= 500) {
                    albumParams = DrsRequestBuilder.addUploadParams(common, observer, inputQueue, reacquireToken, albumIndex);
                } else {
                    requests.add(DrsRequestBuilder.createPostRequest("contents.approver", common, true));
                    common.clear();
                    albumParams = DrsRequestBuilder.addUploadParams(common, observer, inputQueue, reacquireToken, 1);
                }

                // With no album parameters, no request is added for it, and the empty or short
                // result fails the checks below.
                if (albumParams.size() > 0) {
                    ApiRequest request = DrsRequestBuilder.createPostRequest(
                        "contents.approver", albumParams, true);
                    requests.add(request);
                }
            } while (false);
            
            // A null list means a missing field or recipient ended the build early.
            if (requests == null || requests.isEmpty()) {
                return ErrorCode.UNEXPECTED_ERROR;
            }
            
            // Any client left over from an earlier pass is released before a new one is made for
            // this round of requests.
            if (session.session != null) {
                HttpSupport.release(session.session.httpClient);
            }
            session.session = new UploadClient();
            
            // Running total of tokens received so far, used to find which pending item each token
            // belongs to.
            int actual = 0;
            for (int index = 0; index < requests.size(); index++) {
                if (checkCancelled()) {
                    // canceled
                    return ErrorCode.CANCELED;
                }
                
                ApiRequest request = requests.get(index);
                UploadResult result = session.session.sendRequest(request);
                String content = result.body;
                int status = result.status;
                
                // Each response is checked twice: first the overall result string, then the
                // per-entry result list.
                ErrorCode errorCode = ErrorCode.fromResultString(content, status);
                if (ErrorCode.NO_ERROR != errorCode) {
                    // ResultCode error
                    return errorCode;
                }
                TripleListBody tokens = ResponseParser.parseTokenResponse(content);
                
                if (checkCancelled()) {
                    // canceled
                    return ErrorCode.CANCELED;
                }
                
                ArrayList<String> tokenResultList = tokens.items;
                errorCode = ErrorCode.fromResponseList(tokenResultList, status);
                if (ErrorCode.NO_ERROR != errorCode) {
                    // ResultList error
                    if (tokenResultList != null) {
                        // Decides from the result codes whether the next run should ask for token
                        // reacquisition.
                        updateReacquireFlag(tokenResultList);
                    }
                    return errorCode;
                }
                // Example: the first response brings 500 tokens (actual = 500), the second brings
                // 3 (actual = 503). Tokens 0 and 1 of the second response then go to pending items
                // 500 and 501, and token 2 goes to the album.
                actual += tokens.first.size();

                for (int i = 0; i < tokens.first.size(); i++) {
                    if (checkCancelled()) {
                        // canceled
                        return ErrorCode.CANCELED;
                    }
                    // The first and second lists line up, so the i-th reuse code belongs to the
                    // i-th token.
                    ReuseFlag reuse = ReuseFlag.fromCode(tokens.second.get(i));
                    String token = tokens.first.get(i);
                    // The last token of the last request belongs to the album.
                    if (i + 1 == tokens.first.size() && index + 1 == requests.size()) {
                        if (session.observer != null) {
                            session.observer.reuse = reuse;
                            session.observer.uploadName = token;
                        }
                    } else {
                        if (session.pending != null) {
                            session.pending.get(actual - tokens.first.size() + i).reuse = reuse;
                            session.pending.get(actual - tokens.first.size() + i).token = token;
                        }
                    }
                }
            }
            
            // One token per content plus one for the album: 3 contents must yield 4 tokens. A
            // different count tells run to clear the token state.
            if (session.pending == null || actual != session.pending.size() + 1) {
                return ErrorCode.UNMATCH_TOKEN_COUNT;
            }
            
            return ErrorCode.NO_ERROR;
        }
        
        // Token reacquisition is requested unless any result code reports B003.
        private void updateReacquireFlag(List<String> resultCodes) {

            // Sets paused to true by default, so the next run reacquires tokens; if any code
            // contains B003 it is set back to false and the next run builds a full request
            // instead.
            session.paused = true;
            for (String code : resultCodes) {
                if (code != null && code.contains("B003")) {
                    session.paused = false;

                    break;
                }
            }
        }
        
        /**
         * Clears every token and reuse flag that buildRequest handed out, so that no item keeps a
         * token from a response whose count did not match.
         */
        private void resetState() {

            if (session.pending != null) {
                for (ContentItem source : session.pending) {
                    source.token = null;
                    source.reuse = ReuseFlag.NO;
                    source.inProgress = false;
                }
            }

            if (session.observer != null) {
                session.observer.uploadName = null;
                session.observer.reuse = ReuseFlag.NO;
            }
        }

        /**
         * Uploads each pending content in order, then the album. Duplicates are skipped, a chunked
         * upload marked pending resumes where the server left off, and content already on the
         * server takes a single request. On any chunk failure the item is marked pending and the
         * error is returned at once.
         */
        private ErrorCode uploadChunks() {
            if (session.session == null) {
                session.session = new UploadClient();
            }
            
            for (int i = 0; i < session.pending.size(); i++) {
                if (checkCancelled()) {
                    // canceled
                    return ErrorCode.CANCELED;
                }
                ContentItem source = session.pending.get(i);
                
                // A duplicate found in run is reported as started at 0 and then complete, and
                // nothing is sent for it.
                if (session.pending.get(i).excluded) {
                    if (session.listener != null) {
                        session.listener.onItemProgress(source.source, 0);
                    }
                    session.pending.get(i).inProgress = true;
                    if (session.listener != null) {
                        session.listener.onItemComplete(source.source);
                    }
                    continue;
                }
                
                int count = source.getChunkCount();
                boolean chunk = count > 1;
                // Uploads start at chunk 0 unless a resumed multipart upload moves start forward
                // below.
                int start = 0;
                
                if (chunk) {
                    start = 0;
                    // A non-NO reuse flag from the approver means the content is already on the
                    // server, so the loop below runs only once.
                    if (ReuseFlag.NO != source.reuse) {
                        // Already on the server: only a single request is sent.
                        count = 1;
                    } else if (source.pending) {
                        // Used only as a holder: name receives the list of received chunks,
                        // retries the server's chunk count and index its block size.
                        WorkItem item = new WorkItem(session, (byte) 0);
                        if (session.session == null) {
                            session.session = new UploadClient();
                        }
                        int offset = 0;

                        String upload = source.token;

                        ArrayList params = new ArrayList<>();
                        DrsRequestBuilder.addParam(params, ApiParam.IF_VER, null);
                        DrsRequestBuilder.addParam(params, ApiParam.TOKEN, upload);
                        // Asks the server how far the earlier multipart upload got for this token.
                        ApiRequest request = DrsRequestBuilder.createGetRequest(
                                "contents.multipart-uploader", params);

                        UploadResult result = session.session.sendRequest(request);
                        String content = result.body;
                        int status = result.status;

                        ErrorCode errorCode = ErrorCode.fromResultString(content, status);
                        if (ErrorCode.NO_ERROR == errorCode) {
                            ListStringsBody body = ResponseParser.parseCdnResponse(content);
                            errorCode = ErrorCode.fromResponseList(body.items, status);
                            if (ErrorCode.NO_ERROR == errorCode) {
                                // The number parsing is done only when both checks pass; otherwise
                                // item keeps its initial values and the code below returns
                                // UNEXPECTED_ERROR.
                                offset = Integer.parseInt(body.value);
                                int size = Integer.parseInt(body.extra);
                                item.name = body.label;
                                item.retries = offset;
                                item.index = size;
                            }
                        }

                        if (checkCancelled()) {
                            // canceled
                            return ErrorCode.CANCELED;
                        }

                        if (ErrorCode.NO_ERROR != errorCode) {
                            return ErrorCode.UNEXPECTED_ERROR;
                        }
                        // The server's chunk count must match this item's count, or the resumed
                        // chunks would not fit.
                        if (item.retries != count) {
                            return ErrorCode.UNEXPECTED_ERROR;
                        }
                        // The block size must match the value sent as CDBS, so that chunk k covers
                        // the same bytes as before.
                        if (item.index != 52428800) {
                            return ErrorCode.UNEXPECTED_ERROR;
                        }
                        // Resume after the highest chunk number the server already has.
                        offset = 0;
                        String pending = item.name;
                        // Example: a list of "1,3,2" gives a maximum of 3, so the loop below sends
                        // chunks 3 up to count - 1. An empty list starts from chunk 0.
                        if (!pending.isEmpty()) {
                            for (String token : pending.split(",")) {
                                int val = Integer.parseInt(token);
                                offset = offset < val ? val : offset;
                            }
                        }
                        start = offset;
                        // A start equal to count sends no chunks and lets the item complete at
                        // once.
                        if (start > count) {
                            return ErrorCode.UNEXPECTED_ERROR;
                        }
                        // The resume query has been used, so the flag is cleared; a later failure
                        // sets it again.
                        session.pending.get(i).pending = false;
                    }
                }
                // Sends chunks start to count - 1, checking for cancellation before each one.
                for (int k = start; k < count; k++) {
                    if (checkCancelled()) {
                        // canceled
                        return ErrorCode.CANCELED;
                    }
                    if (session.listener != null) {
                        // Content that is already on the server reports its full chunk count as
                        // progress, not the chunk number 0.
                        if (chunk && ReuseFlag.YES == source.reuse) {
                            session.listener.onItemProgress(source.source, source.getChunkCount());
                        } else {
                            session.listener.onItemProgress(source.source, k);
                        }
                    }

                    UploadResult result = session.session.uploadContent(source, k);
                    String content = result.body;
                    int status = result.status;
                    ErrorCode errorCode = ErrorCode.fromResultString(content, status);
                    if (ErrorCode.NO_ERROR != errorCode) {
                        // Marks the item so the next run checks the server for the chunks it
                        // already has, instead of starting over.
                        session.pending.get(i).pending = true;
                        return errorCode;
                    }
                    ListOnlyBody body = ResponseParser.parseListResponse(content);
                    if (checkCancelled()) {
                        // canceled
                        return ErrorCode.CANCELED;
                    }
                    errorCode = ErrorCode.fromResponseList(body.items, status);
                    if (ErrorCode.NO_ERROR != errorCode) {
                        session.pending.get(i).pending = true;
                        return errorCode;
                    }
                }
                // inProgress is set only after every chunk of the item has been accepted;
                // resetState clears it again.
                session.pending.get(i).inProgress = true;
                if (session.listener != null) {
                    session.listener.onItemComplete(source.source);
                }
            }
            
            if (session.session == null) {
                session.session = new UploadClient();
            }

            // The album is sent only after every content has completed.
            UploadResult result = session.session.uploadAlbum(session.observer);
            String content = result.body;
            int status = result.status;
            
            ErrorCode errorCode = ErrorCode.fromResultString(content, status);
            if (ErrorCode.NO_ERROR == errorCode) {
                ListOnlyBody body = ResponseParser.parseListResponse(content);
                errorCode = ErrorCode.fromResponseList(body.items, status);
                if (ErrorCode.NO_ERROR == errorCode) {
                    // On success the album is marked as started and the client is released,
                    // because this pass is finished.
                    session.observer.started = true;
                    if (session.session != null) {
                        HttpSupport.release(session.session.httpClient);
                        session.session = null;
                    }
                }
            }
            
            return errorCode;
        }

        /**
         * Drives one pass: prepares the items on first use, obtains tokens, uploads, and reports
         * the outcome to the listener. Every normal return reports one result. Success resets the
         * session; a failure to build requests keeps the items for a later run; a failed upload
         * also sets paused so the next run reacquires tokens.
         */
        @Override
        public final void run() {
            
            ErrorCode errorCode = null;
            
            // pending is null only before the first preparation; a later run after a failure skips
            // this block and reuses the items already built.
            if (session.pending == null) {
                if (session.outputQueue.isEmpty()) {
                    session.reset();
                    errorCode = ErrorCode.UNEXPECTED_ERROR;
                } else {
                    List<MediaItem> target = session.outputQueue;
                    List<String> targetPathList = new ArrayList<>();
                    for (MediaItem mediaItem : target) {
                        targetPathList.add(mediaItem.filePath);
                    }
                    String outPath = AppStorage.getPath2(4);
                    // Checks the space for all selected files before any item is built.
                    if (FileUtils.hasEnoughSpace(targetPathList, outPath)) {
                        
                        collect:
                        do {
                            for (MediaItem file : target) {
                                ContentItem source = new ContentItem(file);
                                // The new item's displayName carries its preparation status:
                                // "CANCEL" ends the pass as canceled, and anything other than
                                // "FINE" as an error.
                                if ("CANCEL".equals(source.displayName)) {
                                    session.reset();
                                    errorCode = ErrorCode.CANCELED;
                                    break collect;
                                } else if (!"FINE".equals(source.displayName)) {
                                    session.reset();
                                    errorCode = ErrorCode.UNEXPECTED_ERROR;
                                    break collect;
                                }
                                if (session.pending == null) {
                                    session.pending = new ArrayList<>();
                                }
                                // Duplicate contents are marked and not uploaded again.
                                for (ContentItem item : session.pending) {
                                    // Items are matched by hash against those already added; a
                                    // match is marked excluded and not uploaded again.
                                    if (item.hash.equals(source.hash)) {
                                        source.excluded = true;
                                        break;
                                    }
                                }
                                // Excluded items are still added, so their positions line up with
                                // the per-content tokens from the approver.
                                session.pending.add(source);
                            }
                            
                            if (session.pending == null || session.pending.isEmpty()) {
                                session.reset();
                                errorCode = ErrorCode.UNEXPECTED_ERROR;
                            }
                        } while (false);
                    } else {
                        errorCode = ErrorCode.ERROR_DISK_FULL;
                    }
                    
                    if (errorCode != null) {
                        session.reset();
                    } else {
                        // The album is built from the full pending list and must report itself
                        // ready before any request is sent.
                        session.observer = new AlbumUpload(session.pending);
                        if (!session.observer.ready) {
                            session.reset();
                            errorCode = ErrorCode.UNEXPECTED_ERROR;
                        }
                    }
                }
            }
            
            if (errorCode != null) {
                if (session.listener != null) {
                    session.listener.onResult(errorCode);
                }
                session.reset();
                return;
            }
            
            // Cancellation at this point reports CANCELED without resetting, so the prepared items
            // remain.
            if (checkCancelled()) {
                if (session.listener != null) {
                    session.listener.onResult(ErrorCode.CANCELED);
                }
                return;
            }
            
            // paused set by an earlier failure turns this pass into a token reacquisition request.
            errorCode = buildRequest(session.paused);
            
            if (checkCancelled()) {
                session.reset();
                if (session.listener != null) {
                    session.listener.onResult(ErrorCode.CANCELED);
                }
                return;
            }
            
            // A token count mismatch clears the token state and, unlike the other errors, does not
            // end the pass here.
            if (ErrorCode.UNMATCH_TOKEN_COUNT == errorCode) {
                resetState();
            } else if (ErrorCode.NO_ERROR != errorCode) {
                // Other build errors are reported without a reset, so the prepared items stay for
                // the next run.
                if (session.listener != null) {
                    session.listener.onResult(errorCode);
                }
                return;
            }
            
            errorCode = uploadChunks();
            
            if (checkCancelled()) {
                session.reset();
                if (session.listener != null) {
                    session.listener.onResult(ErrorCode.CANCELED);
                }
                return;
            }
            
            if (session.listener != null) {
                session.listener.onResult(errorCode);
            }
            
            // Only a full success clears the session; after a failure paused is set, so the next
            // run asks the server to reacquire tokens.
            if (ErrorCode.NO_ERROR == errorCode) {
                session.reset();
            } else {
                session.paused = true;
            }
        }
    }
