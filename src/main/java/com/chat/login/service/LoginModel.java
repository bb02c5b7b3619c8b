/*
 * Builds the JSON bodies for sign-in and for the display-name update, and sends them through
 * Retrofit services created by the base model. Sign-in results are flattened into one callback.
 * Success arrives as code 200 with an empty message and the user; failure arrives as the server's
 * code and message with a null user. The single instance is created lazily by the holder class on
 * the first getInstance call.
 */
package com.chat.login.service;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Sign-in and the user's own profile.
 */
public class LoginModel extends WKBaseModel {
    private LoginModel() {
    }

    private static class LoginModelBinder {
        /**
         * Class initialization of the holder makes this creation run exactly once, even when the
         * first calls come at the same time.
         */
        static final LoginModel instance = new LoginModel();
    }

    public static LoginModel getInstance() {
        return LoginModelBinder.instance;
    }

    interface LoginService {
        @POST("user/login")
        Observable<UserInfoEntity> login(@Body JSONObject body);

        @PUT("user/current")
        Observable<CommonResponse> updateCurrentUser(@Body JSONObject body);
    }

    public interface ILoginResult {
        void onResult(int code, String msg, UserInfoEntity user);
    }

    /** username is a user name, or the zone followed by the phone number. */
    public void login(String username, String password, ILoginResult listener) {
        // The device block sends the manufacturer and model read from Build alongside the
        // credentials.
        JSONObject device = new JSONObject();
        device.put("device_name", Build.MANUFACTURER);
        device.put("device_model", Build.MODEL);
        JSONObject body = new JSONObject();
        body.put("username", username);
        body.put("password", password);
        body.put("flag", 0);
        body.put("device", device);
        request(createService(LoginService.class).login(body), new IRequestResultListener<UserInfoEntity>() {
            @Override
            public void onSuccess(UserInfoEntity user) {
                listener.onResult(200, "", user);
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResult(code, msg, null);
            }
        });
    }

    public void updateName(String name, ICommonListener listener) {
        JSONObject body = new JSONObject();
        body.put("name", name);
        // The listener receives the code and message from common; callers treat 200 as success.
        common(createService(LoginService.class).updateCurrentUser(body), listener);
    }
}
