/*
 * Stores and applies a background choice for each channel. A choice is an index plus an optional
 * path to a custom image, and it is kept as a small JSON string in shared preferences under a key
 * built from the channel id and type. getChatBgSetting reads the choice back, and setChatBg writes
 * it while keeping any earlier custom path. getChannelSettingsData turns the stored choice into
 * the rows shown in the picker, and bindChatBgView paints one row onto an ImageView. Index 0 is
 * the default picture, 1 to COUNT are bundled pictures mapped by getChatBgResId, and -1 is the
 * custom image.
 */
package com.chat.uikit.chat.settings;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.glide.GlideUtils;
import com.chat.uikit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatBgManager {
    /**
     * Number of bundled backgrounds after the default. getChannelSettingsData adds indexes 1
     * through COUNT, and getChatBgResId maps exactly that range.
     */
    public static final int COUNT = 6;

    private static class ChatBgManagerBinder {
        static final ChatBgManager manager = new ChatBgManager();
    }

    private ChatBgManager() {
    }

    public static ChatBgManager getInstance() {
        return ChatBgManagerBinder.manager;
    }

    public static void init(Context context) {
    }


    /**
     * The picker cells and the preview screen both draw through here. A bundled choice first
     * clears any bitmap that a recycled view still shows, then sets its picture as the background.
     * Any index outside 0 to 6 other than -1 falls back to the default picture. For -1, Glide
     * loads the file only if it exists; otherwise the view is left as it was. A null path makes
     * the File constructor throw, and the catch absorbs it.
     */
    public static void bindChatBgView(Context context, ImageView view, ChatBgSetting setting) {
        if (view == null || setting == null) return;
        try {
            // index -1 means a custom image picked from the album
            if (setting.index != -1) {
                if (setting.index == 0) {
                    view.setImageBitmap(null);
                    view.setBackgroundResource(R.mipmap.chat_bg_default);
                } else {
                    int resId = getChatBgResId(setting.index);
                    view.setImageBitmap(null);
                    if (resId != -1) {
                        view.setBackgroundResource(resId);
                    } else {
                        view.setBackgroundResource(R.mipmap.chat_bg_default);
                    }
                }
            } else {
                File file = new File(setting.localBg);
                if (file.exists()) {
                    GlideUtils.getInstance().showImgAsBitmap(context, file.getAbsolutePath(), view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fresh default (index 0, no path) when nothing is stored, the parsed values when
     * the JSON reads, and null when parsing fails. Keys missing from the JSON keep the constructor
     * defaults.
     */
    public static ChatBgSetting getChatBgSetting(String channelId, byte channelType) {
        String spKey = getSPKey(channelId, channelType);
        String json = WKSharedPreferencesUtil.getInstance().getSP(spKey, "");
        if (TextUtils.isEmpty(json)) {
            return new ChatBgSetting();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                ChatBgSetting chatBgSetting = new ChatBgSetting();
                if (jsonObject.has("index")) {
                    chatBgSetting.index = jsonObject.getInt("index");
                }
                if (jsonObject.has("localBg")) {
                    chatBgSetting.localBg = jsonObject.getString("localBg");
                }
                return chatBgSetting;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * For example, channel "abc" with type 2 gives "abc_bg_2". A null id is concatenated as
     * "null".
     */
    private static String getSPKey(String channelId, byte channelType) {
        String spKey = "" + channelId + "_bg_" + channelType;
        return spKey;
    }

    /**
     * Reads the old value before writing, so a setting with an empty path, such as a bundled pick,
     * keeps the custom image on record and it stays in the picker list. A null setting is ignored.
     */
    public static void setChatBg(String channelId, byte channelType, ChatBgSetting setting) {
        if (setting == null) return;
        ChatBgSetting oldChatBgSetting = getChatBgSetting(channelId, channelType);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", setting.index);
            // keep the previously chosen custom image when the new setting has none
            if (TextUtils.isEmpty(setting.localBg) && oldChatBgSetting != null && !TextUtils.isEmpty(oldChatBgSetting.localBg)) {
                jsonObject.put("localBg", oldChatBgSetting.localBg);
            } else {
                jsonObject.put("localBg", setting.localBg);
            }

            String spKey = getSPKey(channelId, channelType);
            String json = jsonObject.toString();
            WKSharedPreferencesUtil.getInstance().putSP(spKey, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getChatBgResId(int index) {
        switch (index) {
            case 1:
                return R.mipmap.chat_bg_1;
            case 2:
                return R.mipmap.chat_bg_2;
            case 3:
                return R.mipmap.chat_bg_3;
            case 4:
                return R.mipmap.ic_chat_bg;
            case 5:
                return R.mipmap.chat_bg_5;
            case 6:
                return R.mipmap.chat_bg_6;
            default:
                return -1;
        }
    }

    /**
     * Builds the picker rows in display order: the custom image if its file still exists, then the
     * default, then indexes 1 to COUNT. The row matching the stored index is marked selected.
     * Example: a stored {index:3, localBg:"/a.jpg"} with the file present gives eight rows (-1, 0,
     * 1 to 6), with row 3 selected. If the stored index is -1 but the file is gone, no row is
     * selected.
     */
    public static List<ChatBgSetting> getChannelSettingsData(String channelId, byte channelType) {
        List<ChatBgSetting> list = new ArrayList<>();
        final ChatBgSetting chatBgSetting = ChatBgManager.getChatBgSetting(channelId, channelType);
        try {
            ChatBgSetting defaultSetting = new ChatBgSetting();
            if (chatBgSetting == null) {
                defaultSetting.selected = true;
                list.add(defaultSetting);
                for (int i = 1; i <= COUNT; i++) {
                    ChatBgSetting setting = new ChatBgSetting(i);
                    list.add(setting);
                }
            } else {
                if (!TextUtils.isEmpty(chatBgSetting.localBg)) {
                    File file = new File(chatBgSetting.localBg);
                    if (file.exists()) {
                        ChatBgSetting setting = new ChatBgSetting(-1);
                        setting.localBg = chatBgSetting.localBg;
                        if (chatBgSetting.index == -1) {
                            setting.selected = true;
                        }
                        list.add(setting);
                    }
                }
                if (chatBgSetting.index == 0) {
                    defaultSetting.selected = true;
                }
                list.add(defaultSetting);
                for (int i = 1; i <= COUNT; i++) {
                    ChatBgSetting setting = new ChatBgSetting(i);
                    if (chatBgSetting.index == i) {
                        setting.selected = true;
                    }
                    list.add(setting);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
