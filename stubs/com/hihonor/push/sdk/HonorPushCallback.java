// Stand-in for Honor's push client (com.hihonor.push.sdk, not served): the result callback.
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
