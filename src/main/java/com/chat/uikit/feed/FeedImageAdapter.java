/*
 * Shows a grid of feed image URLs as thumbnails and opens a swipeable full-screen viewer when one
 * is tapped. Each raw URL is resolved through WKApiConfig.getShowUrl both for the Glide thumbnail
 * and for the viewer list, so both use the same addresses. The status and expiry timestamp given
 * at construction gate the viewer: when SocialVideoCard.expired reports them expired, a tap only
 * shows a toast.
 */
package com.chat.uikit.feed;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.config.WKApiConfig;
import com.chat.base.glide.GlideUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.social.SocialVideoCard;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.util.SmartGlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FeedImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private final String mediaStatus;
    private final long mediaExpiresAt;

    public FeedImageAdapter() {
        this(null, 0);
    }

    public FeedImageAdapter(String status, long expiresAt) {
        super(R.layout.item_feed_image_layout);
        mediaStatus = status;
        mediaExpiresAt = expiresAt;
        // Registered once per adapter; the adapter position doubles as the viewer's start index
        // because the viewer list is built in data order.
        setOnItemClickListener((adapter, view, position) -> previewImages(view, position));
    }

    @Override
    protected void convert(BaseViewHolder holder, String url) {
        ImageView imageView = holder.getView(R.id.imageIv);
        GlideUtils.getInstance().showImg(getContext(), WKApiConfig.getShowUrl(url), imageView);
    }

    private void previewImages(View view, int clickedPosition) {
        if (SocialVideoCard.expired(mediaStatus, mediaExpiresAt)) {
            WKToastUtils.getInstance().showToastNormal("媒体已超过保存期限");
            return;
        }
        List<String> images = new ArrayList<>();
        for (String raw : getData()) images.add(WKApiConfig.getShowUrl(raw));
        // An empty data list opens nothing.
        if (images.isEmpty()) return;
        // The click target may be the ImageView itself or the item container, so the ImageView is
        // looked up by id in the second case and used as the viewer's source view.
        ImageView sourceView = view instanceof ImageView ? (ImageView) view : view.findViewById(R.id.imageIv);
        // The page-change callback is a no-op, so swiping in the viewer does not update the source
        // view.
        new XPopup.Builder(getContext())
                .asImageViewer(sourceView, clickedPosition, images, (popup, position) -> {}, new SmartGlideImageLoader())
                .show();
    }
}
