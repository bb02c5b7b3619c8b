package org.telegram.messenger;

/**
 * Sizes in pixels, as the app's own AndroidUtilities gives them.
 */
public class AndroidUtilities {
    /**
     * This forwards to the app's own utilities, so both packages use the same sizes.
     */
    public static void init(android.content.Context context) {
        com.chat.base.utils.AndroidUtilities.init(context);
    }

    /**
     * Gives the same result as com.chat.base.utils.AndroidUtilities.dp2.
     */
    public static int dp2(float value) {
        return com.chat.base.utils.AndroidUtilities.dp2(value);
    }
}
