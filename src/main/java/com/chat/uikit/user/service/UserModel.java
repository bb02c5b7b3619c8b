/*
 * Wraps UserService for the signed-in user's own calls as a lazily created singleton. Each method
 * builds the service with createService, puts its arguments into a JSON body when one is needed,
 * and passes the Observable to the base class. Calls with no data go through common to an
 * ICommonListener. Calls with data use request, adapted either by data into the IGetData code,
 * message and data shape, or by getMySetting, which passes only the setting or null.
 */
package com.chat.uikit.user.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.entity.UserInfoSetting;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.IRequestResultListener;
import com.chat.uikit.enity.HelpArticleEntity;
import com.chat.uikit.enity.HelpQueryEntity;
import com.chat.uikit.enity.VercodeEntity;
import com.chat.uikit.user.security.entity.LoginPasswordStatus;
import com.chat.uikit.user.security.entity.RealNameStatus;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

/**
 * The signed-in user's own calls.
 */
public class UserModel extends WKBaseModel {
    private UserModel() {
    }

    /**
     * The holder class creates the instance on first use, and the JVM's class initialisation
     * guards that creation.
     */
    private static class UserModelBinder {
        static final UserModel userModel = new UserModel();
    }

    public static UserModel getInstance() {
        return UserModelBinder.userModel;
    }

    /** Answers the server's setting object, or null when it cannot be had. */
    public void getMySetting(IGetMySetting callback) {
        request(createService(UserService.class).getMySetting(), new IRequestResultListener<UserInfoSetting>() {
            @Override
            public void onSuccess(UserInfoSetting result) {
                callback.onResult(result);
            }

            @Override
            public void onFail(int code, String msg) {
                // The failure's code and message are dropped here; callers only see null.
                callback.onResult(null);
            }
        });
    }

    /** Answers 200 and the status, or the failure's code and message with a null status. */
    public void getRealNameStatus(IGetRealNameStatus callback) {
        request(createService(UserService.class).getRealNameStatus(), new IRequestResultListener<RealNameStatus>() {
            @Override
            public void onSuccess(RealNameStatus result) {
                callback.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onResult(code, msg, null);
            }
        });
    }

    /** One of the user's setting switches (search_by_phone, ..., device_lock), 1 on and 0 off. */
    public void updateUserSetting(String key, int value, ICommonListener listener) {
        // The body has one key, so a call changes one switch; for example, key "device_lock" with
        // value 1 sends {"device_lock":1}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key, value);
        common(createService(UserService.class).updateSetting(jsonObject), listener);
    }

    public void getLoginPasswordStatus(IGetData<LoginPasswordStatus> callback) {
        data(createService(UserService.class).getLoginPasswordStatus(), callback);
    }

    /**
     * The old and the new password travel together, so the change is checked against the old one
     * in the same request.
     */
    public void updateLoginPassword(String oldPwd, String newPwd, ICommonListener listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("old_password", oldPwd);
        jsonObject.put("password", newPwd);
        common(createService(UserService.class).updateLoginPassword(jsonObject), listener);
    }

    /**
     * Has no body; the code it triggers is what setLoginPasswordBySms sends back with the new
     * password.
     */
    public void sendSetLoginPasswordCode(ICommonListener listener) {
        common(createService(UserService.class).sendSetLoginPasswordCode(), listener);
    }

    public void setLoginPasswordBySms(String code, String newPwd, ICommonListener listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("password", newPwd);
        common(createService(UserService.class).setLoginPasswordBySms(jsonObject), listener);
    }

    /**
     * Has no body; verifyPayPasswordCode sends the code back.
     */
    public void sendPayPasswordCode(ICommonListener listener) {
        common(createService(UserService.class).sendPayPasswordCode(), listener);
    }

    public void verifyPayPasswordCode(String code, ICommonListener listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        common(createService(UserService.class).verifyPayPasswordCode(jsonObject), listener);
    }

    /**
     * The body holds only the new password and no code.
     */
    public void resetPayPassword(String pwd, ICommonListener listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("password", pwd);
        common(createService(UserService.class).resetPayPassword(jsonObject), listener);
    }

    public void helpArticles(IGetData<List<HelpArticleEntity>> callback) {
        data(createService(UserService.class).helpArticles(), callback);
    }

    public void helpQuery(String question, IGetData<HelpQueryEntity> callback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("question", question);
        data(createService(UserService.class).helpQuery(jsonObject), callback);
    }

    public void invite(IGetData<VercodeEntity> callback) {
        data(createService(UserService.class).invite(), callback);
    }

    /** Turns the user's invite code off when it is on, and on when it is off. */
    public void inviteAction(ICommonListener listener) {
        common(createService(UserService.class).inviteAction(), listener);
    }

    /** Puts the user on the signed-in user's blacklist, or takes them off it. */
    public void setBlacklisted(String uid, boolean blacklisted, ICommonListener listener) {
        UserService service = createService(UserService.class);
        // The flag picks the verb on the same path: true sends POST user/blacklist/{uid}, false
        // sends DELETE.
        common(blacklisted ? service.addBlacklist(uid) : service.removeBlacklist(uid), listener);
    }

    /** Files the account's real-name record for review. */
    public void submitRealName(String realName, String idNumber, String mobile, ICommonListener listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("real_name", realName);
        jsonObject.put("id_number", idNumber);
        jsonObject.put("mobile", mobile);
        // The three values go under the keys real_name, id_number and mobile, trimmed by the only
        // shown caller.
        common(createService(UserService.class).submitRealName(jsonObject), listener);
    }

    /**
     * Shared adapter for calls with data: success becomes code 200 with an empty message, and
     * failure keeps the server's code and message with null data.
     */
    private <T> void data(Observable<T> observable, IGetData<T> callback) {
        request(observable, new IRequestResultListener<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onResult(code, msg, null);
            }
        });
    }


    /** Answers 200 and the data, or the failure's code and message with null data. */
    public interface IGetData<T> {
        void onResult(int code, String msg, T data);
    }

    /**
     * Receives only the setting, or null; the reason for a failure is not passed on.
     */
    public interface IGetMySetting {
        void onResult(UserInfoSetting setting);
    }

    public interface IGetRealNameStatus {
        void onResult(int code, String msg, RealNameStatus status);
    }
}
