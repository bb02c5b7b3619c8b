/*
 * Binds a video card inside a list row. The card is hidden when the media has expired or has no
 * URL, and an expired label is shown instead. Otherwise it loads the cover and the duration label,
 * and a click opens the player through the "play_video" endpoint. Expiry is checked again at click
 * time because a row can stay on screen past expiresAt.
 */
package com.chat.uikit.social;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.config.WKApiConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.PlayVideoMenu;
import com.chat.base.glide.GlideUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;

public final class SocialVideoCard {
    private SocialVideoCard() {}

    /**
     * Compares against the current time in epoch seconds; an expiresAt of 0 or less means no
     * deadline unless the status is "expired".
     */
    public static boolean expired(String status, long expiresAt) {
        return SocialMediaPolicy.expired(status, expiresAt,
                System.currentTimeMillis() / 1000L);
    }

    public static void bind(Context context, BaseViewHolder holder, String path, String url,
                     String coverUrl, long durationMs, String status, long expiresAt) {
        boolean expired = expired(status, expiresAt);
        // The expired label is hidden exactly when the media is still valid.
        holder.setGone(R.id.mediaExpiredTv, !expired);
        View layout = holder.getView(R.id.videoLayout);
        boolean visible = !expired && !TextUtils.isEmpty(url);
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Clears any listener left from an earlier bind of this recycled row before deciding
        // whether to set a new one.
        layout.setOnClickListener(null);
        if (!visible) return;
        String videoUrl = WKApiConfig.getShowUrl(url);
        // Without a cover URL, the video URL itself is passed to the image loader as the cover.
        String cover = WKApiConfig.getShowUrl(TextUtils.isEmpty(coverUrl) ? url : coverUrl);
        ImageView coverView = holder.getView(R.id.videoCoverIv);
        GlideUtils.getInstance().showImg(context, cover, coverView);
        // A duration of zero or less hides the label; for example, 61500 ms shows as 1:02.
        holder.setGone(R.id.videoDurationTv, durationMs <= 0);
        holder.setText(R.id.videoDurationTv,
                durationMs <= 0 ? "" : SocialMediaPolicy.durationLabel(durationMs));
        layout.setOnClickListener(v -> {
            // If the media expired while shown, the row switches to its expired state instead of
            // opening the player.
            if (expired(status, expiresAt)) {
                layout.setVisibility(View.GONE);
                holder.setGone(R.id.mediaExpiredTv, false);
                WKToastUtils.getInstance().showToastNormal("媒体已超过保存期限");
                return;
            }
            // PlayVideoMenu needs an Activity, so a click from any other context is ignored.
            if (!(context instanceof Activity)) return;
            PlayVideoMenu menu = new PlayVideoMenu(((Activity) context), layout,
                    path, videoUrl, cover);
            menu.socialMedia = true;
            menu.mediaExpiresAt = expiresAt;
            EndpointManager.getInstance().invoke("play_video", menu);
        });
    }
}
