package com.chat.base.endpoint.entity;

import android.app.Activity;
import android.view.View;

/**
 * Asks the video module (endpoint "play_video") to play a video, opened from the given view.
 */
public class PlayVideoMenu {
    public final Activity activity;
    public final View view;
    public final String title;
    public final String url;
    public final String coverImg;
    /** Social (feed or moment) media, subject to its retention limit mediaExpiresAt (epoch seconds, 0 for none). */
    public boolean socialMedia;
    public long mediaExpiresAt;
    /** The MediaPreviewFiles lease of a local preview file handed to the player. */
    public String previewLeaseId;
    /** The message (or collection entry) the video belongs to, for forwarding it. */
    public String messageId;

    public PlayVideoMenu(Activity activity, View view, String title, String url, String coverImg) {
        this.activity = activity;
        this.view = view;
        this.title = title;
        this.url = url;
        this.coverImg = coverImg;
    }
}
