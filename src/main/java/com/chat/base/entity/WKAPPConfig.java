package com.chat.base.entity;

import java.util.List;
import java.util.Map;

/**
 * The app configuration the server hands out (common/appconfig).
 */
public class WKAPPConfig {
    /**
     * The map, the list and call_stability start null until they are filled.
     */
    public int zhiwang_tab_on;
    public Map<String, String> zhiwang_links;
    public List<ZhiwangModuleConfig> zhiwang_modules;
    public CallStabilityConfig call_stability;
}
