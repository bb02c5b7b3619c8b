/*
 * Named HTTP status values, 200 for success and 400 for error.
 */
package com.chat.base.net;

public class HttpResponseCode {
    public static final short success = 200;
    public static final short error = 400;
}
