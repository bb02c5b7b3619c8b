/*
 * Sends pinned-message requests for one channel through MsgService and reports the outcome through
 * callbacks, from a lazily created singleton. Each method builds a JSON body holding channel_id
 * and channel_type plus its own fields, then hands the service call and a result listener to the
 * inherited request. The set/unset and clear-all calls turn success into code 200 with an empty
 * message and pass failure codes through unchanged, skipping a null listener. The sync call
 * reports only non-null successes and ignores failures.
 */
package com.chat.uikit.message.pinned;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.message.MsgService;

/**
 * 消息置顶
 */
public class PinnedModel extends WKBaseModel {

    /**
     * Private so the only instance is the one built by the holder class.
     */
    private PinnedModel() {
    }

    /**
     * The holder class is loaded, and the instance created, on the first getInstance call; JVM
     * class initialization makes this lazy and single.
     */
    private static class PinnedModelBinder {
        final static PinnedModel pinnedModel = new PinnedModel();
    }

    public static PinnedModel getInstance() {
        return PinnedModel.PinnedModelBinder.pinnedModel;
    }

    /**
     * 同步消息置顶
     *
     * @param channelID   频道id
     * @param channelType 频道类型 频道类型 2 群聊 1 私聊
     * @param version      最新版本号
     * @param listener    回调
     */
    public void asyncPinnedMsgs(String channelID, byte channelType, long version, iGetPinnedMsg listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel_id", channelID);
        jsonObject.put("channel_type", channelType);
        jsonObject.put("version", version);
        request(createService(MsgService.class).asyncGroupPinnedMsg(jsonObject), new IRequestResultListener<AsyncPinnedEntity>() {
            @Override
            public void onSuccess(AsyncPinnedEntity result) {

                // A null body is dropped without notice, and listener is not null-checked, so
                // callers must pass one.
                if (result != null) {
                    listener.onGet(result);
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * 设置或取消置顶消息,
     *
     * @param channelID   频道id
     * @param channelType 频道类型 频道类型 2 群聊 1 私聊
     * @param messageId   消息id
     * @param messageSeq  消息序号
     * @param listener    回调
     */
    public void onGroupPinnedAction(String channelID, byte channelType, String messageId, long messageSeq, ICommonListener listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel_id", channelID);
       jsonObject.put("channel_type", channelType);
        jsonObject.put("message_id", messageId);
        jsonObject.put("message_seq", messageSeq);
        request(createService(MsgService.class).setOrUnsetMsg2Pinned(jsonObject), new IRequestResultListener<CommonResponse>() {

            @Override
            public void onSuccess(CommonResponse result) {
                if (listener != null) {
                    // Success is always reported as 200 with an empty message whatever the
                    // response body holds, which is the code callers such as the detail screen
                    // test for.
                    listener.onResult(200, "");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (listener != null) {
                    listener.onResult(code, msg);
                }
            }
        });
    }


    /**
     * 群管理员一键清空所有置顶消息
     *
     * @param channelID   频道id
     * @param channelType 频道类型 频道类型 2 群聊 1 私聊
     * @param listener    回调
     */
    public void onGroupPinnedClearAll(String channelID, byte channelType, ICommonListener listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel_id", channelID);
        jsonObject.put("channel_type", channelType);
        // Uses a different service endpoint from the single set/unset call but reports results the
        // same way.
        request(createService(MsgService.class).removeGroupAllPinnedMsgs(jsonObject), new IRequestResultListener<CommonResponse>() {

            @Override
            public void onSuccess(CommonResponse result) {
                if (listener != null) {
                    listener.onResult(200, "");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (listener != null) {
                    listener.onResult(code, msg);
                }
            }
        });
    }

    /**
     * Callback for asyncPinnedMsgs; it fires only with a non-null result.
     */
    public interface iGetPinnedMsg {
        void onGet(AsyncPinnedEntity pinnedMessageList);
    }
}
