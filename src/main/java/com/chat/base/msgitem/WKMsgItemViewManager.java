package com.chat.base.msgitem;

import android.util.SparseArray;

/**
 * The chat row providers by message type; the modules register theirs, text is built in.
 */
public class WKMsgItemViewManager {
    private final SparseArray<WKChatBaseProvider> providers = new SparseArray<>();

    private WKMsgItemViewManager() {
        // Registered first, so a module registering the same type later replaces them.
        addChatItemViewProvider(WKContentType.WK_TEXT, new WKTextProvider());
        addChatItemViewProvider(WKContentType.WK_TIPS, new WKTipsProvider());
    }

    private static class WKMsgItemViewManagerBinder {
        /**
         * Holder idiom: created on the first getInstance, thread-safely through class loading.
         */
        static final WKMsgItemViewManager instance = new WKMsgItemViewManager();
    }

    public static WKMsgItemViewManager getInstance() {
        return WKMsgItemViewManagerBinder.instance;
    }

    public synchronized void addChatItemViewProvider(int type, WKChatBaseProvider provider) {
        // A later registration for the same type replaces the earlier one.
        providers.put(type, provider);
    }

    /** The provider of the type, or the tips provider for a type nobody registered. */
    public synchronized WKChatBaseProvider getChatItemViewProvider(int type) {
        WKChatBaseProvider provider = providers.get(type);
        return provider != null ? provider : providers.get(WKContentType.WK_TIPS);
    }
}
