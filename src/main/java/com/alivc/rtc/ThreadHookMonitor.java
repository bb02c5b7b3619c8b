/*
 * Loads two native libraries when the class initialises. Exposes wrappers that turn on Java-level
 * and native-level thread hooks, printing and swallowing any failure. getStack renders the
 * caller's stack as text, one frame per line, leaving out java.lang.Thread frames.
 */
package com.alivc.rtc;

import com.aliyun.aio.keep.CalledByNative;

/**
 * 线程调用栈监控工具类
 */
@CalledByNative
public class ThreadHookMonitor {
    /**
     * Set before the native call, so a failed enable is not retried by later calls.
     */
    private static boolean sHasHook = false;

    static {
        // 先加载 rtc_core
        try {
            // Each load fails on its own without stopping class initialisation; a missing library
            // only shows up later as an error from the native methods, which the wrappers catch.
            System.loadLibrary("rtc_core");
        } catch (Throwable t) {
            // 忽略
        }

        // 再加载 all_in_one
        try {
            System.loadLibrary("all_in_one");
        } catch (Throwable t) {
            // 忽略
        }
    }

    /**
     * 启用 Java 层 Thread Hook（只启用一次）
     */
    public static void enableJavaThreadHook() {
        if (sHasHook) {
            return;  // 已经启用
        }
        sHasHook = true;
        try {
            enableJavaThreadHookNative();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    private static native void enableJavaThreadHookNative();
    /**
     * Not guarded by sHasHook, so every call reaches native code again.
     */
    public static void enableNativeHook(boolean printLog) {
        try {
            enableNativeThreadHookNative(printLog);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    private static native void enableNativeThreadHookNative(boolean printLog);

    /**
     * 获取Java线程调用栈
     * @return 当前线程的调用栈字符串
     */
    public static String getStack() {
        // The stack starts at getStack itself, so that frame comes first in the result.
        Throwable throwable = new Throwable();
        StackTraceElement[] st = throwable.getStackTrace();
        return stackTraceToString(st);
    }

    private static String stackTraceToString(StackTraceElement[] st) {
        if (st == null) {
            return "";
        }
        StringBuffer stringBuff = new StringBuffer();
        for (StackTraceElement e : st) {
            String className = e.getClassName();
            // 过滤掉 Thread 相关的堆栈
            if (!className.contains("java.lang.Thread")) {
                stringBuff.append(e);
                stringBuff.append('\n');
            }
        }
        return stringBuff.toString();
    }
}
