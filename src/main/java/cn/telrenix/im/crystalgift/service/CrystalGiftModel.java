package cn.telrenix.im.crystalgift.service;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import cn.telrenix.im.crystalgift.DB.CrystalGiftStateStore;
import cn.telrenix.im.crystalgift.entity.BrickAccount;
import cn.telrenix.im.crystalgift.entity.BrickApiResponse;
import cn.telrenix.im.crystalgift.entity.BrickEnvelope;
import cn.telrenix.im.crystalgift.entity.BrickLedgerPage;
import cn.telrenix.im.crystalgift.entity.BrickQuantity;
import cn.telrenix.im.crystalgift.entity.CrystalGiftDetail;
import cn.telrenix.im.crystalgift.entity.CrystalGiftRecordSanitizer;
import cn.telrenix.im.crystalgift.entity.CrystalGiftRecoveryResult;
import cn.telrenix.im.crystalgift.entity.CrystalGiftState;
import cn.telrenix.im.crystalgift.entity.CrystalGiftStatus;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.WKBaseApplication;
import com.chat.base.base.WKBaseModel;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.CrystalGiftChanged;
import com.chat.base.net.BaseObserver;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;
import com.chat.base.teemode.TeenModeManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;
import retrofit2.Response;

public class CrystalGiftModel extends WKBaseModel {

    public interface ICrystalGiftSendListener {
        void onResult(int status, String msg, CrystalGiftDetail giftDetail);
    }

    public interface ICrystalGiftListener {
        void onResult(int status, String msg, CrystalGiftDetail giftDetail);
    }

    private interface IRequestResultWithDetailsListener<T> {
        void onFail(int code, String msg, String data);

        void onSuccess(T data);
    }

    public static final int SEND_CONFIRMED = 1;
    public static final int SEND_UNCONFIRMED = 2;
    public static final int SEND_REJECTED = 3;
    private final CrystalGiftRecoveryPolicy recoveryPolicy = new CrystalGiftRecoveryPolicy();
    private final Map<String, Integer> settlementWatches = new HashMap<>();
    private final Handler settlementHandler = new Handler(Looper.getMainLooper());
    private final Set<String> changingGifts = new HashSet<>();
    private final Set<String> changeAgain = new HashSet<>();

    public void exchangeSummary(IRequestResultListener<JSONObject> listener) {
        giftRequest(createService(CrystalGiftService.class).exchangeSummary(), listener);
    }

    public void exchangeHistory(String status, int page, IRequestResultListener<JSONObject> listener) {
        giftRequest(createService(CrystalGiftService.class).exchangeHistory(status, page), listener);
    }

    public void submitExchange(JSONObject request, IRequestResultListener<JSONObject> listener) {
        giftRequest(createService(CrystalGiftService.class).submitExchange(request), listener);
    }

    private CrystalGiftModel() {

    }

    private static class CrystalGiftModelBinder {
        final static CrystalGiftModel crystalGiftModel = new CrystalGiftModel();
    }

    public static CrystalGiftModel getInstance() {
        return CrystalGiftModelBinder.crystalGiftModel;
    }

    private <T> void giftRequest(Observable<T> observable, final IRequestResultListener<T> listener) {
        giftRequest(observable, listener, false);
    }

    private <T> void giftSendRequest(Observable<T> observable, final IRequestResultListener<T> listener) {
        giftRequest(observable, listener, true);
    }

    private <T> void giftRequest(Observable<T> observable, final IRequestResultListener<T> listener, final boolean sending) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<T>() {
            @Override
            protected void onSuccess(T data) {
                listener.onSuccess(data);
            }

            @Override
            protected void onFail(int code, String msg, String data) {
                listener.onFail(code, msg);
            }

            @Override
            public void onError(Throwable e) {
                if (sending && e instanceof HttpException) {
                    HttpException httpException = (HttpException) e;
                    if (CrystalGiftSendFailure.isDefiniteRejection(httpException.code())) {
                        String data = "";
                        try {
                            Response<?> response = httpException.response();
                            if (response != null && response.errorBody() != null)
                                data = response.errorBody().string();
                        } catch (IOException ignored) {
                        }
                        listener.onFail(httpException.code(), CrystalGiftSendFailure.message(httpException.code(), data));
                        return;
                    }
                }
                if (e instanceof HttpException)
                    super.onError(e);
                else
                    listener.onFail(0, "网络异常，结果待确认，请重试原请求");
            }
        });
    }

    private <T> void giftRequestWithDetails(Observable<T> observable, final IRequestResultWithDetailsListener<T> listener) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<T>() {
                    @Override
                    protected void onSuccess(T data) {
                        listener.onSuccess(data);
                    }

                    @Override
                    protected void onFail(int code, String msg, String data) {
                        listener.onFail(code, msg, data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!(e instanceof HttpException)) {
                            listener.onFail(0, "网络异常，请稍后重试", "");
                            return;
                        }

                        HttpException httpException = (HttpException) e;
                        int code = httpException.code();
                        String msg = httpException.getMessage();
                        String data = "";
                        try {
                            Response<?> response = httpException.response();
                            if (response != null && response.errorBody() != null) {
                                data = response.errorBody().string();
                                JSONObject json = JSONObject.parseObject(data);
                                if (json != null) {
                                    int jsonCode = json.getIntValue("status");
                                    if (jsonCode > 0) code = jsonCode;
                                    String jsonMsg = json.getString("msg");
                                    if (jsonMsg != null && !jsonMsg.isEmpty()) msg = jsonMsg;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        listener.onFail(code, msg != null ? msg : "", data);
                    }
                });
    }

    public void availability(ICommonListener listener) {
        listener.onResult(200, "");
    }

    private SharedPreferences pendingStore() {
        return WKBaseApplication.getInstance().application.getSharedPreferences("crystal_gift_pending", 0);
    }

    private String pendingKey() {
        return WKConfig.getInstance().getUid();
    }

    private String recoverySession() {
        WKConfig config = WKConfig.getInstance();
        String uid = config.getUid();
        String token = config.getToken();
        if (uid == null || uid.isEmpty() || token == null || token.isEmpty()) return "";
        return uid + "\u0000" + token;
    }

    public void recoverPendingAutomatically() {
        recoverPending((success, message) -> { });
    }

    private interface RecoveryListener {
        void done(boolean clear, String message);
    }

    private void recoverPending(RecoveryListener listener) {
        JSONObject pending = pendingRequest();
        if (pending == null) {
            listener.done(false, "");
            return;
        }
        String key = pendingKey();
        String session = recoverySession();
        String sagaRequestId = pending.getString("request_id");
        if (!recoveryPolicy.begin(session, sagaRequestId, SystemClock.elapsedRealtime())) {
            listener.done(false, "正在确认上一笔红包，请稍后再试");
            return;
        }
        JSONObject request = new JSONObject();
        request.put("request_id", sagaRequestId);
        Observable<CrystalGiftRecoveryResult> observable = createService(CrystalGiftService.class)
                .recoverPending(request)
                .timeout(8, TimeUnit.SECONDS);
        giftRequest(observable, new IRequestResultListener<CrystalGiftRecoveryResult>() {
            @Override
            public void onSuccess(CrystalGiftRecoveryResult data) {
                recoveryPolicy.finish(session, sagaRequestId);
                JSONObject current = pendingRequest();
                boolean clear = data != null && CrystalGiftRecoveryPolicy.canClear(session, recoverySession(),
                        sagaRequestId, current == null ? null : current.getString("request_id"),
                        data.protocol, data.request_id, data.outcome, data.clear);
                if (clear) {
                    clear = pendingStore().edit().remove(key).commit();
                    if (clear) {
                        CrystalGiftSendTracker.getInstance().clear(pending.getString("channel_id"), pending.getIntValue("channel_type"));
                    }
                }
                listener.done(clear, clear ? "上一笔红包已核验，请重新确认本次发送" : "上一笔红包仍在确认中，请稍后再试");
            }

            @Override
            public void onFail(int code, String msg) {
                recoveryPolicy.finish(session, sagaRequestId);
                listener.done(false, "上一笔红包暂未确认，请稍后再试");
            }
        });
    }

    private void clearPending(String key, JSONObject request) {
        String existing = pendingStore().getString(key, "");
        if (existing == null || existing.isEmpty()) return;
        try {
            if (sameRequest(decodePending(existing), request)) {
                pendingStore().edit().remove(key).commit();
            }
        } catch (Exception e) {
            Log.w("CrystalGiftModel", "Failed to clear pending", e);
            pendingStore().edit().remove(key).commit();
        }
    }

    static boolean sameRequest(JSONObject left, JSONObject right) {
        if (left == null || right == null) return false;
        String leftId = left.getString("request_id");
        String rightId = right.getString("request_id");
        return leftId != null && !leftId.isEmpty() && leftId.equals(rightId);
    }

    private static JSONObject withoutPassword(JSONObject source) {
        JSONObject sanitized = new JSONObject();
        sanitized.putAll(source);
        sanitized.remove("pay_password");
        return sanitized;
    }

    static String encodePending(JSONObject request) {
        return withoutPassword(request).toJSONString();
    }

    static JSONObject decodePending(String payload) {
        if (payload == null || payload.isEmpty()) return null;
        JSONObject request = JSONObject.parseObject(payload);
        if (request == null || request.getString("request_id") == null) return null;
        return request;
    }

    static JSONObject toSagaRequest(JSONObject clientRequest, String senderUid) {
        JSONObject request = new JSONObject();
        request.put("sender_uid", senderUid);
        request.put("request_id", clientRequest.getString("request_id"));
        request.put("channel_id", clientRequest.getString("channel_id"));
        request.put("channel_type", clientRequest.getIntValue("channel_type"));
        request.put("gift_type", clientRequest.getIntValue("envelope_type"));
        request.put("red_pack_type", clientRequest.getIntValue("envelope_type"));
        request.put("crystal_quantity", clientRequest.getString("total_quantity"));
        request.put("num", clientRequest.getIntValue("count"));
        request.put("exclusive_uid", clientRequest.getString("recipient_uid"));
        request.put("describe", clientRequest.getString("remark"));
        request.put("pay_password", clientRequest.getString("pay_password"));
        return request;
    }

    public void retryPendingSend(String payPassword, ICrystalGiftSendListener listener) {
        JSONObject request = pendingRequest();
        if (request == null) {
            listener.onResult(SEND_REJECTED, "没有待确认的赠送请求", null);
            return;
        }
        request.put("pay_password", payPassword);
        sendCrystalGift(request, listener);
    }

    public JSONObject pendingRequest() {
        String key = pendingKey();
        if (key == null || key.isEmpty()) return null;
        String existing = pendingStore().getString(key, "");
        if (existing == null || existing.isEmpty()) return null;
        try {
            return decodePending(existing);
        } catch (Exception e) {
            Log.w("CrystalGiftModel", "Failed to parse pending request", e);
            return null;
        }
    }

    public void restorePendingTracker() {
        JSONObject pending = pendingRequest();
        if (pending == null) return;
        String channelId = pending.getString("channel_id");
        if (channelId == null || channelId.isEmpty()) return;
        CrystalGiftSendTracker.getInstance().seedUnconfirmed(
                channelId,
                pending.getIntValue("channel_type"),
                pending.getString("request_id")
        );
    }

    public void sendCrystalGift(JSONObject clientRequest, final ICrystalGiftSendListener listener) {
        if (TeenModeManager.getInstance().isEnabled()) {
            listener.onResult(SEND_REJECTED, "青少年模式下暂不可赠送礼物", null);
            return;
        }

        String key = pendingKey();
        if (key == null || key.isEmpty()) {
            listener.onResult(SEND_REJECTED, "请先登录", null);
            return;
        }

        String payPassword = clientRequest.getString("pay_password");
        if (payPassword == null || !payPassword.matches("\\d{6}")) {
            listener.onResult(SEND_REJECTED, "请输入6位支付密码或聊天密码", null);
            return;
        }

        String existing = pendingStore().getString(key, "");
        JSONObject requestBase = clientRequest;
        if (existing != null && !existing.isEmpty()) {
            try {
                JSONObject pending = decodePending(existing);
                if (!sameRequest(pending, clientRequest) && !sameGiftForRetry(pending, clientRequest)) {
                    recoverPending((cleared, message) -> listener.onResult(cleared ? SEND_REJECTED : SEND_UNCONFIRMED, message, null));
                    return;
                }
                pending.put("pay_password", payPassword);
                requestBase = pending;
            } catch (Exception e) {
                Log.w("CrystalGiftModel", "Failed to parse previous request", e);
                listener.onResult(SEND_UNCONFIRMED, "原红包记录无法读取，请联系客服确认，请勿重复发送", null);
                return;
            }
        }

        JSONObject pending = requestBase;
        String channelId = pending.getString("channel_id");
        int channelType = pending.getIntValue("channel_type");
        boolean stored = pendingStore().edit().putString(key, encodePending(pending)).commit();
        if (!stored) {
            listener.onResult(SEND_REJECTED, "无法保存赠送记录，请检查手机存储空间", null);
            return;
        }
        CrystalGiftSendTracker.getInstance().beginSubmit(channelId, channelType, pending.getString("request_id"));
        JSONObject request = toSagaRequest(pending, key);
        JSONObject authorizedRequest = pending;
        Observable<CrystalGiftDetail> observable = createService(CrystalGiftService.class)
                .sendCrystalGift(request);
        giftSendRequest(observable, new IRequestResultListener<CrystalGiftDetail>() {
            @Override
            public void onSuccess(CrystalGiftDetail data) {
                if (data == null || data.status instanceof Number && ((Number) data.status).intValue() == 202) {
                    CrystalGiftSendTracker.getInstance().markUnconfirmed(channelId, channelType);
                    if (!key.equals(pendingKey()))
                        return;
                    listener.onResult(SEND_UNCONFIRMED, "结果待确认，请再次点击发送以确认原请求，请勿重复创建红包", null);
                } else {
                    normalizeDetail(data);
                    clearPending(key, authorizedRequest);
                    String giftId = data.envelope != null ? data.envelope.id : data.gift_id;
                    CrystalGiftSendTracker tracker = CrystalGiftSendTracker.getInstance();
                    if (data.my_gift_status == 4) {
                        tracker.markAccepted(channelId, channelType, giftId);
                        watchSettlement(giftId);
                    } else {
                        tracker.clear(channelId, channelType);
                    }
                    if (!key.equals(pendingKey()))
                        return;
                    listener.onResult(SEND_CONFIRMED, data.my_gift_status == 4
                            ? "红包已发出，正在处理中" : "红包已发出", data);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (CrystalGiftSendFailure.isDefiniteRejection(code)) {
                    clearPending(key, authorizedRequest);
                    CrystalGiftSendTracker.getInstance().clear(channelId, channelType);
                    if (!key.equals(pendingKey()))
                        return;
                    listener.onResult(SEND_REJECTED, msg == null || msg.isEmpty() ? "赠送失败，请稍后重试" : msg, null);
                } else {
                    CrystalGiftSendTracker.getInstance().markUnconfirmed(channelId, channelType);
                    if (!key.equals(pendingKey()))
                        return;
                    listener.onResult(SEND_UNCONFIRMED, msg == null || msg.isEmpty()
                            ? "结果待确认，请再次点击发送以确认原请求，请勿重复创建红包" : msg, null);
                }
            }
        });
    }

    static boolean sameGiftForRetry(JSONObject pending, JSONObject current) {
        if (pending == null || current == null) return false;
        JSONObject pendingBody = toSagaRequest(pending, "");
        JSONObject currentBody = toSagaRequest(current, "");
        for (String key : new String[]{"request_id", "pay_password"}) {
            pendingBody.remove(key);
            currentBody.remove(key);
        }
        return pendingBody.equals(currentBody);
    }

    public void watchSettlement(String giftId) {
        if (giftId == null || giftId.isEmpty() || settlementWatches.containsKey(giftId)) return;
        settlementWatches.put(giftId, 0);
        pollSettlement(giftId);
    }

    private void pollSettlement(String giftId) {
        Integer attempt = settlementWatches.get(giftId);
        if (attempt == null) return;
        if (!CrystalGiftPollingPolicy.shouldSchedule(attempt)) {
            settlementWatches.remove(giftId);
            return;
        }
        long delay = CrystalGiftPollingPolicy.delayMillis(attempt);
        settlementHandler.postDelayed(() -> {
            if (!settlementWatches.containsKey(giftId)) return;
            crystalGiftDetail(giftId, (code, message, data) -> {
                Integer current = settlementWatches.get(giftId);
                if (current == null) return;
                if (code == 200 && data != null) {
                    String channelId = data.envelope != null ? data.envelope.channel_id : null;
                    int channelType = data.envelope != null ? data.envelope.channel_type : 0;
                    if (data.my_gift_status != 4) {
                        settlementWatches.remove(giftId);
                        CrystalGiftSendTracker.getInstance().clear(channelId, channelType);
                    } else {
                        settlementWatches.put(giftId, current + 1);
                    }
                    notifyGiftChanged(giftId);
                } else {
                    settlementWatches.put(giftId, current + 1);
                }
                pollSettlement(giftId);
            });
        }, delay);
    }

    private void notifyGiftChanged(String giftId) {
        try {
            EndpointManager.getInstance().invoke("refresh_crystal_gift", new CrystalGiftChanged(giftId));
            EndpointManager.getInstance().invokes("crystal_gift_detail_changed", giftId);
        } catch (Throwable e) {
            Log.w("CrystalGiftModel", "Failed to refresh crystal gift card", e);
        }
    }

    public void refreshChangedGift(String giftId) {
        if (giftId == null || !giftId.startsWith("cg_")) return;
        settlementHandler.post(() -> {
            if (!changingGifts.add(giftId)) {
                changeAgain.add(giftId);
                return;
            }
            String ownerAtSchedule = pendingKey();
            settlementHandler.postDelayed(() -> crystalGiftDetail(giftId, (code, message, detail) -> {
                changingGifts.remove(giftId);
                if (!Objects.equals(ownerAtSchedule, pendingKey())) {
                    changeAgain.remove(giftId);
                    return;
                }
                if (code == 200 && detail != null) {
                    cacheChangedDetail(giftId, detail);
                    if (detail.my_gift_status == 4)
                        watchSettlement(giftId);
                } else {
                    watchSettlement(giftId);
                }
                if (changeAgain.remove(giftId)) refreshChangedGift(giftId);
            }), 100);
        });
    }

    private void cacheChangedDetail(String giftId, CrystalGiftDetail detail) {
        CrystalGiftStateStore store = CrystalGiftStateStore.getInstance();
        for (CrystalGiftState state : store.getStatesForGift(giftId)) {
            store.save(giftId, detail.my_gift_status, detail.my_gift_status_name, state.messageId);
        }
        notifyGiftChanged(giftId);
    }

    public void openCrystalGift(String giftId, ICommonListener listener) {
        openCrystalGiftWithDetail(giftId, (code, message, detail) -> listener.onResult(code, message));
    }

    public void openCrystalGiftWithDetail(String giftId, ICrystalGiftListener listener) {
        String session = CrystalGiftReceiptHandoff.session(
                WKConfig.getInstance().getUid(),
                WKConfig.getInstance().getToken()
        );
        JSONObject request = new JSONObject();
        request.put("gift_id", giftId);
        request.put("red_pack_id", giftId);
        Observable<CrystalGiftDetail> observable = createService(CrystalGiftService.class)
                .openCrystalGift(request);
        giftRequestWithDetails(observable, new IRequestResultWithDetailsListener<CrystalGiftDetail>() {
            @Override
            public void onSuccess(CrystalGiftDetail data) {
                if (session.isEmpty() || !session.equals(CrystalGiftReceiptHandoff.session(
                        WKConfig.getInstance().getUid(), WKConfig.getInstance().getToken()))) return;
                if (data != null) {
                    normalizeDetail(data);
                    if (!CrystalGiftReceiptHandoff.matches(data, giftId)) {
                        listener.onResult(400, "红包响应不匹配，请重新打开", null);
                        return;
                    }
                    cacheChangedDetail(giftId, data);
                }
                if (data == null || data.my_gift_status == 4)
                    watchSettlement(giftId);
                listener.onResult(200, "", data);
            }

            @Override
            public void onFail(int code, String msg, String data) {
                if (session.isEmpty() || !session.equals(CrystalGiftReceiptHandoff.session(
                        WKConfig.getInstance().getUid(), WKConfig.getInstance().getToken()))) return;
                if (CrystalGiftRealNamePolicy.isVerificationRequired(code, msg, data))
                    listener.onResult(4601,
                            "完成实名认证后才能领取晶石红包", null);
                else listener.onResult(400, msg, null);
            }
        });
    }

    public void setPayPassword(String payPassword, ICommonListener listener) {
        if (payPassword == null || !payPassword.matches("\\d{6}")) {
            listener.onResult(400, "请输入6位数字支付密码");
            return;
        }
        JSONObject request = new JSONObject();
        request.put("new_pay_pwd", payPassword);
        request.put("verify_new_pay_pwd", payPassword);
        Observable<CommonResponse> observable = createService(CrystalGiftService.class)
                .setPayPassword(request);
        giftRequest(observable, new IRequestResultListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse data) {
                listener.onResult(200, "");
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResult(code, msg);
            }
        });
    }

    public void crystalGiftDetail(String giftId, ICrystalGiftListener listener) {
        CrystalGiftService service = createService(CrystalGiftService.class);
        Observable<CrystalGiftDetail> observable = giftId != null && giftId.startsWith("be_")
                ? service.legacyCrystalGiftDetail(giftId).map(response -> {
                    if (response.data == null) throw new IllegalStateException("Missing envelope details");
                    return response.data;
                })
                : service.crystalGiftDetail(giftId);
        giftRequest(observable.timeout(25, TimeUnit.SECONDS),
                new IRequestResultListener<CrystalGiftDetail>() {
            @Override
            public void onSuccess(CrystalGiftDetail data) {
                if (data != null) normalizeDetail(data);
                listener.onResult(data == null ? 400 : 200,
                        data == null ? "晶石红包详情暂时无法加载" : "", data);
            }

            @Override
            public void onFail(int code, String message) {
                listener.onResult(400, message, null);
            }
        });
    }

    public void account(IRequestResultListener<BrickAccount> listener) {
        giftRequest(createService(CrystalGiftService.class).account(), new IRequestResultListener<BrickApiResponse<BrickAccount>>() {
            @Override public void onSuccess(BrickApiResponse<BrickAccount> data) {
                if (data == null || data.data == null) listener.onFail(0, "晶石账户暂时无法加载");
                else listener.onSuccess(data.data);
            }
            @Override public void onFail(int code, String message) {
                listener.onFail(code, message);
            }
        });
    }

    public void ledger(IRequestResultListener<BrickLedgerPage> listener) {
        giftRequest(createService(CrystalGiftService.class).ledger(50), new IRequestResultListener<BrickApiResponse<BrickLedgerPage>>() {
            @Override public void onSuccess(BrickApiResponse<BrickLedgerPage> data) {
                if (data == null || data.data == null) listener.onFail(0, "晶石流水暂时无法加载");
                else listener.onSuccess(data.data);
            }
            @Override public void onFail(int code, String message) {
                listener.onFail(code, message);
            }
        });
    }

    private void normalizeDetail(CrystalGiftDetail detail) {
        JSONObject pending = pendingRequest();
        if (pending != null && detail.request_id != null
                && detail.request_id.equals(pending.getString("request_id"))
                && detail.status instanceof String
                && !"PENDING".equalsIgnoreCase((String) detail.status)) {
            String key = pendingKey();
            clearPending(key, pending);
            CrystalGiftSendTracker.getInstance().clear(
                    pending.getString("channel_id"),
                    pending.getIntValue("channel_type")
            );
        }
        boolean hasClaimed = BrickQuantity.isPositive(detail.my_quantity);
        if (detail.envelope != null) {
            detail.uid = detail.envelope.sender_uid;
            detail.title = "晶石红包";
            detail.describe = detail.envelope.remark;
            detail.gift_id = detail.envelope.id;
            detail.gift_type = detail.envelope.envelope_type;
            int personal = detail.my_claim_status != null ? detail.my_claim_status : detail.my_gift_status;
            detail.my_gift_status = CrystalGiftStatus.resolvePersonal(detail.schema_version, personal,
                    detail.envelope.status, hasClaimed, hasRemaining(detail.envelope),
                    isExpired(detail.envelope.expires_at));
            detail.my_gift_status_name = CrystalGiftStatus.name(detail.my_gift_status);
        } else if (hasClaimed) {
            detail.my_gift_status = 2;
            detail.my_gift_status_name = CrystalGiftStatus.name(detail.my_gift_status);
        } else if (detail.my_gift_status == 4) {
            detail.my_gift_status = 4;
            detail.my_gift_status_name = CrystalGiftStatus.name(detail.my_gift_status);
        } else if (detail.my_gift_status == 1) {
            detail.my_gift_status = 1;
            detail.my_gift_status_name = CrystalGiftStatus.name(detail.my_gift_status);
        } else if (detail.my_gift_status == 5) {
            detail.my_gift_status = 5;
            detail.my_gift_status_name = CrystalGiftStatus.name(detail.my_gift_status);
        } else {
            detail.my_gift_status = 3;
            detail.my_gift_status_name = CrystalGiftStatus.name(detail.my_gift_status);
        }
        detail.my_quantity_title = "已领取晶石";
        if (detail.my_quantity == null) detail.my_quantity = "0";
        detail.record_list = CrystalGiftRecordSanitizer.safeRecords(detail);
        if (detail.record_title == null) detail.record_title = "晶石红包领取记录";
        if (detail.end_desc == null) detail.end_desc = "未领取的晶石将在24小时后返还";
    }

    private static boolean hasRemaining(BrickEnvelope envelope) {
        return envelope != null && envelope.remaining_count > 0
                && BrickQuantity.isPositive(envelope.remaining_quantity);
    }

    static boolean isExpired(String expiresAt) {
        if (expiresAt == null || expiresAt.trim().isEmpty()) return false;
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                if (!pattern.endsWith("XXX")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = format.parse(expiresAt.trim());
                if (parsed != null) return System.currentTimeMillis() >= parsed.getTime();
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
