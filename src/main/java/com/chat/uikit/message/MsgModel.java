/*
 * Lazily created singleton that builds JSON bodies for MsgService and turns the typed reply into
 * an ICommonListener answer: 200 with an empty message on success, otherwise the failure's code
 * and message.
 */
package com.chat.uikit.message;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;

import java.util.List;

/**
 * Message requests of the chat screen.
 */
public class MsgModel extends WKBaseModel {
    private MsgModel() {
    }

    private static class MsgModelBinder {
        static final MsgModel msgModel = new MsgModel();
    }

    public static MsgModel getInstance() {
        return MsgModelBinder.msgModel;
    }

    /** Tells the server the messages were read; the listener hears 200 on success. */
    public void readedMsgs(String channelID, byte channelType, List<String> messageIds, ICommonListener listener) {
        // The keys are snake_case. fastjson writes channel_type as a number and message_ids as a
        // JSON array.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel_id", channelID);
        jsonObject.put("channel_type", channelType);
        jsonObject.put("message_ids", messageIds);
        request(createService(MsgService.class).readedMsgs(jsonObject), new IRequestResultListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
                listener.onResult(200, "");
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResult(code, msg);
            }
        });
    }
}
