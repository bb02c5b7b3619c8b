/*
 * FrameLayout that holds a sticker image: setData creates a new RLottieImageView, centre-crops it,
 * adds it as an imageSize by imageSize child and has StickerManager bind the url and type to it.
 * playAnimation and getImageView act on the view from the latest setData call, so setData must run
 * before either of them.
 */
package com.chat.uikit.chat.sticker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chat.uikit.chat.sticker.StickerManager;

import org.telegram.ui.Components.RLottieImageView;

public class StickerView extends FrameLayout {

    private int mWidth;
    private int mHeight;
    private Context context;
    RLottieImageView rLottieImageView;

    public StickerView(Context context) {
        super(context);
        initView(context);
    }


    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
    }

    public void playAnimation() {
        rLottieImageView.playAnimation();
    }

    public RLottieImageView getImageView() {
        return rLottieImageView;
    }

    public void setData(String url, String type, int imageSize) {
        RLottieImageView view = new RLottieImageView(context);
        rLottieImageView = view;
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(view, imageSize, imageSize);
        StickerManager.getInstance().bindLottie(getContext(), view, url, type, imageSize);
    }
}
