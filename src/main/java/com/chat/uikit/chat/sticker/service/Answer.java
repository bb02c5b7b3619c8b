package com.chat.uikit.chat.sticker.service;

import com.chat.base.net.IRequestResultListener;
import com.chat.base.utils.WKToastUtils;

/**
 * An answer whose failure is only shown to the user: the view is not told.
 */
abstract class Answer<T> implements IRequestResultListener<T> {
    @Override
    public void onFail(int code, String msg) {
        // The message is shown as it is and the code is ignored. Each answer provides its own
        // onSuccess.
        WKToastUtils.getInstance().showToastNormal(msg);
    }
}
