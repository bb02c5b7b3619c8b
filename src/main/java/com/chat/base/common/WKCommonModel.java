/*
 * Exposes the app-wide server calls as callbacks through one lazily created instance. App config
 * and launch config go through the inherited request, and the app config is saved before its
 * listener hears of it. Dream H5 nodes skip request: the raw body is read and parsed on the io
 * thread, answered on the main thread, and can be cancelled. Diagnostics post a JSON body with
 * caller-given uid and token headers and reduce the answer to a yes or no.
 */
package com.chat.base.common;

import com.chat.base.base.WKBaseModel;
import com.chat.base.config.WKConfig;
import com.chat.base.entity.DreamH5Nodes;
import com.chat.base.entity.LaunchConfig;
import com.chat.base.entity.WKAPPConfig;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The app-wide calls: app config, launch picture, dream H5 nodes and customer diagnostics.
 */
public class WKCommonModel extends WKBaseModel {
    private WKCommonModel() {
    }

    /**
     * The holder class is loaded on the first getInstance, and the JVM's class initialization
     * builds exactly one instance even when threads race.
     */
    private static class WKCommonModelBinder {
        static final WKCommonModel instance = new WKCommonModel();
    }

    public static WKCommonModel getInstance() {
        return WKCommonModelBinder.instance;
    }

    interface CommonService {
        @GET("common/appconfig")
        Observable<WKAPPConfig> appConfig();

        @GET("common/launch_config")
        Observable<LaunchConfig> launchConfig();

        @GET("common/dream_h5_nodes")
        Observable<ResponseBody> dreamH5Nodes();

        @POST("common/customer/diagnostics")
        Observable<CommonResponse> customerDiagnostics(@Header("uid") String uid, @Header("token") String token,
                                                      @Body RequestBody body);
    }

    public interface IAppConfig {
        void onResult(int code, String msg, WKAPPConfig config);
    }

    public interface ILaunchConfig {
        void onResult(LaunchConfig config);
    }

    public interface IDreamH5Nodes {
        void onResult(DreamH5Nodes nodes);
    }

    public interface IDiagnosticsResult {
        void onResult(boolean accepted);
    }

    /** Loads the app config, keeps it in WKConfig and answers it (null on failure); listener may be null. */
    public void getAppConfig(IAppConfig listener) {
        request(createService(CommonService.class).appConfig(), new IRequestResultListener<WKAPPConfig>() {
            @Override
            public void onSuccess(WKAPPConfig config) {
                // The config is saved before the listener runs, so a listener reading WKConfig
                // already sees the new config.
                WKConfig.getInstance().saveAppConfig(config);
                if (listener != null) listener.onResult(200, "", config);
            }

            @Override
            public void onFail(int code, String msg) {
                if (listener != null) listener.onResult(code, msg, null);
            }
        });
    }

    /** Answers the launch picture's config, or null when it cannot be had. */
    public void getLaunchConfig(ILaunchConfig listener) {
        request(createService(CommonService.class).launchConfig(), new IRequestResultListener<LaunchConfig>() {
            @Override
            public void onSuccess(LaunchConfig config) {
                // Success and failure each end in one call, so a caller treats null as having no
                // launch picture.
                listener.onResult(config);
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResult(null);
            }
        });
    }

    /** Answers the dream H5 nodes (null on failure); the returned Runnable cancels the call. */
    public Runnable getDreamH5Nodes(IDreamH5Nodes listener) {
        // subscribeOn moves the whole upstream, the map included, to the io thread, so reading the
        // full body and the network call stay off the main thread.
        Disposable disposable = createService(CommonService.class).dreamH5Nodes()
                .map(ResponseBody::string)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> listener.onResult(DreamH5ManifestParser.parse(json)), error -> listener.onResult(null));
        // Disposing stops any later answer from reaching the listener; calling it after the answer
        // has come does nothing.
        return disposable::dispose;
    }

    /** Delivers a batch of diagnostics for the session it was queued in. */
    public void uploadCustomerDiagnostics(String uid, String token, String body, IDiagnosticsResult listener) {
        // The body string is sent as it is given, labelled as JSON in UTF-8, and nothing here
        // checks its content.
        RequestBody requestBody = RequestBody.create(body, MediaType.parse("application/json; charset=UTF-8"));
        // The headers take the uid and token the caller passes, not the ones WKConfig holds at
        // send time.
        request(createService(CommonService.class).customerDiagnostics(uid, token, requestBody),
                new IRequestResultListener<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // Accepted only when the response's status is 200; a response with any
                        // other status counts as rejected, the same as a failed call.
                        listener.onResult(result.status == 200);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        listener.onResult(false);
                    }
                });
    }
}
