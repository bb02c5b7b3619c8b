/*
 * Serves images to the image viewer popup and checks message media access before each one. The
 * viewer position selects a message from the constructor's list; a missing or denied message
 * closes the viewer. URLs that CustomerMediaUrl does not recognize as chat files, on messages not
 * tied to one fixed user id, go to the default SmartGlideImageLoader path. The rest get a
 * PhotoView and a retry label in a FrameLayout, passed to CustomerImageLoader.bind with the
 * message key.
 */
package com.chat.base.customer;

import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chat.base.R;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.photoview.PhotoView;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;

import java.util.List;

public final class CustomerPreviewLoader extends SmartGlideImageLoader {

    /**
     * Indexed by viewer position, so entry i is taken as the message behind image i.
     */
    private final List<WKMsg> messages;

    public CustomerPreviewLoader(List<WKMsg> messages) {
        this.messages = messages;
    }

    @Override
    public View loadImage(
            int position,
            Object url,
            ImageViewerPopupView popup,
            PhotoView target,
            ProgressBar progress
    ) {
        // A position outside the list gives null, which is handled the same way as denied access.
        WKMsg message = position >= 0 && position < messages.size() ? messages.get(position) : null;
        if (message == null
                || !WKIM.getInstance().getMsgManager().canAccessMessageMedia(message)) {
            progress.setVisibility(View.GONE);
            // No access to this message's media: close the viewer without loading anything.
            popup.post(popup::dismiss);
            // An empty FrameLayout is returned because the viewer still expects a View for this
            // page.
            return new FrameLayout(popup.getContext());
        }
        String source = url instanceof String ? (String) url : "";
        // fileId is non-empty only for URLs that pass CustomerMediaUrl's owned-file check; the
        // host string is used only to test emptiness.
        String mediaHost = CustomerMediaUrl.fileId(source).isEmpty() ? "" : CustomerMediaUrl.HOST;
        boolean service = message != null
                && ("u_10002".equals(message.channelID) || "u_10002".equals(message.fromUID));
        // Only URLs that are neither recognized chat files nor on messages tied to the fixed id
        // keep the default Glide loading.
        if (mediaHost.isEmpty() && !service) {
            return super.loadImage(position, url, popup, target, progress);
        }

        PhotoView image = new PhotoView(popup.getContext());
        image.setOnClickListener(v -> popup.dismiss());
        image.setOnLongClickListener(v -> {
            if (popup.longPressListener != null) {
                popup.longPressListener.onLongPressed(popup, position);
            }
            return true;
        });
        if (target != null) {
            // Copies the new image's zoom and pan matrix onto the viewer's target PhotoView on
            // every change, so both stay in step.
            image.setOnMatrixChangeListener(rect -> {
                Matrix matrix = new Matrix();
                image.getSuppMatrix(matrix);
                target.setSuppMatrix(matrix);
            });
        }

        FrameLayout content = new FrameLayout(popup.getContext());
        content.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        TextView retry = new TextView(popup.getContext());
        retry.setText(R.string.customer_image_retry);
        retry.setTextColor(Color.WHITE);
        retry.setBackgroundColor(0xCC222222);
        // 12 dp converted to pixels; at density 2.0 this is 24 px.
        int padding = (int) (12 * popup.getResources().getDisplayMetrics().density);
        retry.setPadding(padding, padding, padding, padding);
        // Gravity 17 is Gravity.CENTER, so the retry label sits in the middle above the image.
        content.addView(retry, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                17
        ));
        // The default progress bar is hidden because this path does not drive it.
        progress.setVisibility(View.GONE);
        String imageMessageKey = message == null ? "" : message.messageID;
        // A message with no server messageID falls back to clientMsgNO as its key.
        if ((imageMessageKey == null || imageMessageKey.isEmpty()) && message != null) {
            imageMessageKey = message.clientMsgNO;
        }
        CustomerImageLoader.bind(
                source,
                imageMessageKey,
                image,
                retry,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                "preview"
        );
        return content;
    }
}
