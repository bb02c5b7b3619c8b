/*
 * Drives the ways a session ends and checks the state each one leaves behind: the token or uid
 * cleared in WKConfig, and the login activity started with a "from" extra that tells why. The last
 * test signs in twice and replays 401 responses signed with each token in turn. It shows that only
 * the token of the live session ends that session.
 */
package com.chat.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.chat.base.TestSession;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.net.BaseObserver;
import com.chat.login.ui.WKLoginActivity;
import com.xinbida.wukongim.WKIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** Ending a session: forced logout, an IM kick, and a stale token that must not end the new session. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aForcedLogoutClearsTheSessionAndReturnsToLogin() {
        TestSession.signIn("u40", "Ann");
        // Captured so the test can check that the logout advances the session generation by
        // exactly one.
        long generation = WKConfig.getInstance().getSessionGeneration();
        // The endpoint takes the token of the session to end; the current token is passed here.
        EndpointManager.getInstance().invoke("wk_force_logout", WKConfig.getInstance().getToken());

        assertEquals("", WKConfig.getInstance().getToken());
        assertEquals(generation + 1, WKConfig.getInstance().getSessionGeneration());
        Intent next = nextStarted();
        assertEquals(WKLoginActivity.class.getName(), next.getComponent().getClassName());
        // A "from" of 0 marks a forced logout; the kick test below expects 1.
        assertEquals(0, next.getIntExtra("from", -1));
        // Masked because the intent may carry other flags. Only clear-task is required, so the
        // login screen starts in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void aKickFromTheIMReturnsToLoginSayingWhy() {
        TestSession.signIn("u41", "Bob");
        WKIM.getInstance().getConnectionManager().setConnectionStatus(2, "kicked");
        // The reaction to the status change runs through the main looper, so the looper is drained
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", WKConfig.getInstance().getUid());
        Intent login = nextStarted();
        assertEquals(1, login.getIntExtra("from", -1));
        // Building the login screen from that very intent makes it show its dialog with the
        // other-device message.
        Robolectric.buildActivity(WKLoginActivity.class, login).setup();
        TextView content = ShadowDialog.getLatestDialog().findViewById(com.chat.login.R.id.contentTv);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.chat.login.R.string.other_device_login),
                content.getText().toString());
    }

    @Test
    public void aRejectedTokenEndsOnlyTheSessionItBelongsTo() {
        TestSession.signIn("u42", "Cat");
        String oldToken = WKConfig.getInstance().getToken();
        // A second sign-in for the same uid issues a new token, which leaves the first token
        // stale.
        TestSession.signIn("u42", "Cat");
        String currentToken = WKConfig.getInstance().getToken();

        // A 401 for the old token must leave the new session in place and start no activity.
        unauthorized(oldToken);
        assertEquals(currentToken, WKConfig.getInstance().getToken());
        assertNull(nextStarted());

        unauthorized(currentToken);
        assertEquals("", WKConfig.getInstance().getToken());
        assertEquals(WKLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A request signed with token answered 401, as BaseObserver gets it from Retrofit. */
    private static void unauthorized(String token) {
        // The token header on the request is what lets the observer tell which session the 401
        // belongs to.
        okhttp3.Response raw = new okhttp3.Response.Builder().code(401).message("Unauthorized")
                .protocol(Protocol.HTTP_1_1)
                .request(new Request.Builder().url("http://127.0.0.1/v1/favorites/my").header("token", token).build())
                .build();
        // The body carries the server-style JSON error with status 401.
        Response<Object> response = Response.error(ResponseBody.create("{\"status\":401,\"msg\":\"token\"}",
                MediaType.parse("application/json")), raw);
        // The callbacks are left empty because only the session handling inside onError is under
        // test.
        new BaseObserver<Object>() {
            @Override
            protected void onSuccess(Object o) {
            }

            @Override
            protected void onFail(int code, String msg, String errJson) {
            }
        }.onError(new HttpException(response));
    }
}
