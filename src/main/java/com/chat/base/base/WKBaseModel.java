package com.chat.base.base;

import com.chat.base.net.BaseObserver;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.RetrofitUtils;
import com.chat.base.net.entity.CommonResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Base of the app's models: builds the Retrofit services and runs their calls off the main
 * thread, answering on it.
 */
public class WKBaseModel {

    protected <T> T createService(Class<T> service) {
        return RetrofitUtils.getInstance().createService(service);
    }

    protected <T> void request(Observable<T> observable, IRequestResultListener<T> listener) {
        // The request runs on the io scheduler and both callbacks run on the main thread, so
        // listeners may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<T>() {
                    @Override
                    protected void onSuccess(T result) {
                        listener.onSuccess(result);
                    }

                    @Override
                    protected void onFail(int code, String msg, String errJson) {
                        // The error JSON is dropped; listeners get only the code and the message.
                        listener.onFail(code, msg);
                    }
                });
    }

    /** A call answering a plain CommonResponse: its status and message, or the failure's code and message. */
    protected void common(Observable<CommonResponse> observable, ICommonListener listener) {
        request(observable, new IRequestResultListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
                // Any reply that arrives lands here, whatever its status, so listeners must check
                // the code. On a failure the code is the error's.
                listener.onResult(result.status, result.msg);
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResult(code, msg);
            }
        });
    }
}
