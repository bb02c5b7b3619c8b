/*
 * One shared instance wires two EndpointManager methods in init, and each method casts its
 * argument to the menu type it expects. The compressor is built once per init call and serves
 * every later "videoCompress" call.
 */
package com.chat.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.ActivityOptionsCompat;

import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.PlayVideoMenu;
import com.chat.base.endpoint.entity.VideoCompressMenu;

/**
 * The video module: registers "play_video" (opens PlayVideoActivity with the menu's extras) and
 * "videoCompress" (queues the album video on the compressor and accepts it).
 */
public class WKVideoApplication {
    private static final WKVideoApplication INSTANCE = new WKVideoApplication();

    private WKVideoApplication() {
    }

    public static WKVideoApplication getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        AlbumVideoCompressor compressor = new AlbumVideoCompressor(context);
        EndpointManager.getInstance().setMethod("videoCompress", object -> {
            compressor.enqueue((VideoCompressMenu) object);
            // Returns true as soon as enqueue returns, without waiting on the compression itself.
            return true;
        });
        EndpointManager.getInstance().setMethod("play_video", object -> {
            PlayVideoMenu menu = (PlayVideoMenu) object;
            Activity activity = menu.activity;
            Intent intent = new Intent(activity, PlayVideoActivity.class)
                    .putExtra("url", menu.url)
                    .putExtra("coverImg", menu.coverImg)
                    .putExtra("messageId", menu.messageId)
                    .putExtra("socialMedia", menu.socialMedia)
                    .putExtra("mediaExpiresAt", menu.mediaExpiresAt);
            // The lease extra is only put when it is set, so the player sees it as absent rather
            // than null.
            if (menu.previewLeaseId != null) intent.putExtra("mediaPreviewLeaseId", menu.previewLeaseId);
            // The cover view turns into the player (its transition name is "coverIv").
            activity.startActivity(intent, menu.view == null ? null
                    : ActivityOptionsCompat.makeSceneTransitionAnimation(activity, menu.view, "coverIv").toBundle());
            // Callers of "play_video" always get null back; the activity start is the only effect.
            return null;
        });
    }
}
