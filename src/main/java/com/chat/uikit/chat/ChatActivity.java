/*
 * Shows one channel's messages and sends new ones through the IM SDK. initPresenter reads the
 * channel from the intent, initView builds the list and the toolbar, and initData loads the newest
 * local page. Reaching the top of the list pulls older local pages, then archive pages when
 * allowed; the refresh listener replaces or appends rows as messages change. Read receipts are
 * queued per message and flushed only while the screen is resumed. onResume registers shared
 * endpoints and records itself in endpointsOwner, which onDestroy checks so that it removes only
 * endpoints no newer chat relies on.
 */
package com.chat.uikit.chat;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.telrenix.im.crystalgift.msgModel.CrystalGiftContent;
import cn.telrenix.im.file.ChooseFileActivity;
import cn.telrenix.im.file.entity.GGFileContent;
import cn.telrenix.im.file.entity.NearlyFile;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChatToolBarMenu;
import com.chat.base.endpoint.entity.CreateVideoCallMenu;
import com.chat.base.endpoint.entity.CrystalGiftChanged;
import com.chat.base.msg.ChatAdapter;
import com.chat.base.msg.IConversationContext;
import com.chat.base.msgitem.WKUIChatMsgItemEntity;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.chat.manager.WKIMUtils;
import com.chat.uikit.chat.manager.WKSendMsgUtils;
import com.chat.uikit.chat.settings.ChatBgManager;
import com.chat.base.net.IRequestResultListener;
import com.chat.uikit.databinding.ActChatLayoutBinding;
import com.chat.uikit.message.ArchiveHistoryModel;
import com.chat.uikit.message.ArchiveHistoryPage;
import com.chat.uikit.message.ArchivePagingState;
import com.chat.uikit.message.ArchiveRecoveryScope;
import com.chat.uikit.message.MsgModel;
import com.chat.uikit.message.pinned.ChatGroupPinnedDetailActivity;
import com.chat.uikit.message.pinned.PinnedModel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.entity.WKMsgSetting;
import com.xinbida.wukongim.entity.WKSyncRecent;
import com.xinbida.wukongim.msgmodel.WKMessageContent;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A conversation: the channel's messages (extras "channelId", byte "channelType", long
 * "tipsOrderSeq"), the input that sends text, the toolbar entries of "wk_chat_tool_bar" and, in a
 * group, its pinned messages.
 */
public class ChatActivity extends WKBaseActivity<ActChatLayoutBinding> implements IConversationContext {
    /**
     * Both the first load and each older local page ask for this many messages; a shorter page
     * marks the local store as used up.
     */
    private static final int PAGE_SIZE = 50;
    private String channelId;
    private byte channelType;
    private ChatAdapter chatAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Built in initPresenter for this channel; markRead queues message IDs in it and flushReceipts
     * sends them in batches.
     */
    private ReadReceiptCoordinator readReceiptCoordinator;
    private final List<WKMsg> pinnedMsgs = new ArrayList<>();
    private final List<ChatToolBarMenu> toolBarMenus = new ArrayList<>();
    /**
     * Counts rows appended while the list was not following the tail; shown in the unread bar and
     * reset by clearUnread.
     */
    private int unreadCount;
    /**
     * True only while the user is dragging the list; it is passed to ChatTailPolicy when a new
     * message arrives.
     */
    private boolean dragging;
    /**
     * True between onResume and onPause; markRead flushes at once only then, and
     * isShowChatActivity returns it.
     */
    private boolean resumed;
    /** The chat last resumed, whose endpoints are the registered ones (a group's stay until a group chat resumes). */
    private static ChatActivity endpointsOwner;
    /**
     * clientSeq of the oldest row loaded from the IM, used as the cursor for the next local page;
     * it stays 0 when the first page is empty.
     */
    private long oldestLocalClientSeq;
    /**
     * Set once a local page comes back shorter than PAGE_SIZE; from then on loadOlder goes to the
     * archive.
     */
    private boolean localExhausted;
    // Older pages of an allowed conversation come from the server's archive once the IM has none.
    private final ArchivePagingState archivePaging = new ArchivePagingState();
    /**
     * Taken when the screen is created and passed to every archive paging call, so answers can be
     * matched to this instance.
     */
    private final long archiveSession = System.nanoTime();
    /**
     * Cleared when the archive reports it is disabled or has nothing more; after that loadOlder
     * stops at the local store.
     */
    private boolean archiveMore = true;
    // The files chosen in ChooseFileActivity ("result") are sent as file messages, one each.
    private final ActivityResultLauncher<Intent> chooseFileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // A cancelled picker or one without data sends nothing.
                if (result.getResultCode() != RESULT_OK || result.getData() == null) return;
                @SuppressWarnings("unchecked")
                List<NearlyFile> files = (List<NearlyFile>) result.getData().getSerializableExtra("result");
                if (files == null) return;
                for (NearlyFile file : files) {
                    // The size is sent as a decimal string, so a file of 2048 bytes gives "2048".
                    sendMessage(new GGFileContent(file.fileName, file.path, String.valueOf(file.fileSize)));
                }
            });

    @Override
    protected ActChatLayoutBinding getViewBinding() {
        return ActChatLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initPresenter() {
        Intent intent = getIntent();
        channelId = intent.getStringExtra("channelId");
        // Without a "channelType" extra the chat is treated as a personal one.
        channelType = intent.getByteExtra("channelType", WKChannelType.PERSONAL);
        // Needs channelId and channelType, so it is built only after both are read.
        readReceiptCoordinator = new ReadReceiptCoordinator(
                new ReadReceiptOutbox(new SharedPreferencesReceiptStore(this)), channelId, channelType);
    }

    @Override
    protected void setTitle(TextView titleTv) {
        WKChannel channel = getChatChannelInfo();
        // The remark wins over the name; if both are empty or the channel is unknown, channelId is
        // shown. With remark "" and name "Team", the title is "Team".
        String name = channel == null ? null
                : !TextUtils.isEmpty(channel.channelRemark) ? channel.channelRemark : channel.channelName;
        titleTv.setText(TextUtils.isEmpty(name) ? channelId : name);
    }

    @Override
    protected void initView() {
        chatAdapter = new ChatAdapter(this, ChatAdapter.AdapterType.normalMessage);
        layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        wkVBinding.recyclerView.setLayoutManager(layoutManager);
        wkVBinding.recyclerView.setAdapter(chatAdapter);
        initToolBar();
        // The same binding runs again when "reset_chat_bg" is invoked.
        ChatBgManager.bindChatBgView(this, wkVBinding.imageView, ChatBgManager.getChatBgSetting(channelId, channelType));
    }

    private void initToolBar() {
        // Every handler in the "wk_chat_tool_bar" group is called with this screen, for example
        // the sticker entry registered in WKUIKitApplication; null results get no button.
        List<ChatToolBarMenu> menus = EndpointManager.getInstance().invokes("wk_chat_tool_bar", this);
        for (ChatToolBarMenu menu : menus) {
            if (menu == null) continue;
            toolBarMenus.add(menu);
            ImageView itemView = wkVBinding.chatInputPanel.addToolBarItem(menu.toolBarImageRecourseID);
            // The sid is kept as the tag so the button can be matched to its menu entry.
            itemView.setTag(menu.sid);
            itemView.setOnClickListener(v -> onToolBarClick(menu));
        }
    }

    /** An entry with a panel toggles it (others close); one without just acts. */
    private void onToolBarClick(ChatToolBarMenu menu) {
        // Only an entry with a panel that is not open becomes selected, so a second tap on the
        // same entry closes its panel.
        boolean selected = menu.bottomView != null && !menu.isSelected;
        for (ChatToolBarMenu other : toolBarMenus) {
            if (other != menu) other.isSelected = false;
        }
        menu.isSelected = selected;
        // show(null) hides the panel when the tap deselected the entry.
        if (menu.bottomView != null) wkVBinding.morePanel.show(selected ? menu.bottomView : null);
        // An entry without a panel always reports true; one with a panel reports whether it is now
        // open.
        if (menu.iChatToolBarListener != null) menu.iChatToolBarListener.onChecked(menu.bottomView == null || selected, this);
    }

    @Override
    protected void initListener() {
        wkVBinding.chatInputPanel.sendButton.setOnClickListener(v -> {
            String text = wkVBinding.chatInputPanel.editText.getText().toString();
            // Blank input is neither sent nor cleared; otherwise the text is sent untrimmed.
            if (text.trim().isEmpty()) return;
            wkVBinding.chatInputPanel.editText.setText("");
            sendMessage(new WKTextContent(text));
        });
        wkVBinding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // also called after a layout: the list is changed once that is done
                if (!recyclerView.canScrollVertically(-1)) recyclerView.post(() -> loadOlder());
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                dragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;
                // Stopping near the tail counts as having read the new messages.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isAtTail()) clearUnread();
            }
        });
        wkVBinding.chatUnreadLayout.getRoot().setOnClickListener(v -> chatRecyclerViewScrollToEnd());
        wkVBinding.ivPinnedDetail.setOnClickListener(v -> {
            Intent intent = new Intent(this, ChatGroupPinnedDetailActivity.class);
            intent.putExtra("channelId", channelId);
            intent.putExtra("channelType", channelType);
            startActivity(intent);
        });
        // The listener is registered under listenerKey so onDestroy can remove it; messages of
        // other channels are ignored.
        WKIM.getInstance().getMsgManager().addOnRefreshMsgListener(listenerKey(), (msg, isEnd) -> {
            if (msg != null && msg.channelType == channelType && TextUtils.equals(msg.channelID, channelId)) {
                onRefreshMsg(msg);
            }
        });
    }

    /** A new call (callType 1 video, 2 voice) to this chat's user. */
    private Object callAgain(int callType) {
        CreateVideoCallMenu menu = new CreateVideoCallMenu();
        menu.channelID = channelId;
        menu.channelType = channelType;
        menu.callType = callType;
        // The call menu names this chat's channel as its only participant; the invoke result goes
        // back to the touch endpoint.
        menu.WKChannels = Collections.singletonList(new WKChannel(channelId, channelType));
        return EndpointManager.getInstance().invoke("create_video_call", menu);
    }

    private String listenerKey() {
        // For channel type 2 and channel "g1" this gives "chat_activity_2_g1"; the same key is the
        // sid of this screen's "wk_exit_chat" handler.
        return "chat_activity_" + channelType + "_" + channelId;
    }

    @Override
    protected void initData() {
        // Offset 0 asks for the newest page; the code treats the first element as the oldest.
        List<WKMsg> msgs = WKIM.getInstance().getMsgManager().getWithChannel(channelId, channelType, 0, PAGE_SIZE);
        // A first page of 30 messages is shorter than 50, so the next scroll to the top goes
        // straight to the archive.
        localExhausted = msgs.size() < PAGE_SIZE;
        if (!msgs.isEmpty()) oldestLocalClientSeq = msgs.get(0).clientSeq;
        List<WKUIChatMsgItemEntity> list = new ArrayList<>();
        for (WKMsg msg : msgs) {
            list.add(toUiMsg(msg));
            // Each loaded message may queue a read receipt.
            markRead(msg);
        }
        linkNeighbours(list);
        chatAdapter.setNewInstance(list);
        // Pinned messages are loaded only for groups.
        if (channelType == WKChannelType.GROUP) loadPinnedMsgs();
    }

    /** At the top of the list: the IM's older messages, then the archive's where the account may see it. */
    private void loadOlder() {
        if (!localExhausted) {
            List<WKMsg> older = WKIM.getInstance().getMsgManager().getWithChannel(channelId, channelType, oldestLocalClientSeq, PAGE_SIZE);
            localExhausted = older.size() < PAGE_SIZE;
            if (!older.isEmpty()) {
                oldestLocalClientSeq = older.get(0).clientSeq;
                prepend(older);
                // A non-empty local page ends this call, even if it was the last one; the archive
                // is asked only on a later call, after a local page comes back empty.
                return;
            }
        }
        String uid = WKConfig.getInstance().getUid();
        // The archive is used only while it has more to give and ArchiveRecoveryScope allows this
        // account and channel.
        if (!archiveMore || !ArchiveRecoveryScope.allows(uid, channelId, channelType)) return;
        ArchivePagingState.Request request = archivePaging.begin(uid, channelId, channelType, archiveSession);
        // A null request means begin declined to start one, and nothing is loaded.
        if (request == null) return;
        List<WKUIChatMsgItemEntity> data = chatAdapter.getData();
        // The oldest shown row's messageID is the anchor; it is empty when no rows are shown.
        String anchor = data.isEmpty() ? "" : data.get(0).wkMsg.messageID;
        new ArchiveHistoryModel().load(channelId, channelType, anchor, request.before, new IRequestResultListener<ArchiveHistoryPage>() {
            @Override
            public void onSuccess(ArchiveHistoryPage page) {
                // An answer to a request that is no longer current is dropped.
                if (!archivePaging.current(request, uid, channelId, channelType, archiveSession)) return;
                List<WKMsg> msgs = new ArrayList<>();
                if (page.enabled && page.messages != null) {
                    // newest first, each numbered below the one after it
                    for (int i = page.messages.size() - 1; i >= 0; i--) {
                        WKMsg msg = archiveItem2Msg(page.messages.get(i));
                        // The clientSeq comes from the paging state's counter, not the IM.
                        msg.clientSeq = archivePaging.nextDisplayOrder(request);
                        msgs.add(0, msg);
                    }
                }
                // A disabled page ends archive paging; otherwise complete decides from the next
                // cursor and the more flag.
                archiveMore = page.enabled && archivePaging.complete(request, page.next_before_message_id, page.more);
                // An empty list makes prepend return at once.
                prepend(msgs);
            }

            @Override
            public void onFail(int code, String msg) {
                // Only the paging state learns of the failure; archiveMore keeps its value.
                archivePaging.fail(request);
            }
        });
    }

    private WKMsg archiveItem2Msg(ArchiveHistoryPage.Item item) {
        WKMsg msg = new WKMsg();
        msg.channelID = channelId;
        msg.channelType = channelType;
        msg.messageID = item.message_id;
        msg.fromUID = item.from_uid;
        msg.timestamp = item.timestamp;
        msg.clientMsgNO = item.client_msg_no;
        msg.status = 1;
        if (item.payload != null) {
            // The payload is stored as JSON and parsed by the IM's content models; if none
            // matches, the model stays null and type is left unset.
            msg.content = item.payload.toJSONString();
            msg.baseContentMsgModel = WKIM.getInstance().getMsgManager().getMsgContentModel(msg.content);
            if (msg.baseContentMsgModel != null) msg.type = msg.baseContentMsgModel.type;
        }
        return msg;
    }

    /** Older messages (oldest first) put above the rows shown. */
    private void prepend(List<WKMsg> older) {
        // Nothing to add leaves the list untouched.
        if (older.isEmpty()) return;
        List<WKUIChatMsgItemEntity> rows = new ArrayList<>();
        for (WKMsg msg : older) rows.add(toUiMsg(msg));
        List<WKUIChatMsgItemEntity> data = chatAdapter.getData();
        // The current first row is appended so that linkNeighbours also links it to the newest
        // prepended message.
        if (!data.isEmpty()) rows.add(data.get(0));
        linkNeighbours(rows);
        if (!data.isEmpty()) {
            // linkNeighbours cleared that row's next link because it was last in rows, so it is
            // restored from the second shown row. With older [A, B] and shown [C, D], rows becomes
            // [A, B, C]; C gets next D and previous B, is removed from rows and redrawn, and A and
            // B are inserted at 0.
            rows.get(rows.size() - 1).nextMsg = data.size() > 1 ? data.get(1).wkMsg : null;
            rows.remove(rows.size() - 1);
            chatAdapter.notifyItemChanged(0);
        }
        chatAdapter.addData(0, rows);
    }

    private WKUIChatMsgItemEntity toUiMsg(WKMsg msg) {
        // Group chats build their rows with the group flag set.
        return WKIMUtils.getInstance().msg2UiMsg(this, msg, 0, channelType == WKChannelType.GROUP, false);
    }

    private static void linkNeighbours(List<WKUIChatMsgItemEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).previousMsg = i > 0 ? list.get(i - 1).wkMsg : null;
            list.get(i).nextMsg = i < list.size() - 1 ? list.get(i + 1).wkMsg : null;
        }
    }

    /** A message of this channel stored or changed: its row is replaced, or a new one added at the tail. */
    private void onRefreshMsg(WKMsg msg) {
        List<WKUIChatMsgItemEntity> data = chatAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // Rows are matched by clientMsgNO, so a stored copy of a message already shown
            // replaces its row instead of adding another.
            if (TextUtils.equals(data.get(i).wkMsg.clientMsgNO, msg.clientMsgNO)) {
                data.get(i).wkMsg = msg;
                chatAdapter.notifyItemChanged(i);
                markRead(msg);
                return;
            }
        }
        // Worked out before the row is added, because adding it changes the item count that
        // isAtTail compares against.
        boolean followTail = ChatTailPolicy.followTail(false, unreadCount > 0, dragging) && isAtTail();
        WKUIChatMsgItemEntity entity = toUiMsg(msg);
        if (!data.isEmpty()) {
            // The old last row gets its next link, and the new row its previous link, before the
            // new row is added.
            WKUIChatMsgItemEntity last = data.get(data.size() - 1);
            last.nextMsg = msg;
            entity.previousMsg = last.wkMsg;
            chatAdapter.notifyItemChanged(data.size() - 1);
        }
        chatAdapter.addData(entity);
        markRead(msg);
        boolean own = TextUtils.equals(msg.fromUID, WKConfig.getInstance().getUid());
        // The user's own messages always scroll to the end; others raise the unread count instead
        // when the list is not following.
        if (followTail || own) {
            chatRecyclerViewScrollToEnd();
        } else {
            unreadCount++;
            wkVBinding.chatUnreadLayout.msgCountTv.setText(getString(R.string.new_msg_count, unreadCount));
            wkVBinding.chatUnreadLayout.getRoot().setVisibility(View.VISIBLE);
        }
    }

    private boolean isAtTail() {
        int count = chatAdapter.getItemCount();
        // With 10 rows, a last visible position of 8 counts as the tail and 7 does not; an empty
        // or not yet laid out list also counts.
        return count == 0 || layoutManager.findLastVisibleItemPosition() >= count - 2
                || layoutManager.findLastVisibleItemPosition() == RecyclerView.NO_POSITION;
    }

    private void clearUnread() {
        unreadCount = 0;
        wkVBinding.chatUnreadLayout.getRoot().setVisibility(View.GONE);
    }

    /** A received message that asks for a receipt is queued; the queue goes out while the screen is shown. */
    private void markRead(WKMsg msg) {
        // Only messages that ask for a receipt (receipt 1) and already have a server ID are
        // queued, and never the user's own.
        if (msg.setting == null || msg.setting.receipt != 1 || TextUtils.isEmpty(msg.messageID)) return;
        if (TextUtils.equals(msg.fromUID, WKConfig.getInstance().getUid())) return;
        readReceiptCoordinator.enqueue(msg.messageID);
        // While paused the ID stays queued until onResume flushes.
        if (resumed) flushReceipts();
    }

    private void flushReceipts() {
        // Each batch's completion reports success only for response code 200.
        readReceiptCoordinator.flush((messageIds, completion) ->
                MsgModel.getInstance().readedMsgs(channelId, channelType, messageIds,
                        (code, msg) -> completion.complete(code == 200)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Receipts queued while the screen was away go out now.
        flushReceipts();
        // The chat's endpoints are registered on every resume, so they reach the chat in front even
        // after another chat was opened (which replaced them) and closed.
        endpointsOwner = this;
        // A crystal gift's state changed: its cards on screen are repainted.
        EndpointManager.getInstance().setMethod("refresh_crystal_gift", object -> {
            List<WKUIChatMsgItemEntity> data = chatAdapter.getData();
            for (int i = 0; i < data.size(); i++) {
                WKMessageContent content = data.get(i).wkMsg.baseContentMsgModel;
                if (content instanceof CrystalGiftContent
                        && TextUtils.equals(((CrystalGiftContent) content).giftId, ((CrystalGiftChanged) object).giftId)) {
                    chatAdapter.notifyItemChanged(i);
                }
            }
            return null;
        });
        // A tap on a 1:1 call record calls this chat's user again, video or voice.
        EndpointManager.getInstance().setMethod("video_call_msg_touch_", object -> callAgain(1));
        EndpointManager.getInstance().setMethod("audio_call_msg_touch_", object -> callAgain(2));
        // The background chosen in the chat background settings, and the keyboard's emoji ("" deletes).
        EndpointManager.getInstance().setMethod("reset_chat_bg", object -> {
            ChatBgManager.bindChatBgView(this, wkVBinding.imageView, ChatBgManager.getChatBgSetting(channelId, channelType));
            return null;
        });
        EndpointManager.getInstance().setMethod("emoji_click", object -> {
            EditText editText = wkVBinding.chatInputPanel.editText;
            // A selection of -1 is treated as the start of the text.
            int start = Math.max(editText.getSelectionStart(), 0);
            if (!TextUtils.isEmpty((String) object)) {
                editText.getText().insert(start, (String) object);
            } else if (start > 0) {
                // One code point before the cursor is removed, so a two-unit emoji goes whole: in
                // "a😀" with the cursor at 3, the range 1 to 3 is deleted.
                editText.getText().delete(Character.offsetByCodePoints(editText.getText(), start, -1), start);
            }
            return null;
        });
        if (channelType == WKChannelType.GROUP) {
            // The caller gets a copy, not the list this screen refills.
            EndpointManager.getInstance().setMethod("chat_group_get_pinned_entity", object -> new ArrayList<>(pinnedMsgs));
            EndpointManager.getInstance().setMethod("chat_group_get_member_count", object ->
                    WKIM.getInstance().getChannelMembersManager().getMemberCount(channelId, channelType));
            EndpointManager.getInstance().setMethod("chat_group_pinned_update_notify", object -> {
                loadPinnedMsgs();
                return null;
            });
            // A group that no longer exists (e.g. found by its avatar screen) closes its open chat.
            EndpointManager.getInstance().setMethod(listenerKey(), "wk_exit_chat", object -> {
                WKChannel exited = (WKChannel) object;
                if (exited.channelType == channelType && TextUtils.equals(exited.channelID, channelId)) finish();
                return null;
            });
        }
    }

    @Override
    protected void onPause() {
        // Cleared before the base pause, so later receipts wait for the next resume.
        resumed = false;
        super.onPause();
    }

    private void loadPinnedMsgs() {
        PinnedModel.getInstance().asyncPinnedMsgs(channelId, channelType, 0, entity -> {
            pinnedMsgs.clear();
            if (entity.messages != null) {
                for (WKSyncRecent recent : entity.messages) {
                    // Deleted and revoked messages are left out; the last remaining one is shown
                    // in the bar.
                    if (recent.is_deleted == 1 || recent.revoke == 1) continue;
                    pinnedMsgs.add(syncRecent2Msg(recent));
                }
            }
            if (pinnedMsgs.isEmpty()) {
                wkVBinding.pinnedLayout.setVisibility(View.GONE);
            } else {
                WKMsg last = pinnedMsgs.get(pinnedMsgs.size() - 1);
                // A message whose content has no model shows empty text.
                wkVBinding.tvPinnedContent.setText(last.baseContentMsgModel == null ? "" : last.baseContentMsgModel.getDisplayContent());
                wkVBinding.pinnedLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private static WKMsg syncRecent2Msg(WKSyncRecent recent) {
        WKMsg msg = new WKMsg();
        msg.messageID = recent.message_id;
        msg.messageSeq = recent.message_seq;
        msg.channelID = recent.channel_id;
        msg.channelType = recent.channel_type;
        msg.fromUID = recent.from_uid;
        msg.timestamp = recent.timestamp;
        msg.clientMsgNO = recent.client_msg_no;
        if (recent.payload != null) {
            // The payload map is turned into its JSON text before the content model is looked up.
            msg.content = new JSONObject(recent.payload).toString();
            msg.baseContentMsgModel = WKIM.getInstance().getMsgManager().getMsgContentModel(msg.content);
            if (msg.baseContentMsgModel != null) msg.type = msg.baseContentMsgModel.type;
        }
        return msg;
    }

    @Override
    protected void onDestroy() {
        // Stops updates for this channel from reaching a closed screen.
        WKIM.getInstance().getMsgManager().removeRefreshMsgListener(listenerKey());
        // A chat resumed after this one (the one this screen closes back to) keeps its endpoints.
        if (endpointsOwner == this) {
            endpointsOwner = null;
            EndpointManager.getInstance().remove("refresh_crystal_gift");
            EndpointManager.getInstance().remove("video_call_msg_touch_");
            EndpointManager.getInstance().remove("audio_call_msg_touch_");
            EndpointManager.getInstance().remove("reset_chat_bg");
            EndpointManager.getInstance().remove("emoji_click");
        }
        // The group endpoints are kept only for a group chat resumed after this one.
        if (channelType == WKChannelType.GROUP) {
            // The group endpoints stay only if the current owner is another group chat; this one's
            // exit handler is always removed.
            if (endpointsOwner == null || endpointsOwner.channelType != WKChannelType.GROUP) {
                EndpointManager.getInstance().remove("chat_group_get_pinned_entity");
                EndpointManager.getInstance().remove("chat_group_get_member_count");
                EndpointManager.getInstance().remove("chat_group_pinned_update_notify");
            }
            EndpointManager.getInstance().remove(listenerKey());
        }
        super.onDestroy();
    }

    // ---- IConversationContext

    @Override
    public void sendMessage(WKMessageContent messageContent) {
        WKMsg msg = new WKMsg();
        msg.channelID = channelId;
        msg.channelType = channelType;
        msg.type = messageContent.type;
        msg.baseContentMsgModel = messageContent;
        WKChannel channel = getChatChannelInfo();
        if (channel != null) {
            msg.setting = new WKMsgSetting();
            // The receipt flag is copied from the channel; for an unknown channel the message is
            // sent without settings.
            msg.setting.receipt = channel.receipt;
        }
        WKSendMsgUtils.getInstance().sendMessage(msg);
    }

    @Override
    public void chatRecyclerViewScrollToEnd() {
        clearUnread();
        // With no rows there is nothing to scroll to, but the unread bar is still cleared.
        if (chatAdapter.getItemCount() > 0) wkVBinding.recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
    }

    @Override
    public View getRecyclerViewLayout() {
        return wkVBinding.recyclerView;
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void tipsMsg(String tips) {
        WKToastUtils.getInstance().showToast(tips);
    }

    @Override
    public ChatAdapter getChatAdapter() {
        return chatAdapter;
    }

    @Override
    public WKChannel getChatChannelInfo() {
        // The channel is looked up again on each call, so title and receipt settings follow the
        // IM's current data.
        return WKIM.getInstance().getChannelManager().getChannel(channelId, channelType);
    }

    @Override
    public AppCompatActivity getChatActivity() {
        return this;
    }

    @Override
    public boolean isShowChatActivity() {
        return resumed;
    }

    @Override
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(wkVBinding.chatInputPanel.editText.getWindowToken(), 0);
    }

    @Override
    public void setEditContent(String content) {
        wkVBinding.chatInputPanel.editText.setText(content);
    }

    // Replies, edits, multiple choice, calls and cards are not offered on this screen.

    @Override
    public void showReply(WKMsg msgModel) {
    }

    @Override
    public WKMsg getReplyMsg() {
        return null;
    }

    @Override
    public void setTitleRightText(String text) {
    }

    @Override
    public void onViewPicture(boolean mIsSrcViewDraw) {
    }

    @Override
    public void onVideoCalling() {
    }

    @Override
    public void onAudioCalling() {
    }

    @Override
    public void showEdit(WKMsg msgModel) {
    }

    @Override
    public void sendCardMsg() {
    }

    @Override
    public void deleteOperationMsg() {
    }

    @Override
    public void onFilePick() {
        // The chosen files come back through chooseFileLauncher, which sends them.
        chooseFileLauncher.launch(new Intent(this, ChooseFileActivity.class));
    }

    @Override
    public void showMultipleChoice() {
    }

    @Override
    public void onChatAvatarClick(String uid, boolean isLongClick) {
    }

    @Override
    public void onMsgViewed(WKMsg msg, int id) {
    }

    /** A crystal gift to this chat: the 1:1 form, or in a group the group form, which asks this screen for the member count and a member. */
    @Override
    public void sendCrystalGiftMsg() {
        WKChannel channel = new WKChannel(channelId, channelType);
        // Any type other than a group gets the 1:1 dialog.
        if (channelType != WKChannelType.GROUP) {
            new cn.telrenix.im.crystalgift.dialog.SendCrystalGiftDialog(this, channel).show();
            return;
        }
        cn.telrenix.im.crystalgift.dialog.GroupSendCrystalGiftDialog dialog = new cn.telrenix.im.crystalgift.dialog.GroupSendCrystalGiftDialog(this, channel);
        dialog.crystalGiftGroupListener = des -> {
            if ("crystalGiftNum".equals(des)) {
                // The dialog's maximum count is the group's member count.
                dialog.setMaxCrystalGiftCount(WKIM.getInstance().getChannelMembersManager().getMemberCount(channelId, channelType));
            } else if ("selectMember".equals(des)) {
                List<com.chat.base.entity.BottomSheetItem> items = new ArrayList<>();
                for (com.xinbida.wukongim.entity.WKChannelMember member : WKIM.getInstance().getChannelMembersManager().getMembers(channelId, channelType)) {
                    // The user is left out of the member list, and each remaining member's item
                    // selects that member in the dialog.
                    if (TextUtils.equals(member.memberUID, WKConfig.getInstance().getUid())) continue;
                    items.add(new com.chat.base.entity.BottomSheetItem(member.memberName, 0, () -> dialog.selectMember(member)));
                }
                com.chat.base.utils.WKDialogUtils.getInstance().showBottomSheet(this, "", true, items);
            }
        };
        dialog.show();
    }
}
