/*
 * Bridges native crash reporting to a Java listener. initialize stores the CrashCallback and then
 * starts native handling under a filename identifier. release clears the callback before native
 * teardown. A crash notification maps its integer type to a CrashType, parses the JSON detail text
 * into a string map and passes both, with the reason, to the callback.
 */
package com.alivc.live.biz.manager;

import com.alivc.live.pusher.AlivcLivePushConstants;
import com.alivc.live.pusher.AlivcLivePushInstance;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AlivcLiveCrashManager {
    static {
        AlivcLivePushInstance.loadLibrariesOnce();
    }

    public AlivcLiveCrashManager() {
        this.mHandle = 0L;
    }

    /**
     * Returns null for text that is not valid JSON. A key whose getString throws is skipped, and
     * the rest of the map is still built.
     */
    private static HashMap<String, String> parseJsonMap(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        HashMap<String, String> map = new HashMap<String, String>();

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value;
            try {
                value = jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            map.put(key, value);
        }

        return map;
    }

    private void notifyCrashCallback(final int type, final String reason, final String info) {
        // Once release has cleared the callback, a notification returns here without parsing
        // anything.
        if (callback == null) {
            return;
        }

        // The type indexes CrashType in declaration order, so 0 is the first constant. A value
        // outside that range throws ArrayIndexOutOfBoundsException.
        AlivcLivePushConstants.CrashType crashType = AlivcLivePushConstants.CrashType.values()[type];
        // This is null when info is not valid JSON, and the callback receives that null.
        HashMap<String, String> crashInfo = parseJsonMap(info);
        callback.onCrash(crashType, reason, crashInfo);
    }

    public void release() {
        callback = null;
        nativeDestroy();
    }

    public void initialize(final String filenameIdentifier,
                           CrashCallback callback) {
        this.callback = callback;
        nativeInit(filenameIdentifier);
    }

    private native void nativeDestroy();
    private native void nativeInit(final String filenameIdentifier);

    private long mHandle;
    private CrashCallback callback = null;

    public interface CrashCallback {
        void onCrash(AlivcLivePushConstants.CrashType type, String reason, HashMap<String, String> callCrashInfo);
    }
}
