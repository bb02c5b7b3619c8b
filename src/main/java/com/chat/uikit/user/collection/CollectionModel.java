/*
 * Wraps the favorites REST calls behind one shared instance and turns each network result into a
 * status code plus message for the caller. Every method builds its request from CollectionService
 * through the base model's createService and request helpers, then forwards both success and
 * failure to the listener, so callers test the code for 200 themselves. The list query reports a
 * fixed 200 on success because its response type carries no status field; the write calls pass
 * through the server's own status and message.
 */
package com.chat.uikit.user.collection;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;

public class CollectionModel extends WKBaseModel {
    private CollectionModel() {

    }

    /**
     * Returns the single instance. The holder class is loaded on the first call, so creation is
     * lazy, and JVM class initialization makes it happen once.
     */
    public static CollectionModel getInstance() {
        return CollectionModelBinder.collectionModel;
    }

    private static class CollectionModelBinder {
        static final CollectionModel collectionModel = new CollectionModel();
    }

    // 我的收藏列表 可根据keyword和type进行搜索
    public void getCollections(String keyword, int type, String page_index, String page_size, IGetCollections callback) {
        request(this.createService(CollectionService.class).getMyCollections(keyword, type, page_index, page_size),
                new IRequestResultListener<CollectionResult>() {
                    @Override
                    public void onSuccess(CollectionResult result) {
                        callback.onResult(200, "", result);

                    }

                    @Override
                    public void onFail(int code, String msg) {
                        callback.onResult(code, msg, null);
                    }
                });
    }

    // 添加收藏
    public void collectionsAdd(String channelId, byte channelType,
                               int type, String uniqueKey, String authorName, String authorUid, String payload, ICommonListener listener) {
        // The keys are the request field names sent to the server; payload is sent as the string
        // given.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel_id", channelId);
        jsonObject.put("channel_type", channelType);
        jsonObject.put("type", type);
        jsonObject.put("unique_key", uniqueKey);
        jsonObject.put("author_name", authorName);
        jsonObject.put("author_uid", authorUid);
        jsonObject.put("payload", payload);
        request(this.createService(CollectionService.class).collectionsAdd(jsonObject),
                new IRequestResultListener<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // Success here means the request completed; the callback still gets the
                        // server's status, which may differ from 200.
                        listener.onResult(result.status, result.msg);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        listener.onResult(code, msg);
                    }
                });
    }

    // 删除收藏
    public void collectionsDel(String uniqueKey, ICommonListener listener) {
        // Deletion is keyed only by unique_key.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unique_key", uniqueKey);
        request(this.createService(CollectionService.class).collectionsDel(jsonObject),
                new IRequestResultListener<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        listener.onResult(result.status, result.msg);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        listener.onResult(code, msg);
                    }
                });
    }

    // 将除笔记类型以外的任意类型的收藏内容转换为笔记类型

    public void collectionsCovert(String uniqueKey, ICommonListener listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unique_key", uniqueKey);
        request(this.createService(CollectionService.class).collectionsCovert(jsonObject),
                new IRequestResultListener<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        listener.onResult(result.status, result.msg);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        listener.onResult(code, msg);
                    }
                });
    }


    /**
     * Sends content as the value to store for the note; NoteEditActivity passes the whole updated
     * payload JSON string here.
     */
    public void collectionsEdit(String uniqueKey, String content, ICommonListener listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unique_key", uniqueKey);
        jsonObject.put("content", content);
        request(this.createService(CollectionService.class).collectionsEdit(jsonObject),
                new IRequestResultListener<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        listener.onResult(result.status, result.msg);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        listener.onResult(code, msg);
                    }
                });
    }

    /**
     * Callback for the list query: code 200 with a result on success, otherwise the failure code,
     * message and a null result.
     */
    public interface IGetCollections {
        void onResult(int code, String msg, CollectionResult result);
    }
}
