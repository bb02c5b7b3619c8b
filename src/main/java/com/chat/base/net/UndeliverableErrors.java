/*
 * Returns true only for an RxJava UndeliverableException whose direct cause is an IOException or
 * an InterruptedException. Everything else returns false, including null and causes nested deeper.
 */
package com.chat.base.net;

import io.reactivex.rxjava3.exceptions.UndeliverableException;

import java.io.IOException;

public final class UndeliverableErrors {
    private UndeliverableErrors() {
    }

    public static boolean isCancelledTransport(Throwable throwable) {
        if (!(throwable instanceof UndeliverableException)) {
            return false;
        }
        Throwable cause = throwable.getCause();
        return cause instanceof IOException || cause instanceof InterruptedException;
    }
}
