package com.chat.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.chat.base.config.WKConfig;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.net.RetrofitUtils;
import com.chat.uikit.WKUIKitApplication;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.api.ApiStandIn;

/**
 * Starts the base the way the Application does, against the API stand-in (pointed at by the setting
 * chat.api.url, and chat.web.url at its https pages), and signs users in.
 */
public final class TestSession {
    private static ApiStandIn api;

    private TestSession() {
    }

    public static synchronized ApiStandIn api() {
        if (api == null) {
            api = ApiStandIn.start(0);
            // The settings are set only on first start, so every later start() sees the same URLs.
            System.setProperty("chat.api.url", api.baseUrl());
            System.setProperty("chat.web.url", api.webUrl());
        }
        return api;
    }

    /** The base and the main screens' module started as the Application starts them, nobody signed in. */
    public static ApiStandIn start() {
        ApiStandIn server = api();
        Application app = RuntimeEnvironment.getApplication();
        WKBaseApplication.getInstance().init(app.getPackageName(), app);
        RetrofitUtils.getInstance().resetRetrofit();
        WKUIKitApplication.getInstance().init(app);
        // Clears any user a previous test saved, so nobody is signed in.
        WKConfig.getInstance().clearInfo();
        return server;
    }

    /** A user the stand-in knows, signed in on the app with a token the stand-in issued. */
    public static ApiStandIn signIn(String uid, String name) {
        ApiStandIn server = start();
        // For uid "w1" this registers username "user_w1" and phone "1380000w1" under code "0086".
        server.addAccount(uid, "user_" + uid, "0086", "1380000" + uid, "secret", name);
        UserInfoEntity user = new UserInfoEntity();
        user.uid = uid;
        user.name = name;
        user.username = "user_" + uid;
        user.token = server.issueToken(uid);
        WKConfig.getInstance().saveUserInfo(user);
        return server;
    }

    /** Runs the main looper until the condition holds; answers come from the stand-in on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of real time. A condition that already holds returns without running the
        // looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
