// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim;

import com.xinbida.wukongim.entity.WKCMD;
import com.xinbida.wukongim.interfaces.ICMDListener;

import org.json.JSONObject;

/** Commands from the server: every command goes to every listener, on the main looper. */
public final class CMDManager {
    private final Listeners<ICMDListener> listeners = new Listeners<>();
    private volatile String rsaPublicKey;

    CMDManager() {
    }

    public void addCmdListener(String key, ICMDListener listener) {
        listeners.put(key, listener);
    }

    public void removeCmdListener(String key) {
        listeners.remove(key);
    }

    public String getRSAPublicKey() {
        return rsaPublicKey;
    }

    public void setRSAPublicKey(String rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    /** Delivers an incoming command (e.g. "room.invoke.cancel" with its param) to the listeners. */
    public void handleCMD(String cmd, JSONObject param) {
        WKCMD wkcmd = new WKCMD(cmd, param);
        MainThread.run(() -> {
            for (ICMDListener l : listeners.snapshot()) l.onMsg(wkcmd);
        });
    }
}
