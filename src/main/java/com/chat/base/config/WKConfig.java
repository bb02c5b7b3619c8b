package com.chat.base.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.chat.base.WKBaseApplication;
import com.chat.base.entity.AccountRecordItem;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.entity.WKAPPConfig;
import com.chat.base.security.AccountSessionManager;
import com.xinbida.wukongim.WKIM;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session: the signed-in user with uid and token, the app config and the accounts that signed
 * in on this device. Every change of uid or token starts a new session generation and tells the
 * business-session listeners, so work begun for the old session can stop.
 */
public class WKConfig {
    private static final String USER_INFO = "wk_user_info";
    private static final String APP_CONFIG = "wk_app_config";
    private static final String LOGIN_HISTORY = "wk_login_history";

    private final LogoutGate logoutGate = new LogoutGate();
    /**
     * Copy-on-write lets newSession iterate while listeners add or remove themselves, even from
     * inside their own run.
     */
    private final List<Runnable> businessSessionListeners = new CopyOnWriteArrayList<>();
    private UserInfoEntity userInfo;
    private WKAPPConfig appConfig;
    private long sessionGeneration;
    private String businessWebSession = UUID.randomUUID().toString();

    private WKConfig() {
    }

    private static class WKConfigBinder {
        static final WKConfig instance = new WKConfig();
    }

    public static WKConfig getInstance() {
        return WKConfigBinder.instance;
    }

    /** Never null: an empty entity while nobody is signed in. */
    public synchronized UserInfoEntity getUserInfo() {
        if (userInfo == null) {
            String json = WKSharedPreferencesUtil.getInstance().getSP(USER_INFO, "");
            // Loaded from preferences once. A stored empty string, or JSON that parses to null,
            // gives an empty entity.
            userInfo = TextUtils.isEmpty(json) ? null : JSON.parseObject(json, UserInfoEntity.class);
            if (userInfo == null) userInfo = new UserInfoEntity();
        }
        return userInfo;
    }

    public String getUid() {
        String uid = getUserInfo().uid;
        return uid == null ? "" : uid;
    }

    public String getToken() {
        String token = getUserInfo().token;
        return token == null ? "" : token;
    }

    /**
     * Saves the user; a new uid or token starts a new session, and a signed-in user joins the login
     * history and is the one the IM sends as.
     */
    public void saveUserInfo(UserInfoEntity info) {
        boolean sessionChanged;
        synchronized (this) {
            UserInfoEntity old = getUserInfo();
            // TextUtils.equals treats two nulls as equal, so going from no user to no user is no
            // change.
            sessionChanged = !TextUtils.equals(old.uid, info.uid) || !TextUtils.equals(old.token, info.token);
            userInfo = info;
            WKSharedPreferencesUtil.getInstance().putSP(USER_INFO, JSON.toJSONString(info));
            // Only a user with both uid and token is remembered and handed to the IM. A partial
            // entity is just stored.
            if (!TextUtils.isEmpty(info.uid) && !TextUtils.isEmpty(info.token)) {
                rememberAccount(info);
                AccountSessionManager.saveSession(WKBaseApplication.getInstance().getContext(), info.uid, info.token);
                WKIM.getInstance().setUid(info.uid);
            }
            // The logout gate reopens only when uid or token changes. Saving the same session
            // again, as updateUserChatPwd does, leaves a logout in progress as it is.
            if (sessionChanged) logoutGate.reset();
        }
        // Listeners run after the lock is released, so they can call back into WKConfig.
        if (sessionChanged) newSession();
    }

    public void updateUserChatPwd(String chatPwd) {
        // This edits the cached entity in place, so old and new are the same object and no new
        // session starts.
        UserInfoEntity info = getUserInfo();
        info.chat_pwd = chatPwd;
        saveUserInfo(info);
    }

    /** Ends the session: the user is cleared (the login history stays) and a new generation starts. */
    public void clearInfo() {
        synchronized (this) {
            // This always starts a new generation, even if nobody was signed in.
            userInfo = new UserInfoEntity();
            WKSharedPreferencesUtil.getInstance().putSP(USER_INFO, "");
        }
        newSession();
    }

    /** Starts a logout; only the first caller gets true, until a new session is saved. */
    public boolean beginLogout() {
        return logoutGate.tryBegin();
    }

    public boolean isLoggingOut() {
        return logoutGate.isLoggingOut();
    }

    public synchronized long getSessionGeneration() {
        return sessionGeneration;
    }

    public synchronized String getBusinessWebSession() {
        return businessWebSession;
    }

    private void newSession() {
        synchronized (this) {
            // The generation only grows. Work that captured an earlier value can compare it to
            // tell that its session has ended.
            sessionGeneration++;
            businessWebSession = UUID.randomUUID().toString();
        }
        for (Runnable listener : businessSessionListeners) listener.run();
    }

    public void addBusinessSessionListener(Runnable listener) {
        // The same instance is added only once. A lambda created anew each time counts as a
        // different listener, so keep the instance to remove it.
        if (listener != null && !businessSessionListeners.contains(listener)) businessSessionListeners.add(listener);
    }

    public void removeBusinessSessionListener(Runnable listener) {
        businessSessionListeners.remove(listener);
    }

    /** Never null: an empty config until the server's is saved. */
    public synchronized WKAPPConfig getAppConfig() {
        if (appConfig == null) {
            String json = WKSharedPreferencesUtil.getInstance().getSP(APP_CONFIG, "");
            appConfig = TextUtils.isEmpty(json) ? new WKAPPConfig() : JSON.parseObject(json, WKAPPConfig.class);
        }
        return appConfig;
    }

    public synchronized void saveAppConfig(WKAPPConfig config) {
        appConfig = config;
        WKSharedPreferencesUtil.getInstance().putSP(APP_CONFIG, JSON.toJSONString(config));
    }

    public List<AccountRecordItem> getLoginHistoryAccount() {
        String json = WKSharedPreferencesUtil.getInstance().getSP(LOGIN_HISTORY, "");
        // Empty history, or JSON that parses to null, gives a new empty list that callers may
        // change.
        List<AccountRecordItem> list = TextUtils.isEmpty(json) ? null : JSON.parseArray(json, AccountRecordItem.class);
        return list == null ? new ArrayList<>() : list;
    }

    private void rememberAccount(UserInfoEntity info) {
        List<AccountRecordItem> list = getLoginHistoryAccount();
        // Any earlier record of this uid is dropped and the new one put first, so the list runs
        // newest first with one entry per uid.
        list.removeIf(item -> TextUtils.equals(item.uid, info.uid));
        list.add(0, new AccountRecordItem(info.uid, info.username, info.short_no, "", info.name, info.zone, 0));
        WKSharedPreferencesUtil.getInstance().putSP(LOGIN_HISTORY, JSON.toJSONString(list));
    }
}
