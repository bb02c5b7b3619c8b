package com.chat.uikit.chat.sticker.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.chat.sticker.entity.Sticker;
import com.chat.uikit.chat.sticker.entity.StickerDetail;
import com.chat.uikit.chat.sticker.entity.StoreEntity;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Sticker packs of the store, the packs the user added and the user's custom stickers.
 */
public interface StickerService {
    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL.
     */
    @GET("sticker/store")
    Observable<List<StoreEntity>> getStore();

    @GET("sticker/user/category")
    Observable<List<StoreEntity>> getUserCategories();

    /**
     * Sent as sticker/user/sticker?category=<category>.
     */
    @GET("sticker/user/sticker")
    Observable<StickerDetail> getStickerDetail(@Query("category") String category);

    /** Body {category}. */
    @POST("sticker/user")
    Observable<CommonResponse> addByCategory(@Body JSONObject body);

    /**
     * The category goes as a query parameter here, but adding sends it in a body.
     */
    @DELETE("sticker/user")
    Observable<CommonResponse> removeByCategory(@Query("category") String category);

    @GET("sticker/user/custom")
    Observable<List<Sticker>> getCustomStickers();

    /** Body {path, width, height, format, category}. */
    @POST("sticker/user/custom")
    Observable<CommonResponse> addCustomSticker(@Body JSONObject body);

    /** Body {paths}: these stickers move to the front, in this order. */
    @PUT("sticker/user/custom/front")
    Observable<CommonResponse> moveCustomStickersToFront(@Body JSONObject body);

    /** Body {paths}. */
    @HTTP(method = "DELETE", path = "sticker/user/custom", hasBody = true)
    Observable<CommonResponse> removeCustomStickers(@Body JSONObject body);
}
