/*
 * Process-wide facade for hardware ear monitoring that hands init, support check, enable, volume
 * and destroy to a brand-specific controller, with the brand read from the device in the
 * constructor. Each method logs, then delegates only when a controller exists, and catches any
 * exception so the caller gets a default instead. The defaults are false from isSupported and -1
 * from enable and setVolume; init and destroy simply return.
 */
package org.webrtc.ali.voiceengine.earback;

import android.content.Context;
import android.os.Build;

import org.webrtc.utils.AlivcLog;

/**
 * 外设耳返控制类
 */
public class HardwareEarbackManager {
    private final String tag = "HardwareEarbackManager";
    private static HardwareEarbackManager instance;
    private HardwareEarbackController controller = null;

    private HardwareEarbackManager(Context context) {
        // Trimmed and lowercased so the contains checks below match brand strings such as "HUAWEI"
        // or " Xiaomi" regardless of case or padding.
        String brand = android.os.Build.BRAND.trim().toLowerCase();
        AlivcLog.i(tag, "HardwareEarbackManager, brand: " + brand);

        // 没有为任何品牌提供实现，controller 始终为 null
        if (brand.contains("vivo")) {
        } else if (brand.contains("oppo")){
        } else if (brand.contains("xiaomi")) {
        } else if (brand.contains("huawei") || brand.contains("honor")) {
        }
    }

    /**
     * Lazily creates the single instance on the first call; on later calls the existing instance
     * is returned and the passed context is not used.
     */
    public static HardwareEarbackManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HardwareEarbackManager.class) {
                if (instance == null) {
                    instance = new HardwareEarbackManager(context);
                }
            }
        }
        return instance;
    }

    public void init() {
        AlivcLog.i(tag, "HardwareEarbackManager, init ");
        try {
            if(controller != null) {
                controller.init();
            }
        } catch ( Exception e) {
            AlivcLog.e(tag, "HardwareEarbackManager, init error: " + e.getMessage());
        }
    }

    public boolean isSupported() {
        AlivcLog.i(tag, "HardwareEarbackManager, isHardwareEarbackSupported");
        // Starts false, so both a missing controller and a thrown exception report the feature as
        // unsupported.
        boolean supported = false;
        try {
            if(controller != null) {
                supported = controller.isSupported();
            }
        } catch ( Exception e) {
            AlivcLog.e(tag, "HardwareEarbackManager, isHardwareEarbackSupported error: " + e.getMessage());
        }
        return supported;
    }

    public int enable(boolean enable) {
        AlivcLog.i(tag, "HardwareEarbackManager, enableHardwareEarback");
        // -1 is the result both when no controller is present and when the controller throws;
        // otherwise the controller's own return value passes through unchanged.
        int ret = -1;
        try {
            if(controller != null) {
                ret = controller.enable(enable);
            }
        } catch ( Exception e) {
            AlivcLog.e(tag, "HardwareEarbackManager, enableHardwareEarback error: " + e.getMessage());
        }
        return ret;
    }

    public int setVolume(int value) {
        AlivcLog.i(tag, "HardwareEarbackManager, setHardwareEarbackVolume");
        // Same -1 convention as enable; the volume value is handed to the controller without any
        // range check.
        int ret = -1;
        try {
            if(controller != null) {
                ret = controller.setVolume(value);
            }
        } catch ( Exception e) {
            AlivcLog.e(tag, "HardwareEarbackManager, setHardwareEarbackVolume error: " + e.getMessage());
        }
        return ret;
    }


    public void destroy() {
        AlivcLog.i(tag, "HardwareEarbackManager, destroy");
        try {
            if(controller != null) {
                controller.destroy();
            }
        } catch ( Exception e) {
            AlivcLog.e(tag, "HardwareEarbackManager, destroy error: " + e.getMessage());
        }
    }

}
