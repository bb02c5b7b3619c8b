package com.chat.base.glide;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.chat.base.R;
import com.chat.base.config.WKApiConfig;
import com.chat.base.utils.AndroidUtilities;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;

import java.io.File;
import java.util.List;

/**
 * Loads images and avatars into image views with Glide. Loads for a finished or destroyed activity
 * are skipped.
 */
public class GlideUtils {
    private GlideUtils() {
    }

    private static class GlideUtilsBinder {
        static final GlideUtils instance = new GlideUtils();
    }

    public static GlideUtils getInstance() {
        return GlideUtilsBinder.instance;
    }

    /** Shows the image at url (a web URL or a local path) as the view scales it. */
    public void showImg(Context context, String url, ImageView imageView) {
        RequestManager manager = with(context);
        // A null view or a gone activity is skipped without a word; no callback reports it.
        if (manager == null || imageView == null) return;
        manager.load(url).into(imageView);
    }

    /** Shows the image at url, cropped to the view and with corners rounded by radius dp. */
    public void showImg(Context context, String url, ImageView imageView, int radius) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) return;
        manager.load(url)
                .apply(roundedCrop(context, radius))
                .into(imageView);
    }

    /** Shows a local image file. */
    public void showImg(Context context, File file, ImageView imageView) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) return;
        manager.load(file).into(imageView);
    }

    /**
     * Shows the image at url cropped to width x height pixels, with corners rounded by radius dp.
     */
    public void showImgCrop(Context context, String url, ImageView imageView, int width, int height, int radius) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) return;
        manager.load(url)
                .apply(roundedCrop(context, radius).override(width, height))
                .into(imageView);
    }

    /** Decodes the image at url (a web URL or a local path) as a bitmap and shows it. */
    public void showImgAsBitmap(Context context, String url, ImageView imageView) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) return;
        // asBitmap drops animation, so an animated image shows only its first frame.
        manager.asBitmap().load(url).into(imageView);
    }

    /**
     * Shows the image at url blurred: scaled down by sampling, then blurred with radius pixels of
     * the scaled image.
     */
    public void showBlurImg(Context context, String url, ImageView imageView, int radius, int sampling) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) return;
        manager.load(url)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(radius, sampling)))
                .into(imageView);
    }

    /**
     * Shows a round avatar from url; an empty url shows the default avatar. A non-empty cacheKey
     * keys the cached image, so a new key loads the avatar again.
     */
    public void showAvatarImg(Context context, String url, String cacheKey, ImageView imageView) {
        RequestManager manager = with(context);
        if (manager == null || imageView == null) return;
        // The same placeholder shows while loading and after a failure.
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.avatar_placeholder)
                .error(R.drawable.avatar_placeholder);
        if (TextUtils.isEmpty(url)) {
            // The placeholder is loaded as the image itself, so it is round-cropped too and
            // replaces any load still pending for the view.
            manager.load(R.drawable.avatar_placeholder).apply(options).into(imageView);
            return;
        }
        // Without a key Glide keys by URL alone, so a changed avatar at the same URL can keep
        // showing the cached one.
        if (!TextUtils.isEmpty(cacheKey)) options = options.signature(new ObjectKey(cacheKey));
        manager.load(url).apply(options).into(imageView);
    }

    /**
     * Shows the round avatar of a channel (channelType 2 is a group, any other a user).
     * avatarCacheKey, "type:id:revision", adds its revision to the URL and keys the cached image;
     * an empty key of a user means the default avatar.
     */
    public void showAvatarImg(Context context, String channelID, byte channelType, String avatarCacheKey, ImageView imageView) {
        if (TextUtils.isEmpty(channelID)) {
            showAvatarImg(context, "", "", imageView);
            return;
        }
        // A null key means unknown and still loads the URL. Only a user's empty key means no
        // avatar; groups always load their URL.
        if (channelType == WKChannelType.PERSONAL && avatarCacheKey != null && avatarCacheKey.isEmpty()) {
            showAvatarImg(context, "", "", imageView);
            return;
        }
        String url = channelType == WKChannelType.GROUP
                ? WKApiConfig.getGroupUrl(channelID) : WKApiConfig.getAvatarUrl(channelID);
        if (!TextUtils.isEmpty(avatarCacheKey)) {
            // The text after the last ':'; e.g. "1:u_1:7" gives 7, and a key without ':' is taken
            // whole.
            String revision = avatarCacheKey.substring(avatarCacheKey.lastIndexOf(':') + 1);
            url = AvatarUrlVersion.withVersion(url, revision);
        }
        // The whole key, not only the revision, keys the cache, so two channels with the same
        // revision stay apart.
        showAvatarImg(context, url, avatarCacheKey, imageView);
    }

    /**
     * True when the user's channel is known to have no avatar of its own: its avatar cache key is
     * empty (not merely unknown).
     */
    public boolean shouldUseDefaultPersonalAvatar(String uid) {
        // No uid means unknown, not the default avatar.
        if (TextUtils.isEmpty(uid)) return false;
        WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(uid, WKChannelType.PERSONAL);
        // A null channel or a null key means unknown, so the caller keeps loading the URL.
        return channel != null && channel.avatarCacheKey != null && channel.avatarCacheKey.isEmpty();
    }

    /**
     * Picks up to maxSelectNum items of mimeType with the system picker, after the media read
     * permission, and hands back their copies in the app's cache. The system picker neither crops
     * nor offers the camera: callers that want a crop send the result to WKCropImageActivity, so
     * isCrop and isShowCamera change nothing here. Without a picker on the device the choice is
     * cancelled.
     */
    public void chooseIMG(Activity activity, int maxSelectNum, boolean isCrop, ChooseMimeType mimeType,
                          boolean isShowCamera, ISelectBack iSelectBack) {
        // The picker is hosted in a fragment, so a plain Activity cannot show it and the choice is
        // cancelled.
        if (!(activity instanceof FragmentActivity) || !SystemPhotoPickerFragment.isAvailable(activity)) {
            iSelectBack.onCancel();
            return;
        }
        // The picker launches only from the permission helper's callback.
        MediaPermissionHelper.request(activity, mimeType, () -> SystemPhotoPickerFragment.launch(
                (FragmentActivity) activity, maxSelectNum, mimeType, new SystemPhotoPickerFragment.Callback() {
                    @Override
                    public void onResult(List<ChooseResult> result) {
                        iSelectBack.onBack(result);
                    }

                    @Override
                    public void onCancel() {
                        iSelectBack.onCancel();
                    }
                }));
    }

    public interface ISelectBack {
        /**
         * Gets the chosen copies. onCancel covers a dismissed picker and a device or activity that
         * cannot show one.
         */
        void onBack(List<ChooseResult> paths);

        void onCancel();
    }

    private static RequestOptions roundedCrop(Context context, int radius) {
        // radius is in dp; e.g. 8dp at density 2 is 16px.
        int radiusPx = AndroidUtilities.dp2px(context, radius);
        // RoundedCorners needs a positive radius, so 0 or less crops only. CenterCrop runs first,
        // so the corners are rounded on the cropped image.
        return radiusPx > 0
                ? new RequestOptions().transform(new CenterCrop(), new RoundedCorners(radiusPx))
                : new RequestOptions().transform(new CenterCrop());
    }

    /** The request manager for context, or null when it is missing or its activity is gone. */
    private static RequestManager with(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Glide.with throws for a destroyed activity, so such loads get null here instead.
            if (activity.isFinishing() || activity.isDestroyed()) return null;
        }
        // Other contexts pass through; an application context ties the load to the app's lifetime.
        return Glide.with(context);
    }
}
