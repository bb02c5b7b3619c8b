/*
 * Builds the JSON body for one page of archived messages in a channel and passes it to the base
 * model's request helper, which reports the result to the listener.
 */
package com.chat.uikit.message;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.IRequestResultListener;

public final class ArchiveHistoryModel extends WKBaseModel {

    public void load(
        String chatId,
        byte type,
        String lastId,
        String beforeId,
        IRequestResultListener<ArchiveHistoryPage> listener
    ) {
        JSONObject body = new JSONObject();
        body.put("channel_id", chatId);
        body.put("channel_type", type);
        body.put("anchor_message_id", lastId);
        body.put("before_message_id", beforeId);
        // Each request asks for a fixed page of 20 messages, counted back from the anchor and
        // before ids.
        body.put("limit", 20);
        request(createService(MsgService.class).archiveHistory(body), listener);
    }
}
