// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.entity;

import org.json.JSONObject;

public class WKCMD {
    public String cmdKey;
    public JSONObject paramJsonObject;

    public WKCMD(String cmdKey, JSONObject paramJsonObject) {
        this.cmdKey = cmdKey;
        this.paramJsonObject = paramJsonObject;
    }
}
