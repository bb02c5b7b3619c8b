/*
 * Shows saved collection items in a list, picking each row's layout from the item's type and
 * filling that row from fields read out of the item's JSON payload. Every row also gets a
 * long-press popup menu. Its forward entry sends the decoded message content to each chat the user
 * picks. Its convert-to-note and delete entries are handed to the listener set through
 * addListener. Any exception during binding, such as a payload that is not valid JSON, is caught
 * and printed, so that row stays partly bound.
 */
package com.chat.uikit.user.collection;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.telrenix.im.file.BindUtils;
import cn.telrenix.im.file.FileSizeFormatter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.config.WKApiConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChatChooseContacts;
import com.chat.base.endpoint.entity.ChooseChatMenu;
import com.chat.base.entity.PopupMenuItem;
import com.chat.base.glide.GlideUtils;
import com.chat.base.ui.components.AvatarView;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKFileUtils;
import com.chat.uikit.R;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKMsgSetting;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The numbers given to addItemType must match what CollectionEntity.getItemType returns, which is
 * its raw type field; a type with no registered layout is not covered by this constructor.
 */
public class CollectionAdapter extends BaseMultiItemQuickAdapter<CollectionEntity, BaseViewHolder> {
    CollectionAdapter(){
        // item types: 1 text, 9 note, 2 image, 5 video, 4 voice, 8 file
        addItemType(1, R.layout.item_collection_txt_layout);
        // Text (1) and note (9) share one layout, which is why convert binds both through
        // tvTxtContent.
        addItemType(9, R.layout.item_collection_txt_layout);
        addItemType(2, R.layout.item_collection_img_layout);
        addItemType(5, R.layout.item_collection_video_layout);
        addItemType(4, R.layout.item_collection_audio_layout);
        addItemType(8, R.layout.item_collection_file_layout);
    }
    /**
     * Refreshed from getContext at the start of every convert call; only the convert-to-note label
     * reads it.
     */
    private Context context;
    /**
     * Only one listener is kept, and it may be null, so each menu action checks it before calling.
     */
    private ICollectionClick listener;
    public interface ICollectionClick{
        void onDelClick(CollectionEntity entity);
        void onConvertToNoteClick(CollectionEntity entity);
    }
    public void addListener(ICollectionClick listener){
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectionEntity entity) {
        context = getContext();
        try {
            AvatarView avatarView = helper.findView(R.id.avatarView);
            // The avatar is set before the payload is parsed, so even a row whose JSON fails still
            // shows its avatar, name and time.
            avatarView.setSize(25,12);
            avatarView.showAvatar(entity.channel_id,entity.channel_type);

            helper.setText(R.id.tvName,entity.author_name);
            helper.setText(R.id.tvTime,entity.created_at);
            // A payload that is not valid JSON throws here and jumps to the catch, so that row
            // gets no type-specific content and no long-press menu.
            JSONObject jsonObject = new JSONObject(entity.payload);
            switch (entity.type){
                case 1:
                case 9:
                    String content = jsonObject.optString("content");
                    helper.setText(R.id.tvTxtContent,content);
                    break;
                case 2:
                    String url = jsonObject.optString("url");
                    ImageView imageView = helper.findView(R.id.ivContent);
                    // An empty url skips loading, so the image view keeps whatever it showed
                    // before; rows are recycled views.
                    if (!TextUtils.isEmpty(url)) GlideUtils.getInstance().showImg(getContext(), WKApiConfig.getShowUrl(url), imageView);
                    break;
                case 4:
                    // optString gives "" when timeTrad is missing, which shows as " S"; a timeTrad
                    // of 12 shows "12 S".
                    helper.setText(R.id.tvAudioDuration,String.format("%s S",jsonObject.optString("timeTrad")));
                    break;
                case 5:
                    String cover = jsonObject.optString("cover");
                    ImageView video = helper.findView(R.id.imageView);
                    if (!TextUtils.isEmpty(cover)) GlideUtils.getInstance().showImg(getContext(), WKApiConfig.getShowUrl(cover), video);
                    break;
                case 8:
                    String fileName = jsonObject.optString("fileName");
                    // An empty or non-numeric "fileSize" reads as 0, so the bind still sets the
                    // name and size text and the long-press menu.
                    long fileSize = jsonObject.optLong("fileSize");
                    helper.setText(R.id.tvFileSize,FileSizeFormatter.formatFileSize(getContext(), fileSize));
                    helper.setText(R.id.tvFileName,fileName);
                    // The file type taken from the name picks the icon that bindFileTypeView draws
                    // into the frame and image view.
                    String suffix = WKFileUtils.getInstance().getFileTypeFromName(fileName);
                    FrameLayout fryFileType = helper.findView(R.id.fryFileType);
                    ImageView ivFileType = helper.findView(R.id.ivFileType);
                    BindUtils.Companion.bindFileTypeView(suffix, fryFileType, ivFileType);
                    break;
            }

            LinearLayout llRoot = helper.findView(R.id.itemRoot);
            List<PopupMenuItem> items = new ArrayList<>();
            // The payload is decoded a second time, as message content for forwarding; null means
            // the SDK could not decode it, and then no forward item is added.
            WKMessageContent msgModel = WKIM.getInstance().getMsgManager().getMsgContentModel(entity.payload);
            if (msgModel!=null){
                // Mentions are cleared so the forwarded copy does not mention everyone, or the
                // original targets, in the chat it is sent to.
                msgModel.mentionAll = 0;
                msgModel.mentionInfo = null;
                ChooseChatMenu chooseChatMenu = new ChooseChatMenu(new ChatChooseContacts(result -> {
                    // An empty or cancelled selection sends nothing; otherwise one message goes to
                    // each chosen channel, in order.
                    if (result==null || result.isEmpty())return;
                    for (int i = 0; i < result.size(); i++) {
                        WKChannel channel = result.get(i);
                        WKMsgSetting setting = new WKMsgSetting();
                        // Each send takes its receipt flag from the target channel, not from the
                        // original message.
                        setting.receipt = channel.receipt;
                        WKIM.getInstance().getMsgManager().sendMessage(msgModel,setting,channel.channelID,channel.channelType);
                    }
                }), msgModel);
                // Forward does not send anything itself; it asks the "chat_show_choose_chat"
                // endpoint to open the picker, which later calls the callback above.
                items.add(new PopupMenuItem(getContext().getString(R.string.base_forward),R.mipmap.msg_forward, () ->
                        EndpointManager.getInstance().invoke("chat_show_choose_chat",chooseChatMenu)
                ));
            }
            // Only plain text (type 1) can be converted; notes (type 9) and media rows never get
            // this entry.
            if (entity.type == 1) {
                items.add(new PopupMenuItem(context.getString(R.string.convert_to_note_edit), R.mipmap.msg_forward, () -> {
                    if (listener != null) listener.onConvertToNoteClick(entity);
                }));
            }
            // Delete is always added, so every row that binds without an exception has at least
            // this entry.
            items.add(new PopupMenuItem(getContext().getString(R.string.base_delete),R.mipmap.msg_delete, () -> {
                if (listener!=null){
                    listener.onDelClick(entity);
                }
            }));
            // The popup is tied to the row's root layout, so a long press anywhere on the row
            // opens it.
            WKDialogUtils.getInstance().setViewLongClickPopup(llRoot,items);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
