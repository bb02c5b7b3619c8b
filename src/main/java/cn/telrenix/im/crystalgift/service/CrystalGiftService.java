/*
 * Retrofit interface whose methods each map to one HTTP call returning an RxJava Observable, so
 * nothing is sent until a caller subscribes. Account, ledger and the path-based gift lookup come
 * wrapped in BrickApiResponse, while the crystal-gift calls return CrystalGiftDetail or a recovery
 * result directly and exchange calls return raw JSONObject. Request bodies are passed as
 * JSONObject and serialized by the converter configured on the Retrofit instance.
 */
package cn.telrenix.im.crystalgift.service;

import cn.telrenix.im.crystalgift.entity.BrickAccount;
import cn.telrenix.im.crystalgift.entity.BrickApiResponse;
import cn.telrenix.im.crystalgift.entity.BrickLedgerPage;
import cn.telrenix.im.crystalgift.entity.CrystalGiftDetail;
import cn.telrenix.im.crystalgift.entity.CrystalGiftRecoveryResult;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.entity.CommonResponse;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** 晶石红包、兑换、流水、账户和交易密码接口。 */
public interface CrystalGiftService {

    @GET("user/brick/account")
    Observable<BrickApiResponse<BrickAccount>> account();

    @GET("user/brick/ledger")
    Observable<BrickApiResponse<BrickLedgerPage>> ledger(@Query("limit") int limit);

    @GET("user/brick/envelopes/{id}")
    Observable<BrickApiResponse<CrystalGiftDetail>> legacyCrystalGiftDetail(@Path("id") String packetId);

    /**
     * Same detail type as the path-based lookup, but the id goes in the gift_id query and the
     * response is not wrapped.
     */
    @GET("user/crystal-gifts")
    Observable<CrystalGiftDetail> crystalGiftDetail(@Query("gift_id") String packetId);

    @POST("user/crystal-gifts/send")
    Observable<CrystalGiftDetail> sendCrystalGift(@Body JSONObject body);

    @POST("user/crystal-gifts/recover")
    Observable<CrystalGiftRecoveryResult> recoverPending(@Body JSONObject body);

    @POST("user/crystal-gifts/open")
    Observable<CrystalGiftDetail> openCrystalGift(@Body JSONObject body);

    @PUT("user/wallet/payPwd")
    Observable<CommonResponse> setPayPassword(@Body JSONObject body);

    @POST("user/crystal-exchanges")
    Observable<JSONObject> submitExchange(@Body JSONObject body);

    /**
     * page_index is sent as given; a null status is left out of the query by Retrofit.
     */
    @GET("user/crystal-exchanges")
    Observable<JSONObject> exchangeHistory(
            @Query("status") String status,
            @Query("page_index") int pageIndex);

    @GET("user/crystal-exchanges/summary")
    Observable<JSONObject> exchangeSummary();
}
