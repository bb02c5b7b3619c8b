/*
 * Runs the actions offered for one feed entry inside an Activity: forwarding to chats, sharing to
 * WeChat, adding to the in-app collection, and saving the video or a chosen image. Every
 * text-based action builds its text through snapshot, which asks FeedSharePayload for a shareable
 * version of the item and warns the user when links were withheld. Each public action, and the
 * asynchronous callbacks of forward and favorite, first checks current. That check needs the
 * handler open, the activity alive, a uid set, and the session generation still equal to the one
 * captured at construction. close ends the handler for good and cancels pending media saves.
 */
package com.chat.uikit.feed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChatChooseContacts;
import com.chat.base.endpoint.entity.ChooseChatMenu;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.social.SocialVideoCard;
import com.chat.uikit.user.collection.CollectionModel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKSendOptions;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import java.util.ArrayList;
import java.util.List;

public final class FeedActionHandler {
    private final Activity activity;
    /**
     * Session generation captured at construction. Once the global generation moves past it,
     * current rejects every action and isClosed reports true.
     */
    private final long ownerGeneration;
    private final FeedMediaSaver mediaSaver;
    /**
     * Set while a collection request is in flight, so repeated favorite taps are ignored. The
     * callback clears it even when the session has since changed.
     */
    private boolean collectionBusy;
    private boolean closed;

    public FeedActionHandler(@NonNull Activity activity) {
        this.activity = activity;
        this.ownerGeneration = WKConfig.getInstance().getSessionGeneration();
        this.mediaSaver = new FeedMediaSaver(activity);
    }

    /**
     * Save options appear only while SocialVideoCard.expired says the media is still live. The
     * video option also needs a non-empty video_url, and the image option a non-empty imgs list.
     * The click handler maps the chosen label back to an action by its text. The final else covers
     * the image option only because it is the sole label left.
     */
    public void showMore(@NonNull FeedItem item) {
        if (!current(ownerGeneration)) return;
        List<String> options = new ArrayList<>();
        options.add("转发给好友或群");
        options.add("分享到微信");
        options.add("收藏到App");
        boolean mediaAlive = !SocialVideoCard.expired(item.media_status, item.media_expires_at);
        if (mediaAlive && item.video_url != null && !item.video_url.isEmpty())
            options.add("保存视频到手机");
        if (mediaAlive && item.imgs != null && !item.imgs.isEmpty())
            options.add("保存图片到手机");
        new AlertDialog.Builder(activity)
                .setTitle("快讯操作")
                .setItems(options.toArray(new String[0]), (dialog, which) -> {
                    String option = options.get(which);
                    if ("转发给好友或群".equals(option)) forward(item);
                    else if ("分享到微信".equals(option)) shareWeChat(item);
                    else if ("收藏到App".equals(option)) favorite(item);
                    else if ("保存视频到手机".equals(option)) mediaSaver.save(item, item.video_url, true);
                    else showImageChoices(item);
                })
                .show();
    }

    /**
     * Labels images from 1, so three images give 图片 1 to 图片 3. The tapped index maps straight back
     * into imgs, and that URL is saved with the video flag false.
     */
    private void showImageChoices(@NonNull FeedItem item) {
        if (item.imgs == null || item.imgs.isEmpty()) return;
        int count = item.imgs.size();
        String[] labels = new String[count];
        for (int index = 0; index < count; index++) labels[index] = "图片 " + (index + 1);
        new AlertDialog.Builder(activity)
                .setTitle("选择要保存的图片")
                .setItems(labels, (dialog, which) ->
                        mediaSaver.save(item, item.imgs.get(which), false))
                .show();
    }

    /**
     * Captures the generation and the text before the chooser opens, so the content sent is fixed
     * at this moment. The one-element array lets the chooser callback act at most once. The
     * callback sends one text message per selected channel, copying that channel's receipt
     * setting. An exception part-way shows the failure toast, even though channels earlier in the
     * loop were already passed to sendWithOptions.
     */
    public void forward(@NonNull FeedItem item) {
        long generation = WKConfig.getInstance().getSessionGeneration();
        if (!current(generation)) return;
        String text = snapshot(item);
        boolean[] handled = {false};
        EndpointManager.getInstance().invoke("chat_show_choose_chat", new ChooseChatMenu(
                new ChatChooseContacts(selected -> {
                    if (handled[0] || !current(generation)) return;
                    handled[0] = true;
                    if (selected == null || selected.isEmpty()) return;
                    try {
                        for (WKChannel channel : selected) {
                            WKTextContent msg = new WKTextContent(text);
                            WKSendOptions option = new WKSendOptions();
                            option.setting.receipt = channel.receipt;
                            WKIM.getInstance().getMsgManager().sendWithOptions(msg, channel, option);
                        }
                        WKToastUtils.getInstance().showToastNormal("已提交转发");
                    } catch (RuntimeException e) {
                        WKToastUtils.getInstance().showToastFail("转发未完成，请检查聊天记录");
                    }
                }), new WKTextContent(text)));
    }

    /**
     * Stores the snapshot text as a collection entry keyed by FeedSharePayload.key, with the
     * encoded text message as payload. The callback treats only code 200 as success and shows no
     * toast once the session has changed.
     */
    public void favorite(@NonNull FeedItem item) {
        long generation = WKConfig.getInstance().getSessionGeneration();
        if (collectionBusy || !current(generation)) return;
        collectionBusy = true;
        WKTextContent content = new WKTextContent(snapshot(item));
        CollectionModel.getInstance().collectionsAdd(WKConfig.getInstance().getUid(),
                (byte) 1, content.type, FeedSharePayload.key(item), "官方助手", "",
                content.encodeMsg().toString(), (code, message) -> {
                    collectionBusy = false;
                    if (!current(generation)) return;
                    WKToastUtils.getInstance().showToast(code == 200 ? "已收藏到App" : "收藏失败，请重试");
                });
    }

    /**
     * Targets the WeChat package only. When that app is absent, startActivity throws
     * ActivityNotFoundException and a failure toast explains it instead.
     */
    public void shareWeChat(@NonNull FeedItem item) {
        if (!current(WKConfig.getInstance().getSessionGeneration())) return;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setPackage("com.tencent.mm");
        intent.putExtra(Intent.EXTRA_TEXT, snapshot(item));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            WKToastUtils.getInstance().showToastFail("未安装微信，无法分享");
        }
    }

    /**
     * Builds the share text from the current Unix time in seconds, passing WKApiConfig.getShowUrl
     * and FeedMediaPolicy.allowed as helpers. If the result contains either withheld-link marker,
     * the user is told the body is kept but some links are not.
     */
    @NonNull
    private String snapshot(@NonNull FeedItem item) {
        String text = FeedSharePayload.text(item, WKApiConfig::getShowUrl,
                FeedMediaPolicy::allowed, System.currentTimeMillis() / 1000);
        if (text.contains("链接不可分享") || text.contains("媒体已过期"))
            WKToastUtils.getInstance().showToastNormal("部分链接不可分享，完整正文仍会保留；可在App查看原快讯");
        return text;
    }

    /**
     * True only when all of these hold: the handler is not closed, the given generation equals
     * both ownerGeneration and the current global generation, the activity is neither finishing
     * nor destroyed, and the uid is non-empty. So even showMore, which passes ownerGeneration
     * itself, fails once the global generation moves.
     */
    private boolean current(long generation) {
        String uid = WKConfig.getInstance().getUid();
        return !closed && generation == ownerGeneration && !activity.isFinishing()
                && !activity.isDestroyed() && uid != null && !uid.isEmpty()
                && generation == WKConfig.getInstance().getSessionGeneration();
    }

    /**
     * Also reports true when the session generation has moved on, without setting closed. A caller
     * can use this to spot a stale handler.
     */
    public boolean isClosed() {
        return closed || ownerGeneration != WKConfig.getInstance().getSessionGeneration();
    }

    /**
     * closed is never reset, so a closed handler must be replaced rather than reused. Pending
     * media saves are cancelled quietly.
     */
    public void close() {
        closed = true;
        mediaSaver.cancelQuietly();
    }
}
