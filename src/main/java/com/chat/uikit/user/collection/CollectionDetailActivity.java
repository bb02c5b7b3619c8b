/*
 * Shows one saved collection item in full, taken as a serialized entity from the "entity" intent
 * extra. The item's type decides which detail view is made visible and how it is filled from the
 * JSON payload. The video view opens a player, the voice view plays audio, and the file row opens
 * a file screen. The title-bar button, and a long press on an image, open a bottom sheet with
 * actions: forward, save image, convert to note, and delete. Convert and delete call the server
 * through CollectionModel, report success through named endpoints, and then close the screen. The
 * voice player is a shared singleton, so this screen registers a listener on it and removes that
 * listener when destroyed.
 */
package com.chat.uikit.user.collection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telrenix.im.file.BindUtils;
import cn.telrenix.im.file.FileDetailActivity;
import cn.telrenix.im.file.FileSizeFormatter;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConstants;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChatChooseContacts;
import com.chat.base.endpoint.entity.ChooseChatMenu;
import com.chat.base.endpoint.entity.PlayVideoMenu;
import com.chat.base.entity.BottomSheetItem;
import com.chat.base.glide.GlideUtils;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.ud.WKDownloader;
import com.chat.base.net.ud.WKProgressManager;
import com.chat.base.ui.Theme;
import com.chat.base.utils.ImageUtils;
import com.chat.base.utils.WKCommonUtils;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKFileUtils;
import com.chat.base.utils.WKLogUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActCollectionDetailLayoutBinding;
import com.chat.uikit.feed.FeedCollectionLinks;
import com.chat.uikit.view.WKPlayVoiceUtils;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKMsgSetting;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CollectionDetailActivity extends WKBaseActivity<ActCollectionDetailLayoutBinding> {
    /**
     * Set in initPresenter, then read with no null check by setTitle, initView and showPopDialog,
     * so the "entity" extra must be present.
     */
    private CollectionEntity collectionEntity;
    /**
     * Only created for text shown from a feed post; onDestroy closes it.
     */
    private FeedCollectionLinks feedLinks;

    @Override
    protected ActCollectionDetailLayoutBinding getViewBinding() {
        return ActCollectionDetailLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        // type 9 is a note
        if (collectionEntity.type == 9) {
            titleTv.setText(getString(R.string.note_title));
        } else {
            titleTv.setText(R.string.collection_detail_title);
        }
    }

    @Override
    protected int getRightIvResourceId(ImageView iv) {
        return R.mipmap.ic_ab_other;
    }

    /**
     * Opens the same action sheet that a long press on an image opens.
     */
    @Override
    protected void rightLayoutClick() {
        showPopDialog();
    }

    @Override
    protected void initPresenter() {
        collectionEntity = (CollectionEntity) getIntent().getSerializableExtra("entity");


    }

    @Override
    protected void initView() {
        // The header is filled before the payload is parsed, so it still shows when the JSON is
        // invalid.
        wkVBinding.avatarView.setSize(42, 20);
        wkVBinding.avatarView.showAvatar(collectionEntity.channel_id, collectionEntity.channel_type);
        wkVBinding.tvName.setText(collectionEntity.author_name);
        wkVBinding.tvTime.setText(getString(R.string.collect_by_time, collectionEntity.created_at));
        try {
            // Invalid JSON throws here; the catch then leaves every type-specific view hidden,
            // showing only the header.
            JSONObject jsonObject = new JSONObject(collectionEntity.payload);
            switch (collectionEntity.type) {
                case 1:
                case 9:
                    wkVBinding.tvDetail.setVisibility(View.VISIBLE);
                    wkVBinding.tvDetail.setText(jsonObject.optString("content"));
                    // Collections saved from a feed post get link handling on their text.
                    if (collectionEntity.unique_key != null
                            && collectionEntity.unique_key.matches("feed_[1-9][0-9]*")) {
                        // matches needs the whole key to fit the pattern: "feed_42" passes, while
                        // "feed_0", "feed_042" and "feed_42x" do not.
                        feedLinks = new FeedCollectionLinks(this);
                        feedLinks.bind(wkVBinding.tvDetail, jsonObject.optString("content"));
                    }
                    break;
                case 2:
                    wkVBinding.ivDetail.setVisibility(View.VISIBLE);
                    String url = jsonObject.optString("url");
                    if (!TextUtils.isEmpty(url))
                        GlideUtils.getInstance().showImg(this, WKApiConfig.getShowUrl(url), wkVBinding.ivDetail);
                    // Returning true consumes the long press, so no click also fires on the image.
                    wkVBinding.ivDetail.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showPopDialog();
                            return true;
                        }
                    });
                    break;
                case 5:
                    wkVBinding.fryVideoDetail.setVisibility(View.VISIBLE);
                    String cover = jsonObject.optString("cover");
                    if (!TextUtils.isEmpty(cover))
                        GlideUtils.getInstance().showImg(this, WKApiConfig.getShowUrl(cover), wkVBinding.imageCover);
                    wkVBinding.playIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Play prefers a local file named by localPath if it still exists on
                            // disk; otherwise it falls back to the remote url.
                            String path = "";
                            try {
                                if (jsonObject.has("localPath")) {
                                    String localPath = jsonObject.optString("localPath");
                                    File file = new File(localPath);
                                    if (file.exists()) {
                                        path = file.getAbsolutePath();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If localPath was missing or its file is gone, path is still "" here
                            // and the server url is used in its place.
                            path = TextUtils.isEmpty(path) ? WKApiConfig.getShowUrl(jsonObject.optString("url")) : path;
                            PlayVideoMenu playVideoMenu = new PlayVideoMenu(CollectionDetailActivity.this, wkVBinding.playIv, "视频"
                                    , path, cover);
                            // The collection's unique_key is passed as the message id, since a
                            // collected video has no message of its own here.
                            playVideoMenu.messageId = collectionEntity.unique_key;
                            EndpointManager.getInstance().invoke("play_video", playVideoMenu);
                        }
                    });
                    break;
                case 4:
                    WKLogUtils.d("guoxc ---TYPE_AUDIO- " + collectionEntity);
                    wkVBinding.llyVoiceDetail.setVisibility(View.VISIBLE);
                    wkVBinding.playBtn.setProgressColor(Theme.colorAccount);
                    // The button starts in its play state; the listener below switches it to pause
                    // while audio plays.
                    wkVBinding.playBtn.setPlay();
                    wkVBinding.voiceTimeTv.setText(String.format("%s S", jsonObject.optString("timeTrad")));
                    String waveform = jsonObject.optString("waveform");
                    // The payload stores the waveform as base64, and it is decoded to the raw
                    // bytes the waveform view draws.
                    byte[] waveformData = WKCommonUtils.getInstance().base64Decode(waveform);
                    wkVBinding.voiceWaveform.setWaveform(waveformData);
                    wkVBinding.playBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The player is a single shared instance, so this stops whatever audio
                            // it is playing, not just this item's.
                            if (WKPlayVoiceUtils.getInstance().isPlaying()) {
                                WKPlayVoiceUtils.getInstance().stopPlay();
                                WKLogUtils.d("guoxc ---isPlaying- ");
                            } else {
                                try {
                                    if (jsonObject.has("localPath")) {
                                        String localPath = jsonObject.optString("localPath");
                                        File file = new File(localPath);
                                        if (file.exists()) {
                                            // filePath is a field, not a local, so once it is set
                                            // here later clicks go straight to the final else
                                            // branch.
                                            filePath = file.getAbsolutePath();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String voiceUrl = jsonObject.optString("url");
                                if (TextUtils.isEmpty(filePath)) {
                                    // Cache directory per conversation: for channel_type 2 and
                                    // channel_id "g1" it is voiceDir + "2/g1/", created if absent,
                                    // and then the file name taken from the url is added.
                                    String path = WKConstants.voiceDir + collectionEntity.channel_type + "/" + collectionEntity.channel_id + "/";
                                    WKFileUtils.getInstance().createFileDir(path);
                                    path = path + WKFileUtils.getInstance().getName(voiceUrl);
                                    File file = new File(path);
                                    if (file.exists()) {
                                        String localPath = file.getAbsolutePath();
                                        wkVBinding.playBtn.setPlay();
                                        WKPlayVoiceUtils.getInstance().playVoice(localPath, voiceUrl);
                                    } else {
                                        // The button shows loading from 0 and is then updated with
                                        // each progress value from the downloader.
                                        wkVBinding.playBtn.enableLoading(0);
                                        WKDownloader.Companion.getInstance().download(WKApiConfig.getShowUrl(voiceUrl), path, new WKProgressManager.IProgress() {
                                            @Override
                                            public void onProgress(Object tag, int progress) {
                                                wkVBinding.playBtn.enableLoading(progress);
                                            }

                                            @Override
                                            public void onSuccess(Object tag, String path) {
                                                // Playback starts only when the downloader reports a
                                                // non-empty saved path.
                                                if (!TextUtils.isEmpty(path)) {
                                                    wkVBinding.playBtn.setPlay();
                                                    WKPlayVoiceUtils.getInstance().playVoice(path, voiceUrl);
                                                }
                                            }

                                            @Override
                                            public void onFail(Object tag, String msg) {

                                            }
                                        });
                                    }
                                } else {
                                    wkVBinding.playBtn.setPlay();
                                    WKPlayVoiceUtils.getInstance().playVoice(filePath, voiceUrl);
                                }
                            }
                        }
                    });
                    // Kept in a field so onDestroy can remove it from the shared player. Progress
                    // moves the waveform and shows pause; completion and stop both reset the
                    // waveform to 0 and show play.
                    listener = new WKPlayVoiceUtils.IPlayListener() {
                        @Override
                        public void onCompletion(String voicePath) {
                            wkVBinding.voiceWaveform.setProgress(0);
                            wkVBinding.playBtn.setPlay();

                        }

                        @Override
                        public void onProgress(String voicePath, float per) {
                            wkVBinding.voiceWaveform.setProgress(per);
                            wkVBinding.playBtn.setPause();
                        }

                        @Override
                        public void onStop(String voicePath) {
                            wkVBinding.voiceWaveform.setProgress(0);
                            wkVBinding.playBtn.setPlay();

                        }
                    };
                    WKPlayVoiceUtils.getInstance().setPlayListener(listener);


                    break;
                case 8:
                    wkVBinding.llyFileCollectionDetail.setVisibility(View.VISIBLE);
                    String fileName = jsonObject.optString("fileName");
                    // An empty or non-numeric "fileSize" reads as 0, so the file row still gets its
                    // click handler.
                    long fileSize = jsonObject.optLong("fileSize");
                    wkVBinding.tvFileSize.setText(FileSizeFormatter.formatFileSize(this, fileSize));
                    wkVBinding.tvFileName.setText(fileName);
                    String suffix = WKFileUtils.getInstance().getFileTypeFromName(fileName);
                    BindUtils.Companion.bindFileTypeView(suffix,
                            wkVBinding.fryFileType, wkVBinding.ivFileType);
                    // The file screen gets the raw fields: fileSize as a string ("" when missing),
                    // and localPath as "" when the key is absent.
                    wkVBinding.llyFileCollectionDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CollectionDetailActivity.this, FileDetailActivity.class);
                            intent.putExtra("fileName", jsonObject.optString("fileName"));
                            intent.putExtra("fileSize", jsonObject.optString("fileSize"));
                            intent.putExtra("localPath", jsonObject.has("localPath") ? jsonObject.optString("localPath") : "");
                            intent.putExtra("url", jsonObject.optString("url"));
                            startActivity(intent);
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The feed link handler is closed first, and only if one was created for a feed-sourced
        // text.
        if (feedLinks != null) feedLinks.close();
        super.onDestroy();
        // Playback is stopped and the listener removed so the shared player stops calling into
        // this screen's views once it is gone.
        WKPlayVoiceUtils.getInstance().stopPlay();
        if (listener != null) WKPlayVoiceUtils.getInstance().removeListener(listener);
    }

    /**
     * Builds the action sheet: forward when the payload decodes, save image for type 2, convert
     * for type 1, and delete in every case.
     */
    public void showPopDialog() {
        List<BottomSheetItem> items = new ArrayList<>();
        WKMessageContent msgModel = WKIM.getInstance().getMsgManager().getMsgContentModel(collectionEntity.payload);
        if (msgModel != null) {
            msgModel.mentionAll = 0;
            msgModel.mentionInfo = null;
            ChooseChatMenu chooseChatMenu = new ChooseChatMenu(new ChatChooseContacts(result -> {
                if (result == null || result.isEmpty()) return;
                for (int i = 0; i < result.size(); i++) {
                    WKChannel channel = result.get(i);
                    WKMsgSetting setting = new WKMsgSetting();
                    setting.receipt = channel.receipt;
                    WKIM.getInstance().getMsgManager().sendMessage(msgModel, setting, channel.channelID, channel.channelType);
                }
            }), msgModel);
            items.add(new BottomSheetItem(getString(R.string.base_forward), R.mipmap.msg_forward, () ->
                    EndpointManager.getInstance().invoke("chat_show_choose_chat", chooseChatMenu)
            ));
        }
        if (collectionEntity.type == 2) {
            items.add(new BottomSheetItem(getString(R.string.save_img), R.mipmap.msg_download, () -> {
                // The bitmap is taken from the image view as drawn, so it saves the displayed
                // image rather than downloading the original.
                Bitmap bitmap = ImageUtils.getInstance().loadBitmapFromView(wkVBinding.ivDetail);
                ImageUtils.getInstance().saveBitmap(this, bitmap, true, s -> {
                    showToast(R.string.saved_album);
                });
            }));
        }
        if (collectionEntity.type == 1) {
            items.add(new BottomSheetItem(getString(R.string.convert_to_note_edit), R.mipmap.msg_forward, () -> {
                // Converts on the server by unique_key. On code 200 it announces "text_delete"
                // while type is still 1, sets type to 9, announces "note_refresh", opens the note
                // editor with the changed entity and closes; any other code shows the server
                // message.
                CollectionModel.getInstance().collectionsCovert(collectionEntity.unique_key,
                        (code, msg) -> {
                            if (200 == code) {
                                EndpointManager.getInstance().invoke("text_delete", collectionEntity);
                                // The type changes only in this local copy, which the note editor
                                // receives already marked as a note.
                                collectionEntity.type = 9;
                                EndpointManager.getInstance().invoke("note_refresh", collectionEntity);
                                Intent intent = new Intent(this, NoteEditActivity.class);
                                intent.putExtra("entity", collectionEntity);
                                startActivity(intent);
                                finish();
                            } else {
                                WKToastUtils.getInstance().showToast(msg);
                            }
                        });
            }));
        }
        // Deletes on the server by unique_key. On code 200 it announces "collection_delete_finish"
        // with the entity and closes the screen; otherwise it shows the server message.
        items.add(new BottomSheetItem(getString(R.string.base_delete), R.mipmap.msg_delete,
                () -> CollectionModel.getInstance().collectionsDel(collectionEntity.unique_key, new ICommonListener() {
                    @Override
                    public void onResult(int code, String msg) {
                        if (200 == code) {
                            EndpointManager.getInstance().invoke("collection_delete_finish", collectionEntity);
                            finish();
                        } else {
                            WKToastUtils.getInstance().showToast(msg);
                        }

                    }
                })));
        WKDialogUtils.getInstance().showBottomSheet(this, "", false, items);

    }

    /**
     * Stays null until the voice click finds an existing localPath file; TextUtils.isEmpty treats
     * null as empty, so the download path runs until then.
     */
    String filePath;
    WKPlayVoiceUtils.IPlayListener listener;
}
