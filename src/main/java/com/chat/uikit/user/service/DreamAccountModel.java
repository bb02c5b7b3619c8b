/*
 * A single shared instance issues network calls through WKBaseModel.request and relays each
 * outcome to a caller-supplied callback as a code, a message and a payload. Asset balances come
 * from a GET. Password verification posts a JSON body holding an event type and the password. On
 * failure, the code and message are passed through with a null or empty payload, so callers must
 * check the code before using the payload.
 */
package com.chat.uikit.user.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.enity.DreamAssetBalances;

public class DreamAccountModel extends WKBaseModel {

    /**
     * Created eagerly, and the private constructor leaves getInstance as the only way to reach it.
     */
    private static final DreamAccountModel INSTANCE = new DreamAccountModel();

    private DreamAccountModel() {
    }

    public static DreamAccountModel getInstance() {
        return INSTANCE;
    }

    public void getDreamAssetBalances(IDreamAssetsListener listener) {
        request(createService(DreamAccountService.class).getDreamAssetBalances(), new IRequestResultListener<DreamAssetBalances>() {
            @Override
            public void onSuccess(DreamAssetBalances result) {
                // Success is reported as a fixed 200 with an empty message, so one code check
                // covers both paths.
                listener.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResult(code, msg, null);
            }
        });
    }

    public void verifyLoginPasswordForBiometric(String password, IVerifyIdentityListener listener) {
        // Fixes the event type at 3 before running the shared password-verification request.
        verifyIdentityWithPassword(password, 3, listener);
    }

    private void verifyIdentityWithPassword(String password, int type, IVerifyIdentityListener listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("event_type", type);
        jsonObject.put("password", password);
        request(createService(DreamAccountService.class).verifyLoginPassword(jsonObject), new IRequestResultListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
                // Unlike the balance call, this passes on the server's own status and msg rather
                // than a fixed 200.
                listener.onResult(result.status, result.msg, "验证令牌");
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResult(code, msg, "");
            }
        });
    }

    public interface IVerifyIdentityListener {
        void onResult(int code, String msg, String verifyToken);
    }

    public interface IDreamAssetsListener {
        void onResult(int code, String msg, DreamAssetBalances balances);
    }
}
