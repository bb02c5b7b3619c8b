/*
 * Wraps SecurityService for the security screens as a lazily created singleton. Each method builds
 * the service with createService and hands its Observable to the base class. Calls answering a
 * CommonResponse go through common to an ICommonListener. List calls go through request, and their
 * success and failure are turned into one callback of code, message and list.
 */
package com.chat.uikit.user.security;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.IRequestResultListener;
import com.chat.uikit.user.security.entity.LoggedDevice;
import com.chat.uikit.user.security.entity.UserBlackListEntity;

import java.util.List;


/**
 * The security screens' calls.
 */
public class SecurityModel extends WKBaseModel {
    private SecurityModel() {
    }

    /**
     * The holder class creates the instance on the first getInstance call, and the JVM's class
     * initialisation guards that creation.
     */
    private static class SecurityModelBinder {
        static final SecurityModel securityModel = new SecurityModel();
    }

    public static SecurityModel getInstance() {
        return SecurityModelBinder.securityModel;
    }

    /** Destroys the account uid, authorized by its login password. */
    public void accountDestroy(String uid, String pwd, ICommonListener listener) {
        // The body holds the uid and the password under the keys the server reads.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", uid);
        jsonObject.put("password", pwd);
        common(createService(SecurityService.class).accountDestroy(jsonObject), listener);
    }

    /** Sets the chat password's digest, authorized by the login password. */
    public void chatPwdSet(String chatPwd, String loginPwd, ICommonListener listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("chat_pwd", chatPwd);
        jsonObject.put("login_pwd", loginPwd);
        common(createService(SecurityService.class).chatPwdSet(jsonObject), listener);
    }

    public void getDevices(IGetDevices callback) {
        request(createService(SecurityService.class).getDevices(), new IRequestResultListener<List<LoggedDevice>>() {
            @Override
            public void onSuccess(List<LoggedDevice> result) {
                // Success is reported as code 200 with an empty message.
                callback.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                // Failures pass the server's code and message with a null list, so callers check
                // the code before the list.
                callback.onResult(code, msg, null);
            }
        });
    }

    public void loggedDeviceDel(String deviceId, ICommonListener listener) {
        // The device id is put into the request path.
        common(createService(SecurityService.class).loggedDeviceDel(deviceId), listener);
    }

    public void getMineUserBlackList(IGetMineUserBlackList callback) {
        request(createService(SecurityService.class).getMineUserBlackList(), new IRequestResultListener<List<UserBlackListEntity>>() {
            @Override
            public void onSuccess(List<UserBlackListEntity> result) {
                callback.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onResult(code, msg, null);
            }
        });
    }


    /**
     * Answers 200 and the devices, or a failure's code and message with null.
     */
    public interface IGetDevices {
        void onResult(int code, String msg, List<LoggedDevice> devices);
    }

    public interface IGetMineUserBlackList {
        void onResult(int code, String msg, List<UserBlackListEntity> list);
    }
}
