/*
 * Runs a Retrofit Observable on an I/O scheduler and reports to the listener on the main thread,
 * with at most one callback per request. A stream that completes without a value is reported as
 * failure -1. Errors report the HTTP status when one is available and -1 otherwise. The public
 * overload supplies the I/O and main-thread schedulers, and the package-private overload lets
 * callers pass their own.
 */
package com.chat.uikit.social;

import com.chat.base.net.BaseObserver;
import com.chat.base.net.IRequestResultListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.HttpException;

public final class SocialRequest {
    private SocialRequest() {}

    public static <T> void request(Observable<T> observable, IRequestResultListener<T> listener) {
        request(observable, Schedulers.io(), AndroidSchedulers.mainThread(), listener);
    }

    static <T> void request(Observable<T> observable, Scheduler ioScheduler, Scheduler mainScheduler,
                            IRequestResultListener<T> listener) {
        observable.subscribeOn(ioScheduler).observeOn(mainScheduler).subscribe(new BaseObserver<T>() {
            // The first success or failure to set this flag wins, and later calls are dropped; for
            // example, onComplete after onSuccess reports nothing.
            private final AtomicBoolean delivered = new AtomicBoolean();
            // Set in onError before delegating to the base class, so any onFail that BaseObserver
            // triggers reports the HTTP status instead of its own code.
            private Integer transportStatus;

            @Override
            protected void onSuccess(T t) {
                if (delivered.compareAndSet(false, true)) {
                    listener.onSuccess(t);
                }
            }

            @Override
            protected void onFail(int code, String msg, String json) {
                int reportedCode = transportStatus == null ? code : transportStatus;
                if (delivered.compareAndSet(false, true)) {
                    listener.onFail(reportedCode, msg);
                }
            }

            @Override
            public void onComplete() {
                // A stream that ends without emitting turns into a failure; after a value, the
                // delivered flag makes this a no-op.
                onFail(-1, "没有收到请求结果，请重试", "");
            }

            @Override
            public void onError(Throwable throwable) {
                if (delivered.get()) {
                    return;
                }
                transportStatus = throwable instanceof HttpException
                        ? ((HttpException) throwable).code()
                        : -1;
                // The base handler may call onFail itself, and then its message wins while keeping
                // the transport code, or it may throw, which is swallowed. In either case the
                // finally call reports a failure only if nothing was delivered yet.
                try {
                    super.onError(throwable);
                } catch (RuntimeException ignored) {
                } finally {
                    onFail(transportStatus, "请求未完成，请重试", "");
                }
            }
        });
    }

}
