package com.chat.base.utils.language;

import java.util.Locale;

/**
 * The language the app shows: "cn" for Chinese, else "en", following the device.
 */
public class WKMultiLanguageUtil {
    private WKMultiLanguageUtil() {
    }

    private static class WKMultiLanguageUtilBinder {
        static final WKMultiLanguageUtil instance = new WKMultiLanguageUtil();
    }

    public static WKMultiLanguageUtil getInstance() {
        return WKMultiLanguageUtilBinder.instance;
    }

    /**
     * Only the language is checked, so every Chinese locale, whatever its region or script, gives
     * "cn"; any other language gives "en".
     */
    public String getSwitchType() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? "cn" : "en";
    }
}
