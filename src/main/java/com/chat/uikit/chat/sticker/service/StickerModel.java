/*
 * A singleton that turns each presenter call into a StickerService call and passes it to
 * WKBaseModel.request with the caller's listener, which receives the answer. Bodies are built as
 * fastjson JSONObjects. The reorder and delete calls share one body shape, a "paths" array.
 */
package com.chat.uikit.chat.sticker.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.chat.sticker.entity.Sticker;
import com.chat.uikit.chat.sticker.entity.StickerDetail;
import com.chat.uikit.chat.sticker.entity.StoreEntity;

import java.util.Arrays;
import java.util.List;

/**
 * The sticker requests of the presenters.
 */
class StickerModel extends WKBaseModel {
    private StickerModel() {
    }

    private static class StickerModelBinder {
        /**
         * Created on the first getInstance, through the holder class.
         */
        static final StickerModel instance = new StickerModel();
    }

    static StickerModel getInstance() {
        return StickerModelBinder.instance;
    }

    private StickerService service() {
        // Called for each request; this class holds no service of its own.
        return createService(StickerService.class);
    }

    void getStore(IRequestResultListener<List<StoreEntity>> listener) {
        request(service().getStore(), listener);
    }

    void getUserCategories(IRequestResultListener<List<StoreEntity>> listener) {
        request(service().getUserCategories(), listener);
    }

    void getStickerDetail(String category, IRequestResultListener<StickerDetail> listener) {
        request(service().getStickerDetail(category), listener);
    }

    void addByCategory(String category, IRequestResultListener<CommonResponse> listener) {
        // Adding sends the category in a JSON body, while removing passes it to the service as a
        // plain argument.
        JSONObject body = new JSONObject();
        body.put("category", category);
        request(service().addByCategory(body), listener);
    }

    void removeByCategory(String category, IRequestResultListener<CommonResponse> listener) {
        request(service().removeByCategory(category), listener);
    }

    void getCustomStickers(IRequestResultListener<List<Sticker>> listener) {
        request(service().getCustomStickers(), listener);
    }

    void addCustomSticker(Sticker sticker, IRequestResultListener<CommonResponse> listener) {
        // All five Sticker fields go to the server, the category included.
        JSONObject body = new JSONObject();
        body.put("path", sticker.path);
        body.put("width", sticker.width);
        body.put("height", sticker.height);
        body.put("format", sticker.format);
        body.put("category", sticker.category);
        request(service().addCustomSticker(body), listener);
    }

    void moveCustomStickersToFront(String[] paths, IRequestResultListener<CommonResponse> listener) {
        request(service().moveCustomStickersToFront(paths(paths)), listener);
    }

    void removeCustomStickers(String[] paths, IRequestResultListener<CommonResponse> listener) {
        request(service().removeCustomStickers(paths(paths)), listener);
    }

    /**
     * Example: {"a", "b"} becomes {"paths": ["a", "b"]}, in array order; a null array throws a
     * NullPointerException in asList.
     */
    private static JSONObject paths(String[] paths) {
        JSONObject body = new JSONObject();
        // The cast makes asList give a List<Object>, the type that JSONArray's constructor takes.
        body.put("paths", new JSONArray(Arrays.asList((Object[]) paths)));
        return body;
    }
}
