/*
 * Carries a tag for callers that bracket work with beginTrace and endTrace.
 */
package com.alivc.rtc.log;

public class LogTracer {
    public final String tag;

    public LogTracer(String tag) {
        this.tag = tag;
    }

    public void beginTrace(String method) {

    }

    public void endTrace() {

    }
}
