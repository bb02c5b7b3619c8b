/*
 * Renders crystal-gift chat messages as bubble cards and routes taps on them to a detail screen or
 * a receive dialog. Each bind reads the gift's stored state; when that state is missing or needs a
 * refresh, it fetches the gift detail, saves the result and repaints the card if the view still
 * belongs to the same message. A status line under the card mirrors the send tracker's pending
 * entry for the card's channel, refreshed by a one-second ticker, and can offer a retry of the
 * pending send. The progress fields hold whichever card this provider bound last, so the ticker,
 * the retry prompt and the post-retry announcement all act on that card's channel.
 */
package cn.telrenix.im.crystalgift.provider;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.telrenix.im.crystalgift.DB.CrystalGiftStateStore;
import cn.telrenix.im.crystalgift.R;
import cn.telrenix.im.crystalgift.dialog.ConfirmCrystalGiftDialog;
import cn.telrenix.im.crystalgift.dialog.ReceiveCrystalGiftDialog;
import cn.telrenix.im.crystalgift.entity.CrystalGiftCardPresentation;
import cn.telrenix.im.crystalgift.entity.CrystalGiftDetail;
import cn.telrenix.im.crystalgift.entity.CrystalGiftState;
import cn.telrenix.im.crystalgift.entity.CrystalGiftStatus;
import cn.telrenix.im.crystalgift.msgModel.CrystalGiftContent;
import cn.telrenix.im.crystalgift.service.CrystalGiftInteractionPolicy;
import cn.telrenix.im.crystalgift.service.CrystalGiftModel;
import cn.telrenix.im.crystalgift.service.CrystalGiftSendTracker;
import cn.telrenix.im.crystalgift.view.CrystalGiftDetailActivity;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.msgitem.WKChatBaseProvider;
import com.chat.base.msgitem.WKChatIteMsgFromType;
import com.chat.base.msgitem.WKUIChatMsgItemEntity;
import com.chat.base.views.BubbleLayout;
import com.xinbida.wukongim.entity.WKChannel;

import java.util.Date;

public class CrystalGiftMessageProvider extends WKChatBaseProvider {

    private static final String PROGRESS_VIEW_ID = "messageCrystalGiftStatusTv";
    private static final long PROGRESS_TICK_MS = 1000L;
    // Seconds after a card's message timestamp during which a tracker entry
    // without a giftId is still attributed to that card.
    private static final long NEW_CARD_WINDOW_SECONDS = 5L;

    /**
     * Status line of the most recently bound card; null when its layout has no such view.
     */
    private TextView progressTextView;
    private String progressChannelId;
    private int progressChannelType;
    private String progressGiftId;
    private long progressMessageTimestamp;
    /**
     * Set while a ticker chain is posted, so repeated binds don't start a second chain; cleared
     * when the chain stops.
     */
    private boolean progressTickerRunning;
    private boolean retryInFlight;
    /**
     * Last status written by a bind or fetch callback; starts at 1 until one of them runs.
     */
    int myGiftStatus = 1;
    /**
     * Time of the last accepted tap in milliseconds, used for a one-second debounce shared by
     * every card this provider handles.
     */
    public long lastRequestTime = 0;

    private void clearBubbleOuterMargin(BubbleLayout bubbleLayout) {
        ViewGroup.LayoutParams layoutParams = bubbleLayout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = 0;
            marginLayoutParams.rightMargin = 0;
            bubbleLayout.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Does nothing when the layout has no bubble. The 9 matches getItemViewType, and the margins
     * and padding are zeroed after setAll so those zero values are applied last.
     */
    private void applyBubbleBackground(View convertView, WKUIChatMsgItemEntity uiChatMsgItemEntity, WKChatIteMsgFromType chatIteMsgFromType) {
        BubbleLayout bubbleLayout = convertView.findViewById(R.id.crystal_gift_bubble_layout);
        if (bubbleLayout == null) return;
        bubbleLayout.setAll(getMsgBgType(uiChatMsgItemEntity.previousMsg,
                uiChatMsgItemEntity.wkMsg, uiChatMsgItemEntity.nextMsg), chatIteMsgFromType, 9);
        clearBubbleOuterMargin(bubbleLayout);
        bubbleLayout.setPadding(0, 0, 0, 0);
    }
    @Override
    protected View getChatViewItem(ViewGroup parentView, WKChatIteMsgFromType from) {
        return LayoutInflater.from(context).inflate(R.layout.chat_item_crystal_gift,parentView,false);
    }

    @Override
    protected void setData(int position, View convertView, WKUIChatMsgItemEntity uiChatMsgItemEntity, WKChatIteMsgFromType chatIteMsgFromType) {

        BubbleLayout bubbleLayout = convertView.findViewById(R.id.crystal_gift_bubble_layout);
        applyBubbleBackground(convertView, uiChatMsgItemEntity, chatIteMsgFromType);
        bubbleLayout.setBubbleSelectedColor(R.color.white);
        CrystalGiftContent crystalGiftContent = (CrystalGiftContent) uiChatMsgItemEntity.wkMsg.baseContentMsgModel;


        TextView titleTextView = convertView.findViewById(R.id.crystal_gift_title_tv);
        TextView yellowTitleTextView = convertView.findViewById(R.id.crystal_gift_sub_title_tv);
        ImageView bg_i_v = convertView.findViewById(R.id.crystal_gift_bg_i_v);
        // The key joins giftId and messageID, for example "g1:m7". Async callbacks compare it with
        // the image's tag, so a recycled view now showing another message is not repainted with
        // this gift's status.
        String boundCrystalGiftKey = crystalGiftContent.giftId + ":" + uiChatMsgItemEntity.wkMsg.messageID;
        bg_i_v.setTag(boundCrystalGiftKey);
        // Resets the image and texts before any state lookup, so a reused view doesn't keep the
        // previous card's look while a fetch is pending.
        bg_i_v.setImageResource(R.drawable.crystal_gift_message_active);
        titleTextView.setText(crystalGiftContent.describe);
        yellowTitleTextView.setText(crystalGiftContent.myGiftStatusName);

        TextView typeTextView = convertView.findViewById(R.id.crystal_gift_type_tv);
        typeTextView.setText(crystalGiftContent.giftTypeName);

        // Legacy cards get fixed texts and a tap that only shows a toast. Returning here skips the
        // tracker restore, state lookup, progress binding and the normal click handler.
        if (!crystalGiftContent.isBrickCompatible()) {
            titleTextView.setText("旧版红包");
            typeTextView.setText("已停用");
            yellowTitleTextView.setText("按原现金红包记录保留");
            bubbleLayout.setOnClickListener(v -> Toast.makeText(context, "旧版现金红包不会转换为晶石", Toast.LENGTH_SHORT).show());
            return;
        }

        // Runs on each bind of a compatible card, before the stored state is read and before the
        // progress line is bound.
        CrystalGiftModel.getInstance().restorePendingTracker();

        CrystalGiftState crystalGiftState = CrystalGiftStateStore.getInstance().getState(crystalGiftContent.giftId, uiChatMsgItemEntity.wkMsg.messageID);
        // A stored state that doesn't need a refresh is shown directly, with no network call.
        // Otherwise the detail fetch below saves the fetched status to the store and repaints only
        // if the tag still matches.
        if (crystalGiftState != null && !CrystalGiftStatus.needsRefresh(crystalGiftState.status)) {
            myGiftStatus = crystalGiftState.status;
            CrystalGiftCardPresentation presentation = CrystalGiftCardPresentation.forStatus(crystalGiftState.status);
            bg_i_v.setImageResource(presentation.inactive ? R.drawable.crystal_gift_message_inactive : R.drawable.crystal_gift_message_active);
            yellowTitleTextView.setText(presentation.statusName);
            // Status 4 also starts settlement watching for the gift, whether the status came from
            // the store or from the fetch.
            if (crystalGiftState.status ==4) {
                CrystalGiftModel.getInstance().watchSettlement(crystalGiftContent.giftId);
            }

        } else {
            CrystalGiftModel.getInstance().crystalGiftDetail(crystalGiftContent.giftId, (code, msg, data) -> {
                if (code == 200) {
                    myGiftStatus = data.my_gift_status;
                    CrystalGiftCardPresentation presentation = CrystalGiftCardPresentation.forStatus(myGiftStatus);
                    CrystalGiftStateStore.getInstance().save(crystalGiftContent.giftId, myGiftStatus, presentation.statusName, uiChatMsgItemEntity.wkMsg.messageID);
                    if (boundCrystalGiftKey.equals(bg_i_v.getTag())) {
                        bg_i_v.setImageResource(presentation.inactive ? R.drawable.crystal_gift_message_inactive : R.drawable.crystal_gift_message_active);
                        yellowTitleTextView.setText(presentation.statusName);
                    }
                    if (myGiftStatus ==4) {
                        CrystalGiftModel.getInstance().watchSettlement(crystalGiftContent.giftId);
                    }
                }
            });
        }
        bindLocalProgress(convertView, crystalGiftContent, uiChatMsgItemEntity);

        String fromUid = uiChatMsgItemEntity.wkMsg.fromUID;
        String uid = WKConfig.getInstance().getUid();
        WKChannel wkChannel = uiChatMsgItemEntity.wkMsg.getChannelInfo();
        boolean isSend = fromUid.equals(uid);

        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTimeMillis = new Date().getTime();
                // Example: with a tap accepted at 10,000 ms, a tap at 10,600 ms is ignored (600 <
                // 1000) and leaves lastRequestTime unchanged, so a tap at 11,000 ms is accepted.
                if ((currentTimeMillis - lastRequestTime) < 1000) {
                    return;
                }
                lastRequestTime = currentTimeMillis;
                // The state is read again at tap time, since it may have changed since the card
                // was bound.
                CrystalGiftState crystalGiftState = CrystalGiftStateStore.getInstance().getState(crystalGiftContent.giftId, uiChatMsgItemEntity.wkMsg.messageID);
                int displayedStatus = CrystalGiftInteractionPolicy.statusForClick(crystalGiftState == null ? null : crystalGiftState.status, crystalGiftContent.status);
                String exclusiveUid = crystalGiftContent.exclusiveUid;
                // A giftType 4 gift whose exclusiveUid is set and differs from the current user
                // counts as addressed to someone else.
                boolean isOtherExclusiveRecipient = crystalGiftContent.giftType == 4 && exclusiveUid != null && !exclusiveUid.equals(uid);
                if (CrystalGiftInteractionPolicy.shouldOpenDetail(displayedStatus, isSend, isOtherExclusiveRecipient)) {
                    Intent intent = new Intent(context, CrystalGiftDetailActivity.class);
                    intent.putExtra("giftId", crystalGiftContent.giftId);
                    intent.putExtra("messageID", uiChatMsgItemEntity.wkMsg.messageID);
                    context.startActivity(intent);
                } else if (crystalGiftState != null && (crystalGiftState == null || crystalGiftState.status != 1)) {
                    Intent intent = new Intent(context, CrystalGiftDetailActivity.class);
                    intent.putExtra("giftId", crystalGiftContent.giftId);
                    intent.putExtra("messageID", uiChatMsgItemEntity.wkMsg.messageID);
                    context.startActivity(intent);
                } else {
                    ReceiveCrystalGiftDialog dialog = new ReceiveCrystalGiftDialog(context, crystalGiftContent, isSend, uiChatMsgItemEntity.wkMsg.messageID, wkChannel);
                    // After the dialog reports back, the card is refreshed from the store; if
                    // nothing is stored yet, the detail is fetched, saved and painted under the
                    // same tag check as in setData.
                    dialog.crystalGiftReceiveListener = status -> {
                        CrystalGiftState latestState = CrystalGiftStateStore.getInstance().getState(crystalGiftContent.giftId, uiChatMsgItemEntity.wkMsg.messageID);
                        if (latestState == null) {
                            CrystalGiftModel.getInstance().crystalGiftDetail(crystalGiftContent.giftId, (code, msg, data) -> {
                                if (code == 200) {
                                    myGiftStatus = data.my_gift_status;
                                    CrystalGiftCardPresentation presentation = CrystalGiftCardPresentation.forStatus(myGiftStatus);
                                    CrystalGiftStateStore.getInstance().save(crystalGiftContent.giftId, myGiftStatus, presentation.statusName, uiChatMsgItemEntity.wkMsg.messageID);
                                    if (boundCrystalGiftKey.equals(bg_i_v.getTag())) {
                                        bg_i_v.setImageResource(presentation.inactive ? R.drawable.crystal_gift_message_inactive : R.drawable.crystal_gift_message_active);
                                        yellowTitleTextView.setText(presentation.statusName);
                                    }

                                }
                            });
                        } else {
                            CrystalGiftCardPresentation presentation = CrystalGiftCardPresentation.forStatus(latestState.status);
                            bg_i_v.setImageResource(presentation.inactive ? R.drawable.crystal_gift_message_inactive : R.drawable.crystal_gift_message_active);
                            yellowTitleTextView.setText(presentation.statusName);
                        }
                    };
                    dialog.show();
                }
            }
        });
    }

    /**
     * 复用 cell 时重新应用气泡背景。
     * 见 {@link WKChatBaseProvider#resetCellBackground}。
     */
    @Override
    public void resetCellBackground(View convertView, WKUIChatMsgItemEntity item, WKChatIteMsgFromType chatIteMsgFromType) {
        applyBubbleBackground(convertView, item, chatIteMsgFromType);
    }

    @Override
    public int getItemViewType() {
        return 9;
    }

    /**
     * Copies the card's channel, timestamp and giftId into the shared progress fields, paints the
     * line at once and then starts the ticker. When the layout has no status view, nothing is
     * bound or started.
     */
    private void bindLocalProgress(View root, CrystalGiftContent content, WKUIChatMsgItemEntity item) {
        TextView tv = findProgressTextView(root);
        if (tv == null) return;
        progressTextView = tv;
        progressChannelId = item.wkMsg.channelID;
        progressChannelType = (int) item.wkMsg.channelType;
        progressMessageTimestamp = item.wkMsg.timestamp;
        progressGiftId = content.giftId;
        updateProgressText();
        startProgressTicker(root);
    }

    private TextView findProgressTextView(View root) {
        // The id is resolved by name at runtime; 0 means the layout resource doesn't define it,
        // and a view that isn't a TextView is also treated as absent.
        int id = root.getResources().getIdentifier(PROGRESS_VIEW_ID, "id", root.getContext().getPackageName());
        if (id == 0) return null;
        View v = root.findViewById(id);
        return v instanceof TextView ? (TextView) v : null;
    }

    /** True when the tracker entry (if any) plausibly belongs to THIS card. */
    private boolean progressBelongsToThisCard(CrystalGiftSendTracker tracker) {
        if (progressChannelId == null) return false;
        String trackedGiftId = tracker.giftId(progressChannelId, progressChannelType);
        if (trackedGiftId != null && !trackedGiftId.isEmpty()) {
            // Known giftId: this card must be for the same gift.
            return trackedGiftId.equals(progressGiftId);
        }
        // No giftId on record: fall back to the time window relative to this
        // card's message timestamp.
        long startedAtSeconds = tracker.startedAt(progressChannelId, progressChannelType) / 1000L;
        return progressMessageTimestamp + NEW_CARD_WINDOW_SECONDS >= startedAtSeconds;
    }

    private void updateProgressText() {
        TextView tv = progressTextView;
        if (tv == null) return;
        CrystalGiftSendTracker tracker = CrystalGiftSendTracker.getInstance();
        String text = null;
        // Text is taken only when the tracker has an entry for this channel and that entry is
        // attributed to this card; otherwise text stays null.
        if (progressChannelId != null
                && tracker.hasEntry(progressChannelId, progressChannelType)
                && progressBelongsToThisCard(tracker)) {
            text = tracker.progressText(progressChannelId, progressChannelType);
        }
        // Null or empty text hides the line and drops its click handler, which also makes the
        // ticker stop at its next tick.
        if (text == null || text.isEmpty()) {
            tv.setText("");
            tv.setVisibility(View.GONE);
            tv.setOnClickListener(null);
            tv.setClickable(false);
            return;
        }
        // The line is clickable, and opens the retry prompt, only while the tracker reports retry
        // as visible.
        final boolean showRetry = tracker.retryVisible(progressChannelId, progressChannelType);
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
        tv.setClickable(showRetry);
        tv.setOnClickListener(showRetry ? v -> promptRetryPendingEnvelope() : null);
    }

    /**
     * The first tick runs one second after binding, since bindLocalProgress has already painted
     * once. Each tick reschedules itself only while the root is attached and the line stays
     * visible.
     */
    private void startProgressTicker(View root) {
        if (progressTickerRunning) return;
        progressTickerRunning = true;
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A detached root ends the chain and clears the flag, so a later bind can start a
                // new one.
                if (!root.isAttachedToWindow()) {
                    progressTickerRunning = false;
                    return;
                }
                updateProgressText();
                TextView tv = progressTextView;
                if (tv == null || tv.getVisibility() != View.VISIBLE) {
                    progressTickerRunning = false;
                    return;
                }
                root.postDelayed(this, PROGRESS_TICK_MS);
            }
        }, PROGRESS_TICK_MS);
    }

    /**
     * Returns while a retry is in flight. With no pending request it only shows a toast; otherwise
     * it opens the confirm dialog prefilled with the old total_quantity, or an empty string when
     * that is missing.
     */
    private void promptRetryPendingEnvelope() {
        if (retryInFlight) return;
        final CrystalGiftModel model = CrystalGiftModel.getInstance();
        JSONObject request = model.pendingRequest();
        if (request == null) {
            Toast.makeText(context, "没有待确认的赠送请求", Toast.LENGTH_SHORT).show();
            return;
        }
        String oldTotal = request.getString("total_quantity");
        ConfirmCrystalGiftDialog dialog = new ConfirmCrystalGiftDialog(context, oldTotal == null ? "" : oldTotal);
        dialog.confirmListener = confirmed -> {
            // Blocks a second retry until this one has returned.
            retryInFlight = true;
            // The callback clears the in-flight flag, shows the returned message (empty when null)
            // and repaints the line from the tracker whatever the result code.
            model.retryPendingSend(confirmed, (code, msg, quantity) -> {
                retryInFlight = false;
                Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
                // Except for result code 3, announce the send for this channel.
                if (code != 3 && progressChannelId != null) {
                    EndpointManager.getInstance().invoke("crystal_gift_sent",
                            new WKChannel(progressChannelId, (byte) progressChannelType));
                }
                updateProgressText();
            });
        };
        dialog.show();
    }
}
