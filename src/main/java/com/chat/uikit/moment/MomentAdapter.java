/*
 * Binds each moment to one feed row: author name and avatar, text and location, either an image
 * grid or a video card, the list of likes, and comments rendered as tappable lines. Every tap is
 * forwarded to the ActionListener given at construction, and the row's current item is passed
 * along. Views are recycled, so each bind resets visibility, adapters, spans and click handlers
 * from scratch. A value left unset could otherwise carry over from the previous row.
 */
package com.chat.uikit.moment;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.config.WKApiConfig;
import com.chat.base.glide.GlideUtils;
import com.chat.uikit.R;
import com.chat.uikit.feed.FeedImageAdapter;
import com.chat.uikit.social.SocialMediaPolicy;
import com.chat.uikit.social.SocialVideoCard;

import java.util.ArrayList;
import java.util.List;

public class MomentAdapter extends BaseQuickAdapter<MomentItem, BaseViewHolder> {
    public interface ActionListener {
        void onOpen(MomentItem item);
        void onLike(MomentItem item);
        void onComment(MomentItem item);
        void onReply(MomentItem item, MomentItem.Comment comment);
        void onMore(View anchor, MomentItem item);
        void onDelete(MomentItem item);
    }

    /**
     * Called directly by every click handler and comment span with no null check, so it must not
     * be null.
     */
    private final ActionListener listener;

    public MomentAdapter(ActionListener listener) {
        super(R.layout.item_moment_layout);
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, MomentItem item) {
        // A missing author or a blank name falls back to a fixed placeholder name, so the name
        // view is never empty.
        String name = item.author != null && !TextUtils.isEmpty(item.author.name) ? item.author.name : "联结用户";
        holder.setText(R.id.nameTv, name);
        holder.setText(R.id.timeTv, safe(item.created_at));
        holder.setText(R.id.contentTv, safe(item.content));
        // safe() keeps setText away from null, and setGone hides the view whenever the content is
        // null or empty.
        holder.setGone(R.id.contentTv, TextUtils.isEmpty(item.content));
        holder.setText(R.id.locationTv, safe(item.location_name));
        holder.setGone(R.id.locationTv, TextUtils.isEmpty(item.location_name));

        ImageView avatarIv = holder.getView(R.id.avatarIv);
        // The URL is only resolved when an author avatar exists and GlideUtils does not ask for
        // the default personal avatar. Otherwise an empty URL is passed, and showAvatarImg decides
        // what to show.
        String avatar = item.author != null && !TextUtils.isEmpty(item.author.avatar)
                && !GlideUtils.getInstance().shouldUseDefaultPersonalAvatar(item.author.uid)
                ? WKApiConfig.getShowUrl(item.author.avatar) : "";
        GlideUtils.getInstance().showAvatarImg(getContext(), avatar, "", avatarIv);

        RecyclerView imagesRv = holder.getView(R.id.imagesRv);
        boolean mediaExpired = SocialVideoCard.expired(item.media_status, item.media_expires_at);
        // The grid is only shown for media_type 1 with at least one URL and unexpired media. For
        // example, a type 2 (video) moment always hides the grid.
        if (!mediaExpired && item.media_type == 1 && item.media_urls != null && !item.media_urls.isEmpty()) {
            imagesRv.setVisibility(View.VISIBLE);
            imagesRv.setNestedScrollingEnabled(false);
            imagesRv.setLayoutManager(new GridLayoutManager(getContext(), 3));
            // A fresh layout manager and adapter are created on each bind. A copy of media_urls is
            // handed to the inner adapter, so it does not hold the item's own list.
            FeedImageAdapter adapter = new FeedImageAdapter(item.media_status, item.media_expires_at);
            adapter.setNewInstance(new ArrayList<>(item.media_urls));
            imagesRv.setAdapter(adapter);
        } else {
            imagesRv.setVisibility(View.GONE);
            // Detaching the adapter drops images left over from the row this holder showed before.
            imagesRv.setAdapter(null);
        }
        // For video moments the first media URL is the fallback. SocialMediaPolicy.videoPath
        // chooses between it and video_url. bind runs for every row, so non-video rows pass an
        // empty fallback.
        String videoUrl = item.media_type == 2 && item.media_urls != null && !item.media_urls.isEmpty() ? item.media_urls.get(0) : "";
        SocialVideoCard.bind(getContext(), holder, "朋友圈视频", SocialMediaPolicy.videoPath(item.video_url, videoUrl),
                item.cover_url, item.duration_ms, item.media_status, item.media_expires_at);

        // Null likes and blank names are skipped. For example, names A, null, "" and B become "♥
        // A、B", and an empty result hides the view.
        List<String> likes = new ArrayList<>();
        if (item.likes != null) {
            for (MomentItem.Like like : item.likes) {
                if (like != null && !TextUtils.isEmpty(like.name)) likes.add(like.name);
            }
        }
        holder.setText(R.id.likesTv, likes.isEmpty() ? "" : "♥  " + TextUtils.join("、", likes));
        holder.setGone(R.id.likesTv, likes.isEmpty());

        // All comments go into one spannable, one per line. Each line is covered by its own
        // ClickableSpan that calls onReply with that comment. For example, Ann replying to Bob
        // with "hi" gives "Ann 回复 Bob：hi" over [0, 15). The next line starts after the '\n', so
        // newlines belong to no span.
        SpannableStringBuilder comments = new SpannableStringBuilder();
        if (item.comments != null) {
            for (MomentItem.Comment comment : item.comments) {
                if (comment == null) continue;
                String authorName = comment.author != null && !TextUtils.isEmpty(comment.author.name)
                        ? comment.author.name : "联结用户";
                String replyTo = TextUtils.isEmpty(comment.reply_name) ? "" : " 回复 " + comment.reply_name;
                if (comments.length() > 0) comments.append('\n');
                int start = comments.length();
                comments.append(authorName).append(replyTo).append("：").append(safe(comment.content));
                int end = comments.length();
                comments.setSpan(new ClickableSpan() {
                    @Override public void onClick(View view) { listener.onReply(item, comment); }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        TextView commentsTv = holder.getView(R.id.commentsTv);
        commentsTv.setText(comments);
        // ClickableSpan only gets taps through LinkMovementMethod. When there are no comments the
        // method is cleared and the view is hidden.
        commentsTv.setMovementMethod(comments.length() == 0 ? null : LinkMovementMethod.getInstance());
        commentsTv.setHighlightColor(0x22397cf4);
        commentsTv.setVisibility(comments.length() == 0 ? View.GONE : View.VISIBLE);

        holder.setText(R.id.likeTv, item.liked_by_me ? "已点赞" : "点赞");
        holder.setTextColor(R.id.likeTv, getContext().getColor(item.liked_by_me ? R.color.colorAccent : R.color.color999));
        // Delete is shown only when can_delete is set. The visibility label also needs visibility
        // other than 0, so it appears only on deletable moments with restricted audiences.
        holder.setGone(R.id.deleteTv, !item.can_delete);
        holder.setGone(R.id.visibilityTv, !item.can_delete || item.visibility == 0);
        holder.setText(R.id.visibilityTv, visibilityLabel(item.visibility));

        // Handlers are rebound on every bind so they capture the item now shown, not the one the
        // holder was first created for.
        holder.getView(R.id.likeTv).setOnClickListener(v -> listener.onLike(item));
        holder.getView(R.id.commentTv).setOnClickListener(v -> listener.onComment(item));
        holder.getView(R.id.deleteTv).setOnClickListener(v -> listener.onDelete(item));
        holder.getView(R.id.moreTv).setOnClickListener(v -> listener.onMore(v, item));
        holder.getView(R.id.momentItemRoot).setOnClickListener(v -> listener.onOpen(item));
    }

    /**
     * Maps 1, 2 and 3 to their labels, and any other value to the default label. Value 0 is hidden
     * by convert anyway.
     */
    private String visibilityLabel(int visibility) {
        if (visibility == 1) return "仅自己可见";
        if (visibility == 2) return "部分朋友可见";
        if (visibility == 3) return "不给部分朋友看";
        return "朋友可见";
    }

    private static String safe(String value) { return value == null ? "" : value; }
}
