/*
 * Builds an android.opengl.EGLContext around a native context handle passed as a long, using
 * reflection. This happens only on SDK levels below 30, and on 30 and above it returns null
 * without trying. A first pass looks up the EGLContext class, logs its declared constructors and
 * makes them accessible, using the superclass's constructors when the class declares none. A
 * second pass creates the instance. Every failure in either pass is only logged, so callers get
 * null instead of an exception.
 */
package com.alivc.rtc.internal;

import android.opengl.EGLContext;
import android.os.Build;

import com.alivc.rtc.log.AlivcLogger;
import com.aliyun.aio.keep.CalledByNative;

import java.lang.reflect.Constructor;

@CalledByNative
public class AliRtcEGLContext {
    static final String TAG = "AliRtcEGLContext";
    private static final int ACCESSIBLE_SDK_VERSION = 30; // VERSION_CODES.R

    public static EGLContext createEGLContext(long shareContext)
    {
        EGLContext eglContext = null;
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        // Reflection is tried only below the level held in ACCESSIBLE_SDK_VERSION; otherwise
        // eglContext stays null.
        if (sdkInt < ACCESSIBLE_SDK_VERSION) {
            Class<?> context_cassz = null;
            // set once the superclass constructors had to be inspected
            boolean useSuperConstructors = false;
            try {
                String contextClassn = "android.opengl.EGLContext";
                context_cassz = Class.forName(contextClassn);
                AlivcLogger.info(TAG, "context_cassz :" + context_cassz.toString() + " c:" + context_cassz.hashCode());

                Constructor<?>[] constructors = context_cassz.getDeclaredConstructors();
                AlivcLogger.info(TAG, "create func count:" + constructors.length);
                // If the class declares no constructors, the superclass's are made accessible
                // instead, and the flag sends the second pass to the explicit long-parameter
                // constructor lookup.
                if (constructors.length == 0) {
                    Class<?> suprcz = context_cassz.getSuperclass();
                    Constructor<?>[] constructors1 = suprcz.getDeclaredConstructors();
                    AlivcLogger.info(TAG, "supert create func count:" + constructors1.length + " feilds:" + suprcz.getDeclaredFields().length);
                    constructors = constructors1;
                    useSuperConstructors = true;
                }

                for (Constructor<?> constructor : constructors) { //查找私有对象构造函数
                    constructor.setAccessible(true);
                    AlivcLogger.info(TAG, "create func:" + constructor.toString());
                }
            } catch (Exception e) {
                AlivcLogger.info(TAG, "get all create  func ex:" + e.getMessage());
            }

            try {
                Object returnedValue = null;
                // If Class.forName threw, the flag is still false, so this branch runs even though
                // context_cassz is null.
                if (!useSuperConstructors) {
                    returnedValue = ReflectionBuilder.forClass(EGLContext.class).create(new Object[]{shareContext}).get();
                } else {
                    Constructor<?> construct = context_cassz.getDeclaredConstructor(long.class);
                    construct.setAccessible(true);
                    returnedValue = construct.newInstance(shareContext);
                }
                eglContext = (EGLContext) returnedValue;
            } catch (Exception e1) {
                AlivcLogger.info(TAG, "EGLContext create use LONG ex:" + e1.getMessage());
            }
        }

        return eglContext;
    }
}
