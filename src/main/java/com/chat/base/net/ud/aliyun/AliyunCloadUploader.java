/*
 * Uploads a local file for chat. It first tries a direct upload to object storage using
 * short-lived credentials from the API, and if that does not work it posts the file to the API
 * server instead, split into chunks when the file is over 5 MiB. The public upload overloads build
 * a storage type and path and call uploadDirectOrServer. From there the direct route is prepare,
 * then putObjectDirect, then confirmDirectUpload. Any failure on the direct route goes to
 * fallbackToServer, which leads to uploadToServer or chunkUploadToServer. Every step of one upload
 * shares one MediaUploadState and one terminal flag, so at most one of succeed or fail reaches the
 * caller. Each stage is logged to MediaTraceStore under the trace id.
 */
package com.chat.base.net.ud.aliyun;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.chat.base.WKBaseApplication;
import com.chat.base.base.WKBaseModel;
import com.chat.base.config.WKApiConfig;
import com.chat.base.media.MediaTrace;
import com.chat.base.media.MediaTraceStore;
import com.chat.base.media.MediaUploadState;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.DirectUploadCompleteRequest;
import com.chat.base.net.entity.DirectUploadCompleteResult;
import com.chat.base.net.entity.DirectUploadCredential;
import com.chat.base.net.entity.UploadResultEntity;
import com.chat.base.net.ud.FileRequestBody;
import com.chat.base.net.ud.UploadService;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 阿里云文件上传
 */
public class AliyunCloadUploader extends WKBaseModel {

    /**
     * Caller callbacks are posted through this handler so they run on the main thread, even when
     * they start on OSS callbacks or chunk worker threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fallback uploads strictly larger than 5 MiB (5,242,880 bytes) are chunked; a file of exactly
     * 5 MiB still goes as one multipart request.
     */
    private static final long CHUNK_THRESHOLD = 5L * 1024L * 1024L;
    /**
     * A 5,500,000-byte file splits into 2,097,152 + 2,097,152 + 1,305,696 bytes.
     */
    private static final long CHUNK_SIZE = 2L * 1024L * 1024L;
    private static final String TAG = "AliyunCloadUploader";


    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes the single instance creation thread-safe.
     */
    private static class UploadBinder {
        static final AliyunCloadUploader upload = new AliyunCloadUploader();
    }

    /**
     * Per-upload state lives in locals passed between methods, so concurrent uploads on the shared
     * instance share only mainHandler.
     */
    private AliyunCloadUploader() {}

    public static AliyunCloadUploader getInstance() {
        return UploadBinder.upload;
    }


    /**
     * 上传文件
     *
     * @param type            目标类型
     * @param fileLocationUrl 本地路径
     */
    public void upload(String uploadId, byte type, String fileLocationUrl, IUploadBackWithProgress iUploadBackWithProgress) {
        // A fresh random UUID serves as the trace id, so every call gets its own trace and remote
        // file name.
        upload(uploadId, type, fileLocationUrl, UUID.randomUUID().toString(), iUploadBackWithProgress);
    }

    public void upload(String uploadId, byte type, String fileLocationUrl, String traceId, IUploadBackWithProgress iUploadBackWithProgress) {
        File file = new File(fileLocationUrl);
        String fileName = file.getName();
        // This is the text after the last dot; with no dot, lastIndexOf gives -1 and the whole
        // name becomes the suffix, so "photo" yields "<traceId>.photo".
        String subffix = fileName.substring(fileName.lastIndexOf(".") + 1);
        // The trace id, unique per upload, keeps repeated uploads of the same type and uploadId
        // (even two started in the same millisecond) from landing on the same remote path.
        String path = "/" + type + "/" + uploadId + "/" + traceId + "." + subffix;
        uploadDirectOrServer(path, "chat", fileLocationUrl, traceId, iUploadBackWithProgress);
    }

    /**
     * @param path                  根据路径上传   例如 chat/xxx/xxx/xx.jpg
     * @param fileLocationUrl       本地路径
     * @param iUploadBackWithProgress 进度回调
     */
    public void upload(String path, String fileLocationUrl, IUploadBackWithProgress iUploadBackWithProgress) {
        String uploadType = "chat";
        // Splits a leading storage type off the path: "chat/a/b.jpg" or "/chat/a/b.jpg" gives type
        // "chat" and path "/a/b.jpg". A path with no slash after its first character, such as
        // "b.jpg", is left unchanged and the type stays "chat".
        if (!TextUtils.isEmpty(path)) {
            String cleanPath = path.startsWith("/") ? path.substring(1) : path;
            int firstSlash = cleanPath.indexOf('/');
            if (firstSlash > 0) {
                uploadType = cleanPath.substring(0, firstSlash);
                path = cleanPath.substring(firstSlash);
            }
        }
        uploadDirectOrServer(path, uploadType, fileLocationUrl, UUID.randomUUID().toString(), iUploadBackWithProgress);
    }

    private void uploadDirectOrServer(
            String path,
            String uploadType,
            String fileLocationUrl,
            String traceId,
            IUploadBackWithProgress iUploadBack
    ) {
        // These two objects are created once per upload and threaded through every later callback;
        // terminal flips to true exactly once, in succeed or fail.
        MediaUploadState state = new MediaUploadState(traceId);
        AtomicBoolean terminal = new AtomicBoolean(false);
        if (TextUtils.isEmpty(fileLocationUrl)) {
            // There is no file, so -1 is recorded as the size.
            fail(state, terminal, iUploadBack, "EMPTY_LOCAL_PATH", -1L);
            return;
        }
        File file = new File(fileLocationUrl);
        // Unlike uploadToServer, this check also requires canRead. For a missing file, length()
        // returns 0, so 0 is recorded.
        if (!file.exists() || !file.isFile() || !file.canRead() || file.length() <= 0L) {
            fail(state, terminal, iUploadBack, "UNREADABLE_LOCAL_FILE", file.length());
            return;
        }
        if (TextUtils.isEmpty(WKApiConfig.baseUrl)) {
            fail(state, terminal, iUploadBack, "EMPTY_API_BASE_URL", file.length());
            return;
        }
        // guessContentTypeFromName returns null for unknown extensions, so the octet-stream
        // default applies. The chosen type is sent to prepare and also set as the OSS object
        // metadata.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        String resolvedContentType = TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType;
        state.transition(MediaUploadState.Stage.PREPARE_STARTED);
        record(state, MediaTrace.Stage.PREPARE_STARTED, "", file.length());

        // Asks the API for direct-upload credentials. Neither an HTTP failure nor an incomplete
        // credential ends the upload: both hand over to the server fallback with a distinct reason
        // code.
        request(
                this.createService(UploadService.class).prepareDirectUpload(uploadType, path, resolvedContentType, file.length()),
                new IRequestResultListener<DirectUploadCredential>() {
                    @Override
                    public void onSuccess(DirectUploadCredential credential) {
                        if (!isValidCredential(credential)) {
                            fallbackToServer(state, terminal, path, uploadType, fileLocationUrl, iUploadBack, "INCOMPLETE_CREDENTIAL");
                            return;
                        }
                        putObjectDirect(credential, file, resolvedContentType, state, terminal, path, uploadType, fileLocationUrl, iUploadBack);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        fallbackToServer(state, terminal, path, uploadType, fileLocationUrl, iUploadBack, "PREPARE_HTTP_" + code);
                    }
                }
        );
    }

    /**
     * Builds a new OSS client for each upload from the STS credential and starts an asynchronous
     * put of the whole file. Success leads to server-side confirmation; any client, service or
     * setup error leads to the fallback.
     */
    private void putObjectDirect(
            DirectUploadCredential credential,
            File file,
            String contentType,
            MediaUploadState state,
            AtomicBoolean terminal,
            String path,
            String uploadType,
            String fileLocationUrl,
            IUploadBackWithProgress iUploadBack
    ) {
        try {
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                    credential.accessKeyId,
                    credential.accessKeySecret,
                    credential.securityToken
            );
            // The endpoint gets an https scheme if it has none; isValidCredential has already
            // ensured it is non-empty.
            OSS oss = new OSSClient(WKBaseApplication.getInstance().getContext(), normalizeEndpoint(credential.endpoint), credentialProvider);
            PutObjectRequest putObjectRequest = new PutObjectRequest(
                    credential.bucketName,
                    normalizeObjectKey(credential.objectKey),
                    file.getAbsolutePath()
            );
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType(contentType);
            putObjectRequest.setMetadata(metadata);
            putObjectRequest.setProgressCallback((request, currentSize, totalSize) -> {
                if (iUploadBack != null && totalSize > 0 && !terminal.get()) {
                    // With 1,500,000 of 4,000,000 bytes sent, integer division gives 37. Once
                    // terminal is set, updates are dropped so no progress arrives after the final
                    // callback.
                    int progress = (int) Math.min(100, currentSize * 100 / totalSize);
                    mainHandler.post(() -> iUploadBack.onProgressUpdate(progress));
                }
            });
            state.transition(MediaUploadState.Stage.DIRECT_UPLOADING);
            record(state, MediaTrace.Stage.DIRECT_UPLOADING, "", file.length());
            Log.i(TAG, "direct upload start trace=" + shortTrace(state.traceId()) + " bytes=" + file.length());
            // The call returns at once; the outcome arrives later in one of the two callback
            // methods.
            oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    state.transition(MediaUploadState.Stage.DIRECT_UPLOADED);
                    record(state, MediaTrace.Stage.DIRECT_UPLOADED, "", file.length());
                    confirmDirectUpload(credential, file, state, terminal, path, uploadType, fileLocationUrl, iUploadBack);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    fallbackToServer(
                            state,
                            terminal,
                            path,
                            uploadType,
                            fileLocationUrl,
                            iUploadBack,
                            serviceException != null ? "OSS_SERVICE_FAILURE" : "OSS_CLIENT_FAILURE"
                    );
                }
            });
        } catch (Exception e) {
            // This catch covers only building the client and request, for example a rejected
            // endpoint. Errors during the transfer itself arrive in onFailure.
            fallbackToServer(state, terminal, path, uploadType, fileLocationUrl, iUploadBack, "DIRECT_SETUP_FAILED");
        }
    }

    /**
     * Reports the stored object key, its size and the trace id to the API, which must answer
     * verified with a path. Any other answer or an HTTP error sends the whole file again through
     * the server fallback.
     */
    private void confirmDirectUpload(
            DirectUploadCredential credential,
            File file,
            MediaUploadState state,
            AtomicBoolean terminal,
            String path,
            String uploadType,
            String fileLocationUrl,
            IUploadBackWithProgress iUploadBack
    ) {
        DirectUploadCompleteRequest completeRequest = new DirectUploadCompleteRequest(
                normalizeObjectKey(credential.objectKey),
                file.length(),
                state.traceId()
        );
        request(
                this.createService(UploadService.class).completeDirectUpload(completeRequest),
                new IRequestResultListener<DirectUploadCompleteResult>() {
                    @Override
                    public void onSuccess(DirectUploadCompleteResult result) {
                        // A null result, verified false or an empty path each count as an invalid
                        // verification.
                        if (result == null || !result.verified || TextUtils.isEmpty(result.path)) {
                            fallbackToServer(state, terminal, path, uploadType, fileLocationUrl, iUploadBack, "VERIFY_INVALID_RESPONSE");
                            return;
                        }
                        state.transition(MediaUploadState.Stage.COMPLETED_VERIFIED);
                        record(state, MediaTrace.Stage.COMPLETED_VERIFIED, "DIRECT", file.length());
                        // "DIRECT" tags the trace with the route that succeeded, alongside
                        // "SERVER_FALLBACK" and "SERVER_CHUNK".
                        succeed(state, terminal, iUploadBack, result.path);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        fallbackToServer(state, terminal, path, uploadType, fileLocationUrl, iUploadBack, "VERIFY_HTTP_" + code);
                    }
                }
        );
    }

    private void fallbackToServer(
            MediaUploadState state,
            AtomicBoolean terminal,
            String path,
            String uploadType,
            String fileLocationUrl,
            IUploadBackWithProgress iUploadBack,
            String reason
    ) {
        // Every failure on the direct route funnels here. If state.beginFallback declines the
        // reason, this call returns without recording anything, logging or notifying the caller.
        if (!state.beginFallback(reason)) {
            return;
        }
        // The size is taken afresh; a file removed meanwhile records 0.
        record(state, MediaTrace.Stage.FALLBACK_STARTED, reason, new File(fileLocationUrl).length());
        Log.w(TAG, "server fallback trace=" + shortTrace(state.traceId()) + " reason=" + reason);
        uploadToServer(path, uploadType, fileLocationUrl, state, terminal, iUploadBack);
    }

    /**
     * All six fields must be non-empty. If any is missing, the OSS client is never built.
     */
    private boolean isValidCredential(DirectUploadCredential credential) {
        return credential != null
                && !TextUtils.isEmpty(credential.endpoint)
                && !TextUtils.isEmpty(credential.bucketName)
                && !TextUtils.isEmpty(credential.objectKey)
                && !TextUtils.isEmpty(credential.accessKeyId)
                && !TextUtils.isEmpty(credential.accessKeySecret)
                && !TextUtils.isEmpty(credential.securityToken);
    }

    private String normalizeEndpoint(String endpoint) {
        if (endpoint.startsWith("http://") || endpoint.startsWith("https://")) {
            return endpoint;
        }
        return "https://" + endpoint;
    }

    private String normalizeObjectKey(String objectKey) {
        // "  //chat/a.jpg " becomes "chat/a.jpg", and null becomes "". The put and the completion
        // request both use this form, so the server sees the same key that was written.
        String normalized = objectKey == null ? "" : objectKey.trim();
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        return normalized;
    }

    /**
     * Posts the file to the API server, either as one multipart request or in chunks. Its outcome
     * goes straight to succeed or fail, since there is no further route to try.
     */
    private void uploadToServer(
            String path,
            String uploadType,
            String fileLocationUrl,
            MediaUploadState state,
            AtomicBoolean terminal,
            IUploadBackWithProgress iUploadBack
    ) {
        if (TextUtils.isEmpty(fileLocationUrl)) {
            fail(state, terminal, iUploadBack, "FALLBACK_EMPTY_LOCAL_PATH", -1L);
            return;
        }
        File file = new File(fileLocationUrl);
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            fail(state, terminal, iUploadBack, "FALLBACK_INVALID_FILE", file.length());
            return;
        }
        if (TextUtils.isEmpty(WKApiConfig.baseUrl)) {
            fail(state, terminal, iUploadBack, "FALLBACK_EMPTY_BASE_URL", file.length());
            return;
        }
        String url = WKApiConfig.baseUrl + "file/upload?type=" + uploadType + "&path=" + path;
        Log.i(TAG, "server upload start trace=" + shortTrace(state.traceId()) + " bytes=" + file.length());
        if (file.length() > CHUNK_THRESHOLD) {
            chunkUploadToServer(url, file, state, terminal, iUploadBack);
            return;
        }
        MediaType mediaType = MediaType.Companion.parse("multipart/form-data");
        RequestBody requestBody = RequestBody.Companion.create(file, mediaType);
        FileRequestBody fileRequestBody = new FileRequestBody(requestBody, file, fileLocationUrl);
        // The whole file is sent as a single form part named "file" under its original file name.
        MultipartBody.Part uplodaFile = MultipartBody.Part.createFormData("file", file.getName(), fileRequestBody);
        request(this.createService(UploadService.class).upload(url, uplodaFile), new IRequestResultListener<UploadResultEntity>() {
            @Override
            public void onSuccess(UploadResultEntity result) {
                // A reply without a path ends the upload as failed.
                if (result == null || TextUtils.isEmpty(result.path)) {
                    fail(state, terminal, iUploadBack, "FALLBACK_EMPTY_RESPONSE", file.length());
                    return;
                }
                state.transition(MediaUploadState.Stage.COMPLETED_VERIFIED);
                record(state, MediaTrace.Stage.COMPLETED_VERIFIED, "SERVER_FALLBACK", file.length());
                succeed(state, terminal, iUploadBack, result.path);
            }

            @Override
            public void onFail(int code, String msg) {
                fail(state, terminal, iUploadBack, "FALLBACK_HTTP_" + code, file.length());
            }
        });
    }

    private void chunkUploadToServer(
            String url,
            File file,
            MediaUploadState state,
            AtomicBoolean terminal,
            IUploadBackWithProgress iUploadBack
    ) {
        // The blocking chunk calls run on a new coordinator thread. It starts four workers, waits
        // for them, then requests the merge; every outcome ends in succeed or fail.
        new Thread(() -> {
            try {
                long fileSize = file.length();
                // This is ceiling division: 12,000,000 bytes gives (12,000,000 + 2,097,151) /
                // 2,097,152 = 6 chunks.
                int totalChunks = (int) ((fileSize + CHUNK_SIZE - 1) / CHUNK_SIZE);
                // A random 32-hex-character id ties all chunk requests and the merge together. It
                // is separate from the caller's uploadId.
                String uploadId = UUID.randomUUID().toString().replaceAll("-", "");
                String chunkUrl = url.replace("/file/upload?", "/file/upload/chunk?");
                // The merge request repeats upload_id and total so the server can assemble the
                // chunks it received.
                String mergeUrl = url.replace("/file/upload?", "/file/upload/merge?") + "&upload_id=" + uploadId + "&total=" + totalChunks;
                UploadService service = this.createService(UploadService.class);
                int workerCount = 4;
                AtomicBoolean failed = new AtomicBoolean(false);
                AtomicInteger uploadedChunks = new AtomicInteger(0);
                Thread[] workers = new Thread[workerCount];
                for (int i = 0; i < workerCount; i++) {
                    // With 6 chunks, worker 0 sends chunks 0 and 4 and worker 1 sends 1 and 5;
                    // workers 2 and 3 send one chunk each.
                    final int start = i;
                    // Each worker takes every workerCount-th chunk starting at its own index
                    workers[i] = new Thread(() -> {
                        // Because of the failed flag, the other workers stop at their next chunk
                        // boundary once any worker gives up; requests already in flight still
                        // finish.
                        for (int index = start; index < totalChunks && !failed.get(); index += workerCount) {
                            if (failed.get()) {
                                return;
                            }
                            String requestUrl = chunkUrl + "&upload_id=" + uploadId + "&index=" + index + "&total=" + totalChunks;
                            long offset = (long) index * CHUNK_SIZE;
                            // For 12,000,000 bytes, index 5 starts at 10,485,760 and reads
                            // 1,514,240 bytes. The int cast holds because readSize never exceeds
                            // CHUNK_SIZE.
                            int readSize = (int) Math.min(CHUNK_SIZE, fileSize - offset);
                            byte[] chunk = new byte[readSize];
                            boolean success = false;
                            // Each chunk opens its own RandomAccessFile, so the workers never
                            // share a file pointer.
                            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
                                randomAccessFile.seek(offset);
                                randomAccessFile.readFully(chunk);
                            } catch (Exception e) {
                                Log.e(TAG, "chunk read failed trace=" + shortTrace(state.traceId()) + " index=" + index);
                                failed.set(true);
                                return;
                            }
                            // Up to three attempts are made with no delay between them.
                            // blockingFirst throws on an error response, which moves on to the
                            // next attempt.
                            for (int retry = 0; retry < 3 && !success; retry++) {
                                try {
                                    RequestBody body = RequestBody.Companion.create(chunk, MediaType.Companion.parse("application/octet-stream"));
                                    MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
                                    service.uploadChunk(requestUrl, part).blockingFirst();
                                    success = true;
                                } catch (Exception e) {
                                    Log.e(TAG, "chunk upload retry trace=" + shortTrace(state.traceId()) + " index=" + index + " retry=" + retry);
                                }
                            }
                            if (!success) {
                                failed.set(true);
                                return;
                            }
                            int finished = uploadedChunks.incrementAndGet();
                            if (iUploadBack != null) {
                                // Progress counts finished chunks, not bytes sent. For 12,000,000
                                // bytes, three finished chunks give min(12,000,000, 6,291,456) ×
                                // 100 / 12,000,000 = 52. Chunks can finish out of order, so the
                                // cap at fileSize matters.
                                mainHandler.post(() -> iUploadBack.onProgressUpdate(Math.min(100, (int) ((Math.min(fileSize, (long) finished * CHUNK_SIZE) * 100) / fileSize))));
                            }
                        }
                    }, "wk-chunk-upload-" + i);
                    workers[i].start();
                }
                for (Thread worker : workers) {
                    // An interruption here is caught by the outer catch and reported as
                    // CHUNK_UPLOAD_ERROR.
                    worker.join();
                }
                if (failed.get()) {
                    fail(state, terminal, iUploadBack, "CHUNK_UPLOAD_FAILED", file.length());
                    return;
                }
                // The merge runs only after every chunk has succeeded, on the coordinator thread;
                // if it throws, the outer catch reports the failure.
                UploadResultEntity mergeResult = service.mergeChunk(mergeUrl).blockingFirst();
                if (mergeResult == null || TextUtils.isEmpty(mergeResult.path)) {
                    fail(state, terminal, iUploadBack, "CHUNK_MERGE_EMPTY_RESPONSE", file.length());
                    return;
                }
                state.transition(MediaUploadState.Stage.COMPLETED_VERIFIED);
                record(state, MediaTrace.Stage.COMPLETED_VERIFIED, "SERVER_CHUNK", file.length());
                succeed(state, terminal, iUploadBack, mergeResult.path);
            } catch (Exception e) {
                fail(state, terminal, iUploadBack, "CHUNK_UPLOAD_ERROR", file.length());
            }
        }).start();
    }

    private void succeed(MediaUploadState state, AtomicBoolean terminal, IUploadBackWithProgress callback, String path) {
        // If canSendMessage is false, this returns before setting terminal, so a later fail call
        // can still report the upload.
        if (!state.canSendMessage() || !terminal.compareAndSet(false, true)) {
            return;
        }
        if (callback != null) {
            mainHandler.post(() -> callback.onSuccess(path));
        }
    }

    private void fail(
            MediaUploadState state,
            AtomicBoolean terminal,
            IUploadBackWithProgress callback,
            String reason,
            long fileSizeBytes
    ) {
        // Whichever of succeed or fail sets terminal first wins; later calls for the same upload
        // do nothing.
        if (!terminal.compareAndSet(false, true)) {
            return;
        }
        try {
            state.transition(MediaUploadState.Stage.FAILED);
        } catch (IllegalStateException ignored) {
            // A rejected transition is ignored; the failure is still recorded below.
        }
        record(state, MediaTrace.Stage.FAILED, reason, fileSizeBytes);
        Log.e(TAG, "media upload failed trace=" + shortTrace(state.traceId()) + " reason=" + reason);
        if (callback != null) {
            // onDiagnostic runs on the current thread, which may be a worker; onError is delivered
            // on the main thread.
            callback.onDiagnostic(state.traceId(), "failed", reason);
        }
        notifyUploadError(callback);
    }

    private void record(
            MediaUploadState state,
            MediaTrace.Stage stage,
            String failureCode,
            long fileSizeBytes
    ) {
        // Each event is appended to the trace that shares this upload's id, so all stages of one
        // upload form a single trace.
        MediaTrace trace = MediaTrace.resume(state.traceId());
        MediaTraceStore.get(WKBaseApplication.getInstance().getContext())
                .appendQuietly(trace.event(stage, failureCode, "", "", fileSizeBytes));
    }

    private String shortTrace(String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            return "unknown";
        }
        // Logs carry only the first eight characters, so "1234abcd-ef56-..." is logged as
        // "1234abcd".
        return traceId.substring(0, Math.min(8, traceId.length()));
    }

    private void notifyUploadError(IUploadBackWithProgress iUploadBackWithProgress) {
        if (iUploadBackWithProgress == null) {
            return;
        }
        Runnable callback = iUploadBackWithProgress::onError;
        // On the main thread, onError runs synchronously before fail returns; otherwise it is
        // posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.run();
        } else {
            mainHandler.post(callback);
        }
    }

    /**
     * The uploader delivers onProgressUpdate, onSuccess and onError on the main thread.
     * onDiagnostic does nothing by default and is called only from fail, with stage "failed".
     */
    public interface IUploadBackWithProgress {
        void onProgressUpdate(int progress);

        void onSuccess(String path);

        void onError();

        default void onDiagnostic(String traceId, String stage, String failureCode) {}
    }
}
