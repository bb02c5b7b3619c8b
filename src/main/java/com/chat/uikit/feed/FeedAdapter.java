/*
 * Binds feed entries to list rows: publisher name and avatar with fallbacks, selectable body text
 * collapsed to six lines, an image grid, a video card and an optional link that opens a web view.
 * Whether the 全文/收起 toggle is needed is known only after the text is laid out. So each bind
 * attaches a ContentBinding to the body view; it measures on the next pre-draw and re-arms on
 * layout changes and re-attachment. Bindings are stored as a view tag and removed on rebind and
 * recycle, so a reused row never shows an older item's measurement. Expanded state lives in
 * expandedIds, keyed by item id, so it survives row reuse.
 */
package com.chat.uikit.feed;

import android.content.Intent;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.OneShotPreDrawListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.act.WKWebViewActivity;
import com.chat.base.config.WKApiConfig;
import com.chat.base.glide.GlideUtils;
import com.chat.uikit.R;
import com.chat.uikit.social.SocialVideoCard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FeedAdapter extends BaseQuickAdapter<FeedItem, BaseViewHolder> {
    /**
     * Line cap for collapsed text. ContentBinding also uses it to decide whether the text
     * overflows.
     */
    private static final int COLLAPSED_MAX_LINES = 6;

    public interface MoreListener { void onMore(FeedItem item); }

    /**
     * Ids of expanded items. Entries are removed only by tapping the toggle again, so the state
     * survives rebinding and scrolling.
     */
    private final Set<Long> expandedIds = new HashSet<>();
    private MoreListener moreListener;

    public void setMoreListener(MoreListener moreListener) {
        this.moreListener = moreListener;
    }

    public FeedAdapter() { super(R.layout.item_feed_layout); }

    @Override
    protected void convert(BaseViewHolder holder, FeedItem item) {
        // The listener is read at click time, so one set after binding still receives taps.
        holder.getView(R.id.feedMoreTv).setOnClickListener(v -> {
            if (moreListener != null) moreListener.onMore(item);
        });
        holder.setText(R.id.nameTv, TextUtils.isEmpty(item.publisher_name) ? "官方助手" : item.publisher_name);
        holder.setText(R.id.timeTv, item.created_at == null ? "" : item.created_at);

        ImageView avatarIc = holder.getView(R.id.avatarIv);
        avatarIc.setClipToOutline(true);
        if (!TextUtils.isEmpty(item.publisher_avatar)) {
            GlideUtils.getInstance().showImg(getContext(), WKApiConfig.getShowUrl(item.publisher_avatar), avatarIc);
        } else {
            avatarIc.setImageResource(R.drawable.ic_feed_official_avatar);
        }

        TextView contentTv = holder.getView(R.id.contentTv);
        // Detaches any binding left from a previous item before a new one is created, because this
        // row view may be recycled.
        clearContentBinding(contentTv);
        contentTv.setTextIsSelectable(true);

        TextView expandTv = holder.getView(R.id.expandTv);
        expandTv.setVisibility(View.GONE);
        expandTv.setOnClickListener(null);

        if (TextUtils.isEmpty(item.content)) {
            contentTv.setText(null);
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(item.content);
            // Collapsed rows stop at six lines with an end ellipsis. Expanded rows drop the cap.
            boolean expanded = expandedIds.contains(item.id);
            contentTv.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_MAX_LINES);
            contentTv.setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
            // The tag is set before the listeners are added, so run can check that it is still the
            // active binding.
            ContentBinding binding = new ContentBinding(contentTv, expandTv, expanded);
            contentTv.setTag(R.id.contentTv, binding);
            contentTv.addOnLayoutChangeListener(binding);
            contentTv.addOnAttachStateChangeListener(binding);
            binding.schedule();
            // Flips the id in expandedIds and rebinds the row through notifyItemChanged. When the
            // holder has no adapter position, nothing is refreshed.
            expandTv.setOnClickListener(v -> {
                if (expandedIds.contains(item.id)) expandedIds.remove(item.id);
                else expandedIds.add(item.id);
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) notifyItemChanged(position);
            });
        }

        RecyclerView imagesRv = holder.getView(R.id.imagesRv);
        // A live video hides the grid. With video_url set and media not expired, hasVideo is true
        // and images are never shown. Expired media or an empty imgs list also hides it. Clearing
        // the adapter drops the previous item's images, and a shown grid gets three columns over a
        // copy of imgs.
        boolean hasVideo = !SocialVideoCard.expired(item.media_status, item.media_expires_at) &&
                !TextUtils.isEmpty(item.video_url);
        if (hasVideo || item.imgs == null || item.imgs.isEmpty() ||
                SocialVideoCard.expired(item.media_status, item.media_expires_at)) {
            imagesRv.setVisibility(View.GONE);
            imagesRv.setAdapter(null);
        } else {
            imagesRv.setVisibility(View.VISIBLE);
            imagesRv.setNestedScrollingEnabled(false);
            imagesRv.setLayoutManager(new GridLayoutManager(getContext(), 3));
            FeedImageAdapter adapter = new FeedImageAdapter(item.media_status, item.media_expires_at);
            adapter.setNewInstance(new ArrayList<>(item.imgs));
            imagesRv.setAdapter(adapter);
        }

        SocialVideoCard.bind(getContext(), holder, "资讯视频", item.video_url, item.cover_url,
                item.duration_ms, item.media_status, item.media_expires_at);

        View linkView = holder.getView(R.id.linkLayout);
        // The link row shows link_title, or the raw URL when the title is empty. A tap opens
        // WKWebViewActivity with link_url unchanged.
        if (TextUtils.isEmpty(item.link_url)) {
            linkView.setVisibility(View.GONE);
        } else {
            linkView.setVisibility(View.VISIBLE);
            holder.setText(R.id.linkTv, TextUtils.isEmpty(item.link_title) ? item.link_url : item.link_title);
            linkView.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), WKWebViewActivity.class);
                intent.putExtra("url", item.link_url);
                getContext().startActivity(intent);
            });
        }
    }

    /**
     * Removes the body binding so no listener or pending measurement from this row outlives its
     * reuse.
     */
    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        TextView view = holder.itemView.findViewById(R.id.contentTv);
        if (view != null) clearContentBinding(view);
        super.onViewRecycled(holder);
    }

    /**
     * Does nothing unless the tag holds a ContentBinding. Otherwise it removes both listeners,
     * cancels a queued pre-draw callback and clears the tag, so a run that still fires returns
     * early.
     */
    private static void clearContentBinding(@NonNull TextView view) {
        Object current = view.getTag(R.id.contentTv);
        if (!(current instanceof ContentBinding)) return;
        ContentBinding old = (ContentBinding) current;
        view.removeOnLayoutChangeListener(old);
        view.removeOnAttachStateChangeListener(old);
        if (old.pending != null) old.pending.removeListener();
        view.setTag(R.id.contentTv, null);
    }

    /**
     * Measures one bound body text after layout. At most one OneShotPreDrawListener is queued at a
     * time: layout changes and re-attachment queue one if none is pending, and detachment cancels
     * it.
     */
    private static final class ContentBinding
            implements View.OnLayoutChangeListener, View.OnAttachStateChangeListener, Runnable {
        private final TextView content;
        private final TextView expand;
        private final boolean expanded;
        private OneShotPreDrawListener pending;

        ContentBinding(@NonNull TextView content, @NonNull TextView expand, boolean expanded) {
            this.content = content;
            this.expand = expand;
            this.expanded = expanded;
        }

        void schedule() {
            if (pending == null) pending = OneShotPreDrawListener.add(content, this);
        }

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            schedule();
        }

        @Override
        public void onViewAttachedToWindow(View view) { schedule(); }

        @Override
        public void onViewDetachedFromWindow(View view) {
            if (pending != null) pending.removeListener();
            pending = null;
        }

        /**
         * Returns at once if the view's tag now holds another binding. Text counts as truncated
         * when it lays out to more than six lines, or when the last visible line (at most the
         * sixth) has ellipsized characters. For example, a 10-line layout is truncated, and so is
         * a 6-line layout whose sixth line is cut. The lines > 0 check keeps the index from
         * becoming -1. A missing layout counts as zero lines, so the toggle stays hidden unless
         * the item is expanded.
         */
        @Override
        public void run() {
            pending = null;
            if (content.getTag(R.id.contentTv) != this) return;
            Layout layout = content.getLayout();
            int lines = layout == null ? 0 : layout.getLineCount();
            boolean truncated = lines > COLLAPSED_MAX_LINES ||
                    lines > 0 && layout.getEllipsisCount(Math.min(lines, COLLAPSED_MAX_LINES) - 1) > 0;
            expand.setVisibility(expanded || truncated ? View.VISIBLE : View.GONE);
            String label = expanded ? "收起" : "全文";
            // The label is set only when it differs. A needless setText would request another
            // layout and reschedule this measurement.
            if (!TextUtils.equals(expand.getText(), label)) expand.setText(label);
        }
    }
}
