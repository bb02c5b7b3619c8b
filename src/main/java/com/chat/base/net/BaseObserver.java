/*
 * RxJava observer base class that passes each item to onSuccess and turns errors into onFail
 * calls, after it has dealt with responses that end the session. onError maps the throwable
 * through ResponseExceptionHandle, then handles a 403 with a terminal account code and a 401. In
 * both cases it compares the token header sent with the failed request against the current token,
 * so a reply meant for an older session cannot log out a newer one. Any other error reaches onFail
 * with a null message or error JSON replaced by an empty string.
 */
package com.chat.base.net;

import android.text.TextUtils;

import com.chat.base.app.BusinessAuthorizationStore;
import com.chat.base.config.AccountStatusGate;
import com.chat.base.config.SessionInvalidationPolicy;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // The error body can be read only once: it is read here and its code checked from it.
        ResponseThrowable responseThrowable = ResponseExceptionHandle.getInstance().handleException(e);
        // If parsing the error JSON throws, the error falls through to the generic path below.
        if (e instanceof HttpException && ((HttpException) e).code() == 403) {
            try {
                String errCode = new org.json.JSONObject(responseThrowable.getErrJson()).optString("code");
                if (AccountStatusGate.terminalError(403, errCode)) {
                    String token = requestToken(e);
                    if (SessionInvalidationPolicy.matchesCurrentSession(
                            token, WKConfig.getInstance().getToken())) {
                        BusinessAuthorizationStore.clearForUid(WKConfig.getInstance().getUid());
                        EndpointManager.getInstance().invoke("wk_force_logout", token);
                    }
                    // Returns even when the token does not match, so a terminal 403 for an older
                    // session is dropped without calling onFail.
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        if (responseThrowable != null) {
            if (responseThrowable.getCode() == 401) {
                // While a logout is under way, a 401 is swallowed without calling onFail.
                if (WKConfig.getInstance().isLoggingOut()) return;
                String token = requestToken(e);
                // CURRENT_SESSION forces a logout with the request's token, STALE_SESSION is
                // dropped, and any other decision falls through to onFail with code 401.
                SessionInvalidationPolicy.Decision decision = SessionInvalidationPolicy.classify(
                        token, WKConfig.getInstance().getToken());
                if (decision == SessionInvalidationPolicy.Decision.CURRENT_SESSION) {
                    EndpointManager.getInstance().invoke("wk_force_logout", token);
                    return;
                }
                if (decision == SessionInvalidationPolicy.Decision.STALE_SESSION) return;
            }
            String msg = responseThrowable.getMessage();
            msg = TextUtils.isEmpty(msg) ? "" : msg;
            String errJson = responseThrowable.getErrJson();
            errJson = TextUtils.isEmpty(errJson) ? "" : errJson;
            onFail(responseThrowable.getCode(), msg, errJson);
        }
    }

    /**
     * Reads the token header from the request that produced the HTTP error, and returns "" for
     * non-HTTP errors or when any link in the chain is missing, so callers get no null.
     */
    private String requestToken(Throwable error) {
        if (!(error instanceof HttpException)) return "";
        Response response = ((HttpException) error).response();
        if (response == null || response.raw() == null || response.raw().request() == null) return "";
        String header = response.raw().request().header("token");
        return header != null ? header : "";
    }

    @Override
    public void onComplete() {

    }


    protected abstract void onSuccess(T t);

    protected abstract void onFail(int code, String msg, String errJson);
}
