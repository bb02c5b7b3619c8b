package com.chat.base.media;

import android.text.TextUtils;

/**
 * Which parts of a video message still need uploading.
 */
public final class VideoUploadPlan {
    private VideoUploadPlan() {
    }

    /** The video itself, until it has a url. */
    public static boolean needsVideoUpload(String url) {
        return TextUtils.isEmpty(url);
    }

    /** The cover, when there is a local one and no url yet. */
    public static boolean needsCoverUpload(String cover, String coverLocalPath) {
        return TextUtils.isEmpty(cover) && !TextUtils.isEmpty(coverLocalPath);
    }
}
