/*
 * Lays out a conversation list. For each message, getDefItemViewType finds the provider registered
 * for its type, classes the message as sent, received or system, folds both into one view type and
 * caches the pair under it. onCreateDefViewHolder reads that pair, inflates the common row and
 * puts the provider's content view into it. convert fills the shared parts (alignment, avatar,
 * name, time, pin icon) and then lets the provider bind its content. The cache relies on
 * RecyclerView asking for a position's type before it creates or binds a holder of that type.
 */
package com.chat.base.msg;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.config.WKConfig;
import com.chat.base.databinding.ChatItemBaseLayoutBinding;
import com.chat.base.msgitem.WKChatBaseProvider;
import com.chat.base.msgitem.WKChatIteMsgFromType;
import com.chat.base.msgitem.WKContentType;
import com.chat.base.msgitem.WKMsgItemViewManager;
import com.chat.base.msgitem.WKUIChatMsgItemEntity;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The rows of a conversation: each message drawn by the provider of its type inside the common row.
 */
public class ChatAdapter extends BaseQuickAdapter<WKUIChatMsgItemEntity, BaseViewHolder> {
    public enum AdapterType {
        normalMessage, pinnedMessage
    }

    private final IConversationContext conversationContext;
    // view type -> {provider, from}
    private final SparseArray<Object[]> viewTypes = new SparseArray<>();

    /** The pinned list draws its rows as the conversation does, so both types share the rows. */
    public ChatAdapter(IConversationContext conversationContext, AdapterType adapterType) {
        // Layout id 0, because rows are built in onCreateDefViewHolder and not from a layout
        // resource.
        super(0);
        this.conversationContext = conversationContext;
    }

    @Override
    protected int getDefItemViewType(int position) {
        WKMsg msg = getData().get(position).wkMsg;
        WKChatBaseProvider provider = WKMsgItemViewManager.getInstance().getChatItemViewProvider(msg.type);
        WKChatIteMsgFromType from;
        // A tips provider always gives a system row. Unregistered message types land here too,
        // since the manager falls back to the tips provider for them.
        if (provider.getItemViewType() == WKContentType.WK_TIPS) {
            from = WKChatIteMsgFromType.SYSTEM;
        } else if (msg.fromUID != null && msg.fromUID.equals(WKConfig.getInstance().getUid())) {
            from = WKChatIteMsgFromType.SEND;
        } else {
            from = WKChatIteMsgFromType.RECEIVED;
        }
        // Each content type gets three slots, one per sender kind. Sent text is 1*3+0 = 3,
        // received text is 4, and a tip is -1*3+2 = -1, so distinct pairs never collide.
        int viewType = provider.getItemViewType() * 3 + from.ordinal();
        viewTypes.put(viewType, new Object[]{provider, from});
        return viewType;
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        Object[] type = viewTypes.get(viewType);
        WKChatBaseProvider provider = (WKChatBaseProvider) type[0];
        // Providers are single objects shared through WKMsgItemViewManager. This call points the
        // provider at this adapter's context and screen before it inflates a row.
        provider.attach(getContext(), conversationContext);
        ChatItemBaseLayoutBinding binding = ChatItemBaseLayoutBinding.inflate(LayoutInflater.from(getContext()), parent, false);
        binding.viewContentLayout.addView(provider.createChatViewItem(binding.viewContentLayout, (WKChatIteMsgFromType) type[1]));
        return createBaseViewHolder(binding.getRoot());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, WKUIChatMsgItemEntity item) {
        Object[] type = viewTypes.get(holder.getItemViewType());
        WKChatBaseProvider provider = (WKChatBaseProvider) type[0];
        WKChatIteMsgFromType from = (WKChatIteMsgFromType) type[1];
        ChatItemBaseLayoutBinding binding = ChatItemBaseLayoutBinding.bind(holder.itemView);
        boolean system = from == WKChatIteMsgFromType.SYSTEM;
        boolean received = from == WKChatIteMsgFromType.RECEIVED;
        binding.fullContentLayout.setGravity(from == WKChatIteMsgFromType.SEND ? Gravity.END : Gravity.START);
        binding.avatarView.setVisibility(received ? View.VISIBLE : View.GONE);
        if (received) binding.avatarView.showAvatar(item.wkMsg.fromUID, WKChannelType.PERSONAL);
        // Only received rows show a name, in groups or when the item asks for it, and the sender's
        // uid is what is shown.
        boolean showName = received && (item.showNickName || item.wkMsg.channelType == WKChannelType.GROUP);
        binding.receivedNameTv.setVisibility(showName ? View.VISIBLE : View.GONE);
        if (showName) binding.receivedNameTv.setText(item.wkMsg.fromUID);
        binding.messageMetaLayout.setVisibility(system ? View.GONE : View.VISIBLE);
        // The timestamp is in seconds and is scaled to milliseconds for Date.
        binding.messageTimeTv.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(item.wkMsg.timestamp * 1000)));
        binding.messagePinnedIv.setVisibility(item.isShowPinnedMessage ? View.VISIBLE : View.GONE);
        provider.bindData(holder.getAdapterPosition(), holder.itemView, item, from);
    }
}
