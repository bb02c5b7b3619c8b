package com.chat.base.msgitem;

/**
 * Message content types the chat list itself knows.
 */
public class WKContentType {
    /**
     * The adapter's view type is a provider's type times 3 plus the row's origin.
     */
    public static final int WK_TEXT = 1;
    /** Rows of types no provider draws: shown as a centred tip with the content's text. */
    public static final int WK_TIPS = -1;
}
