package com.chat.uikit.user.service;

import com.chat.base.base.WKBaseModel;
import com.chat.base.entity.UserInfoSetting;
import com.chat.base.net.IRequestResultListener;
import com.chat.uikit.user.security.entity.RealNameStatus;

/**
 * The signed-in user's own calls.
 */
public class UserModel extends WKBaseModel {
    private UserModel() {
    }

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

    public interface IGetMySetting {
        void onResult(UserInfoSetting setting);
    }

    public interface IGetRealNameStatus {
        void onResult(int code, String msg, RealNameStatus status);
    }
}
