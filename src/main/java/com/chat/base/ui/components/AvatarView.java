package com.chat.base.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.chat.base.config.WKApiConfig;
import com.chat.base.utils.AndroidUtilities;
import com.xinbida.wukongim.entity.WKChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A round avatar of a user or a group, loaded from the API server.
 */
public class AvatarView extends FrameLayout {
    /** Bumped by clearCache, so the next load of that avatar does not come from Glide's cache. */
    private static final Map<String, Integer> versions = new ConcurrentHashMap<>();
    public final ImageView imageView;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the avatar a square of size dp. */
    public void setSize(float size) {
        // Keeps an existing params object, such as a parent's subclass, and changes only its size.
        int px = AndroidUtilities.dp(size);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) params = new ViewGroup.LayoutParams(px, px);
        params.width = px;
        params.height = px;
        setLayoutParams(params);
    }

    /** Makes the avatar a square of size dp; radius (dp) is its corner, already round as the avatar is circle-cropped. */
    public void setSize(int size, int radius) {
        setSize((float) size);
    }

    public void showAvatar(WKChannel channel) {
        showAvatar(channel.channelID, channel.channelType);
    }

    /** channelType 2 is a group; any other is a user. */
    public void showAvatar(String channelId, byte channelType) {
        String url = channelType == 2 ? WKApiConfig.getGroupUrl(channelId) : WKApiConfig.getAvatarUrl(channelId);
        // The URL never changes, so the signature, the number of clearCache calls for "type:id" (0
        // at first), is what makes Glide miss its cache after a change.
        Glide.with(this).load(url).apply(RequestOptions.circleCropTransform())
                .signature(new ObjectKey(versions.getOrDefault(channelType + ":" + channelId, 0))).into(imageView);
    }

    /** The avatar changed: later loads of it fetch it again. */
    public static void clearCache(String channelId, byte channelType) {
        // Key as in showAvatar, e.g. "2:g1". merge starts at 1 and adds 1 per call, so concurrent
        // calls each count.
        versions.merge(channelType + ":" + channelId, 1, Integer::sum);
    }
}
