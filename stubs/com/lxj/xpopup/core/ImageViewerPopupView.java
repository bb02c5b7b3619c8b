// Stand-in for XPopup (com.lxj.xpopup), not served: a full-screen image viewer paging through images.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Black full-screen popup with a ViewPager ({@link #getPager()}) of the given images, opened at the
 * given position, and a "n/total" indicator ({@link #getIndicator()}) when there is more than one.
 * Each page is a FrameLayout with a centred ProgressBar, under which the image loader's view is
 * placed; the loader gets the page's progress bar and hides it when the image is there.
 */
public class ImageViewerPopupView extends BasePopupView {

    /** Told when an image is long-pressed; the loaders call it. */
    @Nullable
    public OnImageViewerLongPressListener longPressListener;

    protected final List<Object> urls = new ArrayList<>();
    protected int position;
    @Nullable
    protected ImageView srcView;
    @Nullable
    protected XPopupImageLoader imageLoader;
    @Nullable
    protected OnSrcViewUpdateListener srcViewUpdateListener;
    protected ViewPager pager;
    protected TextView indicator;
    protected PhotoView snapshotView;

    public ImageViewerPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getShadowColor() {
        return Color.BLACK;
    }

    /** The images (URLs, paths, files, URIs: whatever the loader takes). */
    public ImageViewerPopupView setImageUrls(@Nullable List<?> urls) {
        this.urls.clear();
        if (urls != null) this.urls.addAll(urls);
        return this;
    }

    /** The thumbnail the viewer was opened from and the position to open at. */
    public ImageViewerPopupView setSrcView(@Nullable ImageView srcView, int position) {
        this.srcView = srcView;
        this.position = position;
        return this;
    }

    public ImageViewerPopupView setXPopupImageLoader(@Nullable XPopupImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public ImageViewerPopupView setSrcViewUpdateListener(@Nullable OnSrcViewUpdateListener listener) {
        this.srcViewUpdateListener = listener;
        return this;
    }

    public ImageViewerPopupView setLongPressListener(@Nullable OnImageViewerLongPressListener listener) {
        this.longPressListener = listener;
        return this;
    }

    /** The images given to the viewer. */
    public List<Object> getImageUrls() {
        return urls;
    }

    /** The position of the image shown now. */
    public int getCurrentPosition() {
        return position;
    }

    /** The pager, null before the first show. */
    public ViewPager getPager() {
        return pager;
    }

    /** The "n/total" text, null before the first show. */
    public TextView getIndicator() {
        return indicator;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        Context context = getContext();
        if (urls.isEmpty()) position = 0;
        else position = Math.max(0, Math.min(position, urls.size() - 1));

        // A hidden copy of the source thumbnail; loaders may keep its zoom in step with the viewer.
        snapshotView = new PhotoView(context);
        if (srcView != null && srcView.getDrawable() != null) {
            snapshotView.setImageDrawable(srcView.getDrawable().getConstantState() != null
                    ? srcView.getDrawable().getConstantState().newDrawable() : srcView.getDrawable());
        }
        // The snapshot only stays hidden here; XPopup's viewer animates it from the source
        // thumbnail's place to full screen on open and back on close.
        snapshotView.setVisibility(View.GONE);
        addView(snapshotView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new ImagePagerAdapter());
        pager.setCurrentItem(position, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int selected) {
                position = selected;
                updateIndicator();
                if (srcViewUpdateListener != null) {
                    srcViewUpdateListener.onSrcViewUpdate(ImageViewerPopupView.this, selected);
                }
            }
        });
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        int margin = (int) (24 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = margin;
        addView(indicator, params);
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicator == null) return;
        indicator.setVisibility(urls.size() > 1 ? View.VISIBLE : View.GONE);
        indicator.setText((position + 1) + "/" + urls.size());
    }

    private final class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int index) {
            Context context = container.getContext();
            FrameLayout page = new FrameLayout(context);
            ProgressBar progress = new ProgressBar(context);
            page.addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            View content = imageLoader != null
                    ? imageLoader.loadImage(index, urls.get(index), ImageViewerPopupView.this,
                    snapshotView, progress)
                    : null;
            if (content != null) {
                page.addView(content, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                progress.setVisibility(View.GONE);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
