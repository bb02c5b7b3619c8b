/*
 * Runs the actions a user can take on a moment post from a host Activity: like, comment or reply,
 * delete, open detail, favorite, hide the author and report. Network actions go through
 * MomentModel or CollectionModel. After a successful like, comment, delete or hide, the handler
 * runs the refresh Runnable supplied by the host so the list reloads. A failure only shows a
 * toast. Confirmations use WKDialogUtils dialogs where button index 1 is the confirm choice, and
 * the extra options come from a plain AlertDialog list.
 */
package com.chat.uikit.moment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.chat.base.act.WKWebViewActivity;
import com.chat.base.config.WKApiConfig;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.user.collection.CollectionModel;
import com.xinbida.wukongim.entity.WKChannelType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 朋友圈帖子操作集中处理：点赞 / 评论 / 删除确认 / 收藏 / 不看此人 / 举报。
 */
public class MomentActionHandler {
    private final Activity activity;
    /**
     * Run after like, comment, delete and hide succeed, but not after favorite, which only toasts.
     */
    private final Runnable refresh;

    public MomentActionHandler(Activity activity, Runnable refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    // ---------- 点赞 ----------
    public void toggleLike(MomentItem item) {
        // The item is not modified locally; its new like state appears only after refresh reloads
        // it. Example: with liked_by_me true, next is false, an unlike is sent, and a failure
        // toast says the unlike did not go through.
        boolean next = !item.liked_by_me;
        MomentModel.getInstance().setLike(item.id, next, new IRequestResultListener<CommonResponse>() {
            @Override public void onSuccess(CommonResponse r) { refresh.run(); }
            @Override public void onFail(int code, String msg) {
                WKToastUtils.getInstance().showToastFail(next ? "没有点赞成功，请重试" : "没有取消点赞，请重试");
            }
        });
    }

    // ---------- 评论 / 回复 ----------
    /** @param target null = 评论原帖；非 null = 回复该评论 */
    public void comment(MomentItem item, MomentItem.Comment target) {
        // Replying to a comment by an author with no name shows the fallback name from authorName.
        String title = target == null ? "评论" : "回复 " + authorName(target.author);
        String hint = target == null ? "写下你的评论" : "写下你的回复";
        WKDialogUtils.getInstance().showInputDialog(activity, title, "", "", hint, 1000,
                text -> {
                    // Null or whitespace-only input is rejected before any request is made.
                    String content = text == null ? "" : text.trim();
                    if (content.isEmpty()) { WKToastUtils.getInstance().showToastNormal("内容不能为空"); return; }
                    // A reply id of 0 marks a top-level comment on the post.
                    long reply = target == null ? 0 : target.id;
                    MomentModel.getInstance().comment(item.id, content, reply, new IRequestResultListener<MomentIdResponse>() {
                        @Override public void onSuccess(MomentIdResponse r) { refresh.run(); }
                        @Override public void onFail(int code, String msg) {
                            WKToastUtils.getInstance().showToastFail("内容没有发出去，请重试");
                        }
                    });
                });
    }

    // ---------- 删除（先二次确认） ----------
    public void confirmDelete(MomentItem item) {
        WKDialogUtils.getInstance().showDialog(activity, "删除这条朋友圈？",
                "删除后朋友将无法再看到，且不能恢复。", true, "取消", "删除", 0,
                activity.getColor(R.color.red), which -> {
                    // Only the right-hand "删除" button (index 1) deletes; cancelling sends nothing.
                    if (which != 1) return;
                    MomentModel.getInstance().delete(item.id, new IRequestResultListener<CommonResponse>() {
                        @Override public void onSuccess(CommonResponse r) { refresh.run(); }
                        @Override public void onFail(int code, String msg) {
                            WKToastUtils.getInstance().showToastFail("没有删除成功，请重试");
                        }
                    });
                });
    }

    // ---------- 查看详情 ----------
    public void openDetail(MomentItem item) {
        android.content.Intent intent = new android.content.Intent(activity, MomentDetailActivity.class);
        intent.putExtra("moment_id", item.id);
        activity.startActivity(intent);
    }

    // ---------- 更多：查看详情 / 收藏 / 不看TA / 举报 ----------
    public void showMore(View anchor, MomentItem item) {
        List<String> options = new ArrayList<>();
        options.add("查看详情");
        options.add("收藏");
        // Hide and report are offered only when the item cannot be deleted and has an author uid,
        // so the list holds either 2 or 4 entries.
        if (!item.can_delete && item.author != null && !TextUtils.isEmpty(item.author.uid)) {
            options.add("不看此人的朋友圈");
            options.add("举报");
        }
        new AlertDialog.Builder(activity)
                .setItems(options.toArray(new String[0]), (dialog, which) -> {
                    // Dispatch goes by label rather than index because the positions of the
                    // optional entries depend on the check above.
                    String label = options.get(which);
                    if ("查看详情".equals(label)) {
                        openDetail(item);
                    } else if ("收藏".equals(label)) {
                        favorite(item);
                    } else if ("不看此人的朋友圈".equals(label)) {
                        confirmHide(item);
                    } else if ("举报".equals(label)) {
                        report(item);
                    }
                })
                .show();
    }

    private void favorite(MomentItem item) {
        // org.json's put declares JSONException, so any failure while building the body ends in
        // the same failure toast.
        try {
            JSONObject content = new JSONObject();
            content.put("type", 1);
            // Text-less posts are saved with a media placeholder so the favorite never has empty
            // content.
            content.put("content", "[朋友圈] " + (TextUtils.isEmpty(item.content) ? "[朋友圈媒体]" : item.content));
            String authorUid = item.author == null ? "" : item.author.uid;
            String authorName = authorName(item.author);
            // The favorite is keyed by "moment_" plus the post id; a missing author gives an empty
            // uid, and the toast depends only on whether the code is 200.
            CollectionModel.getInstance().collectionsAdd(authorUid, (byte) 1, 1, "moment_" + item.id, authorName, authorUid, content.toString(), (code, msg) -> {
                WKToastUtils.getInstance().showToast(code == 200 ? "已收藏" : "收藏失败，请重试");
            });
        } catch (Exception e) {
            WKToastUtils.getInstance().showToastFail("收藏失败，请重试");
        }
    }

    private void confirmHide(MomentItem item) {
        // Captured before the dialog opens; it is empty when the post has no author.
        String targetUid = item.author == null ? "" : item.author.uid;
        WKDialogUtils.getInstance().showDialog(activity, "不看此人的朋友圈？",
                "确认后，对方的朋友圈将不再显示。", true, "取消", "确认", 0,
                activity.getColor(R.color.red), which -> {
                    if (which != 1) return;
                    MomentModel.getInstance().hideUser(targetUid, true, new IRequestResultListener<CommonResponse>() {
                        @Override public void onSuccess(CommonResponse r) {
                            WKToastUtils.getInstance().showToastSuccess("已屏蔽此人的朋友圈");
                            refresh.run();
                        }
                        @Override public void onFail(int code, String msg) {
                            WKToastUtils.getInstance().showToastFail("屏蔽失败，请重试");
                        }
                    });
                });
    }

    private void report(MomentItem item) {
        // Without an author uid there is nothing to report, so the page is never opened.
        if (item.author == null || TextUtils.isEmpty(item.author.uid)) return;
        android.content.Intent intent = new android.content.Intent(activity, WKWebViewActivity.class);
        intent.putExtra("channelType", WKChannelType.PERSONAL);
        intent.putExtra("channelID", item.author.uid);
        // The report page runs in the in-app web view, with the author passed as a personal
        // channel.
        intent.putExtra("url", WKApiConfig.baseWebUrl + "report.html");
        activity.startActivity(intent);
    }

    /**
     * Falls back to a fixed display name when the author or the author's name is missing.
     */
    private static String authorName(MomentItem.Author a) {
        return a != null && !TextUtils.isEmpty(a.name) ? a.name : "联结用户";
    }
}
