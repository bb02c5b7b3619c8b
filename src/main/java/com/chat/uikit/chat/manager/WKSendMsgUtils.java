/*
 * Sends chat messages through the IM SDK and uploads their media attachments first, logging each
 * media send as trace events keyed by the content's mediaTraceId. uploadChatAttachment either
 * reuses an existing url or uploads the local file, plus an optional cover for videos. It then
 * calls completeAttachmentUpload, which records IM_SENDING and reports success to the caller's
 * listener. sendMessage records IM_SENDING itself only when no attachment is still pending, then
 * notifies the "send_message" endpoint and hands the content to the SDK. A send-ack listener,
 * registered in the singleton constructor, ends each trace as IM_ACKED or FAILED.
 */
package com.chat.uikit.chat.manager;

import android.text.TextUtils;

import com.chat.base.WKBaseApplication;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.WKSendMsgMenu;
import com.chat.base.media.MediaSendTracePlan;
import com.chat.base.media.MediaTrace;
import com.chat.base.media.MediaTraceStore;
import com.chat.base.media.VideoUploadPlan;
import com.chat.base.net.ud.WKProgressManager;
import com.chat.base.net.ud.aliyun.AliyunCloadUploader;
import com.chat.base.utils.WKToastUtils;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.entity.WKSendOptions;
import com.xinbida.wukongim.interfaces.IUploadAttacResultListener;
import com.xinbida.wukongim.msgmodel.WKMediaMessageContent;
import com.xinbida.wukongim.msgmodel.WKVideoContent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class WKSendMsgUtils {
    private WKSendMsgUtils() {
        // The constructor runs only once, through the holder class, so this ack listener is
        // registered a single time under one key. Ack status 1 records IM_ACKED; any other status
        // records FAILED with the status in the detail, for example status 2 gives "IM_ACK_2".
        WKIM.getInstance().getMsgManager().addOnSendMsgAckListener("media_trace_diagnostics", msg -> {
            // Only media messages that carry a trace id get ack events; every other message is
            // ignored here.
            if (!(msg.baseContentMsgModel instanceof WKMediaMessageContent)) return;
            WKMediaMessageContent content = (WKMediaMessageContent) msg.baseContentMsgModel;
            if (TextUtils.isEmpty(content.mediaTraceId)) return;
            if (msg.status == 1) {
                recordIm(content.mediaTraceId, MediaTrace.Stage.IM_ACKED, "");
            } else {
                recordIm(content.mediaTraceId, MediaTrace.Stage.FAILED, "IM_ACK_" + msg.status);
            }
        });
    }

    /**
     * Uses the holder idiom: the instance is built on the first call, and class initialization
     * guarantees there is just one.
     */
    public static WKSendMsgUtils getInstance() {
        return SendMsgUtilsBinder.utils;
    }

    public void sendMessage(WKMsg wkMsg) {
        if (wkMsg.baseContentMsgModel instanceof WKMediaMessageContent) {
            WKMediaMessageContent content = (WKMediaMessageContent) wkMsg.baseContentMsgModel;
            boolean isVideo = content instanceof WKVideoContent;
            // A cover path is passed only for videos; other media pass an empty cover to the
            // pending check.
            String cover = isVideo ? ((WKVideoContent) content).coverLocalPath : "";
            // Attachments record IM_SENDING themselves once their upload completes; skip it while one is pending.
            if (!TextUtils.isEmpty(content.mediaTraceId) && !MediaSendTracePlan.hasPendingAttachment(content.url, content.localPath, isVideo, cover)) {
                recordIm(content.mediaTraceId, MediaTrace.Stage.IM_SENDING, "");
            }
        }
        WKSendOptions sendOptions = new WKSendOptions();
        // robotID is copied unconditionally, while setting is copied only when present, so a null
        // setting leaves WKSendOptions' own default in place.
        sendOptions.robotID=wkMsg.robotID;
        if (wkMsg.setting != null) {
            sendOptions.setting = wkMsg.setting;
        }
        WKChannel channel = wkMsg.getChannelInfo();
        // When the message carries no channel object, one is built from its id and type so the
        // endpoint and the SDK both receive a channel.
        if (channel == null) {
            channel = new WKChannel(wkMsg.channelID, wkMsg.channelType);
        }

        // The endpoint hook runs before the SDK send, so its handlers see the channel and options
        // first.
        EndpointManager.getInstance().invokes("send_message", new WKSendMsgMenu(channel, sendOptions));
        WKIM.getInstance().getMsgManager().sendWithOptions(wkMsg.baseContentMsgModel, channel, sendOptions);
    }

    /**
     * Sends one entity every 150 ms, starting at once, on the Timer's thread. For three entities,
     * runs at 0, 150 and 300 ms send indexes 0, 1 and 2. The run that sees the last index cancels
     * the timer before sending, so no fourth run follows.
     */
    public void sendMessages(List<SendMsgEntity> entities) {
        final Timer[] timer = {new Timer()};
        final int[] index = {0};
        timer[0].schedule(new TimerTask() {
            @Override
            public void run() {
                if (index[0] == entities.size() - 1) {
                    timer[0].cancel();
                    timer[0] = null;
                }
                // Only the channel and content fields are filled in, so each message goes out with
                // the options that sendMessage builds from an otherwise bare WKMsg.
                WKMsg msg = new WKMsg();
                msg.channelID = entities.get(index[0]).wkChannel.channelID;
                msg.channelType = entities.get(index[0]).wkChannel.channelType;
                msg.type = entities.get(index[0]).messageContent.type;
                msg.baseContentMsgModel = entities.get(index[0]).messageContent;

                sendMessage(msg);
                index[0]++;
            }
        }, 0, 150);
    }

    void uploadChatAttachment(WKMsg msg, IUploadAttacResultListener uploadAttacResultListener) {
        // Types 2, 3, 4, 6 and 8 share the generic single-file path, and type 5 takes the video
        // path. No other type ever calls the listener.
        if (msg.type == 2 ||
                msg.type == 3 ||
                msg.type == 4 ||
                msg.type == 6 ||
                msg.type == 8) {
            WKMediaMessageContent mediaMessageContent = (WKMediaMessageContent) msg.baseContentMsgModel;
            // A trace id is assigned before any upload, so upload events and the later IM events
            // share one id.
            ensureTrace(mediaMessageContent);
            // A content that already has a url skips the upload and is reported as uploaded
            // straight away.
            if (!TextUtils.isEmpty(mediaMessageContent.url)) {
                completeAttachmentUpload(uploadAttacResultListener, mediaMessageContent);
            } else if (!TextUtils.isEmpty(mediaMessageContent.localPath)) {
                AliyunCloadUploader.getInstance().upload(msg.channelID, msg.channelType, mediaMessageContent.localPath, mediaMessageContent.mediaTraceId, new AliyunCloadUploader.IUploadBackWithProgress() {
                    // Starts as "UPLOAD_FAILED" and is replaced by the latest reason from
                    // onDiagnostic. The value held at onError chooses the toast text in
                    // showUploadFailure.
                    private String reason = "UPLOAD_FAILED";

                    @Override
                    public void onProgressUpdate(int i) {
                        // Progress is keyed by the message's clientSeq, which is how the UI
                        // matches it to the right bubble.
                        WKProgressManager.Companion.getInstance().seekProgress(msg.clientSeq, i);
                    }

                    @Override
                    public void onSuccess(String url) {
                        mediaMessageContent.url = url;
                        completeAttachmentUpload(uploadAttacResultListener, mediaMessageContent);
                    }

                    @Override
                    public void onError() {
                        showUploadFailure(mediaMessageContent.mediaTraceId, reason);
                        uploadAttacResultListener.onUploadResult(false, mediaMessageContent);
                    }

                    @Override
                    public void onDiagnostic(String requestId, String endpoint, String reason) {
                        this.reason = reason;
                    }
                });
            } else {
                // With neither a url nor a local path, failure is reported without any toast.
                uploadAttacResultListener.onUploadResult(false, mediaMessageContent);
            }
        } else if (msg.type == 5) {
            WKVideoContent videoContent = (WKVideoContent) msg.baseContentMsgModel;
            ensureTrace(videoContent);
            // When the video needs no upload, the flow goes straight to the cover step, which
            // reports the final result either way.
            if (!VideoUploadPlan.needsVideoUpload(videoContent.url)) {
                uploadOptionalVideoCover(msg, videoContent, uploadAttacResultListener);
                return;
            }
            AliyunCloadUploader.getInstance().upload(msg.channelID, msg.channelType, videoContent.localPath, videoContent.mediaTraceId, new AliyunCloadUploader.IUploadBackWithProgress() {
                private String reason = "VIDEO_UPLOAD_FAILED";

                @Override
                public void onProgressUpdate(int progress) {
                    WKProgressManager.Companion.getInstance().seekProgress(msg.clientSeq, progress);
                }

                @Override
                public void onSuccess(String url) {
                    videoContent.url = url;
                    // The listener is not called here; after the video succeeds, the cover step
                    // finishes the flow.
                    uploadOptionalVideoCover(msg, videoContent, uploadAttacResultListener);
                }

                @Override
                public void onError() {
                    showUploadFailure(videoContent.mediaTraceId, reason);
                    uploadAttacResultListener.onUploadResult(false, videoContent);
                }

                @Override
                public void onDiagnostic(String requestId, String endpoint, String reason) {
                    this.reason = reason;
                }
            });
        }
    }

    /**
     * The cover is optional. If it needs no upload, or its upload fails, the message still
     * completes successfully with the cover left as it was. It is uploaded under the trace id plus
     * "-cover".
     */
    private void uploadOptionalVideoCover(WKMsg msg, WKVideoContent videoContent, IUploadAttacResultListener listener) {
        if (!VideoUploadPlan.needsCoverUpload(videoContent.cover, videoContent.coverLocalPath)) {
            completeAttachmentUpload(listener, videoContent);
            return;
        }
        AliyunCloadUploader.getInstance().upload(msg.channelID, msg.channelType, videoContent.coverLocalPath, videoContent.mediaTraceId + "-cover", new AliyunCloadUploader.IUploadBackWithProgress() {
            @Override
            public void onProgressUpdate(int progress) {
            }

            @Override
            public void onSuccess(String url) {
                videoContent.cover = url;
                completeAttachmentUpload(listener, videoContent);
            }

            @Override
            public void onError() {
                completeAttachmentUpload(listener, videoContent);
            }
        });
    }

    /**
     * Uploaded attachments record IM_SENDING here, which is why sendMessage skips it while an
     * upload is still pending.
     */
    private void completeAttachmentUpload(IUploadAttacResultListener listener, WKMediaMessageContent content) {
        recordIm(content.mediaTraceId, MediaTrace.Stage.IM_SENDING, "");
        listener.onUploadResult(true, content);
    }

    private void ensureTrace(WKMediaMessageContent content) {
        if (TextUtils.isEmpty(content.mediaTraceId)) content.mediaTraceId = UUID.randomUUID().toString();
    }

    private void recordIm(String traceId, MediaTrace.Stage stage, String detail) {
        MediaTraceStore.get(WKBaseApplication.getInstance().getContext()).appendQuietly(MediaTrace.resume(traceId).event(stage, detail));
    }

    private void showUploadFailure(String traceId, String reason) {
        // Shows the first eight characters of the trace id, so a 36-character UUID is cut to its
        // first eight. Shorter ids are shown whole, and an empty id shows "unknown".
        String id = TextUtils.isEmpty(traceId) ? "unknown" : traceId.substring(0, Math.min(8, traceId.length()));
        // Reasons starting with "VERIFY_" get the text saying the server did not confirm the file.
        // Every other reason, including null, gets the text asking the user to check the network.
        String message = reason != null && reason.startsWith("VERIFY_") ? "服务器未确认文件，请重试" : "上传失败，请检查网络后重试";
        WKToastUtils.getInstance().showToastNormal(message + "（编号 " + id + "）");
    }

    private static class SendMsgUtilsBinder {
        private static final WKSendMsgUtils utils = new WKSendMsgUtils();
    }
}
