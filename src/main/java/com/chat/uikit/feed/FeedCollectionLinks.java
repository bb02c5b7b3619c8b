/*
 * Makes https URLs in collected feed text clickable and opens them. URLs that FeedMediaPolicy
 * allows go to FeedMediaSaver.preview, whose callback yields a local file shown in the video
 * player or an image viewer. Other URLs are reduced by FeedSharePayload.safeUrl and handed to an
 * external app. An image preview holds a MediaPreviewFiles lease, released when the viewer is
 * dismissed. close cancels pending media work and dismisses any open viewer.
 */
package com.chat.uikit.feed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.PlayVideoMenu;
import com.chat.base.utils.MediaPreviewFiles;
import com.chat.base.utils.WKToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.util.SmartGlideImageLoader;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FeedCollectionLinks {
    /**
     * Matches https only, running up to whitespace, angle brackets or quotes. Plain http links
     * stay unlinked.
     */
    private static final Pattern URL = Pattern.compile("https://[^\\s<>\"']+");
    private final Activity activity;
    private final FeedMediaSaver media;
    private BasePopupView imagePreview;
    /**
     * Lease of the image currently shown, kept so close can release it. onDismiss clears it only
     * while it still names that viewer's lease.
     */
    private String imagePreviewLease;

    public FeedCollectionLinks(@NonNull Activity activity) {
        this.activity = activity;
        media = new FeedMediaSaver(activity);
    }

    public void bind(@NonNull TextView view, @NonNull String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = URL.matcher(text);
        while (matcher.find()) {
            String value = matcher.group();
            int end = matcher.end();
            // Trim trailing punctuation that is not part of the link
            while (!value.isEmpty() &&
                    "。，；!?)）".indexOf(value.charAt(value.length() - 1)) >= 0) {
                value = value.substring(0, value.length() - 1);
                end--;
            }
            if (value.isEmpty()) continue;
            String target = value;
            spannable.setSpan(new ClickableSpan() {
                @Override public void onClick(@NonNull View widget) { open(target); }
            }, matcher.start(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
        view.setTextIsSelectable(true);
        // setTextIsSelectable installs its own movement method, so LinkMovementMethod is set
        // afterwards to let the ClickableSpan taps fire.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void open(String url) {
        // Taps are ignored once the activity is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (FeedMediaPolicy.allowed(url)) {
            media.preview(url, (file, video, lease) -> {
                // Video files pass the lease on inside the play_video menu instead of claiming or
                // releasing it here. Images claim the lease first and throw if it is unavailable.
                // The viewer's dismiss then releases it and clears imagePreviewLease only if no
                // newer preview has replaced it.
                if (video) {
                    PlayVideoMenu playback = new PlayVideoMenu(activity, null, "收藏快讯", file.getAbsolutePath(), "");
                    playback.socialMedia = true;
                    playback.previewLeaseId = lease;
                    EndpointManager.getInstance().invoke("play_video", playback);
                    return;
                }
                if (MediaPreviewFiles.claim(lease) == null) throw new IllegalStateException("preview lease unavailable");
                imagePreviewLease = lease;
                imagePreview = new XPopup.Builder(activity)
                        .setPopupCallback(new SimpleCallback() {
                            @Override public void onDismiss(BasePopupView popupView) {
                                MediaPreviewFiles.release(lease);
                                if (lease.equals(imagePreviewLease)) imagePreviewLease = null;
                            }
                        })
                        .asImageViewer(new ImageView(activity), 0, Collections.singletonList(file.getAbsolutePath()), (popupView, position) -> {},
                                new SmartGlideImageLoader());
                imagePreview.show();
            });
            return;
        }
        // Non-media links go through FeedSharePayload.safeUrl. An empty result means the link
        // cannot be opened, so only a toast is shown.
        String safeUrl = FeedSharePayload.safeUrl(url);
        if (safeUrl.isEmpty()) {
            WKToastUtils.getInstance().showToastFail("链接含临时授权或不可打开，请在快讯查看原文");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(safeUrl)));
        } catch (ActivityNotFoundException e) {
            WKToastUtils.getInstance().showToastFail("没有可打开原文的应用");
        }
    }

    /**
     * Cancels pending preview work, dismisses any open image viewer and releases the last image
     * lease. It then forgets the lease, so a later close does not release it again.
     */
    public void close() {
        media.cancelQuietly();
        if (imagePreview != null) imagePreview.dismiss();
        MediaPreviewFiles.release(imagePreviewLease);
        imagePreviewLease = null;
    }
}
