package com.chat.base.media;

import android.text.TextUtils;

/**
 * Whether a media message still has an attachment to upload before it is sent.
 */
public final class MediaSendTracePlan {
    private MediaSendTracePlan() {
    }

    /**
     * A cover path counts only for a video; once url is set, nothing is pending, whatever the
     * local paths hold.
     */
    public static boolean hasPendingAttachment(String url, String localPath, boolean isVideo, String coverLocalPath) {
        // Without a url the upload is still to come: of the file, or of a video's local cover.
        return TextUtils.isEmpty(url)
                && (!TextUtils.isEmpty(localPath) || (isVideo && !TextUtils.isEmpty(coverLocalPath)));
    }
}
