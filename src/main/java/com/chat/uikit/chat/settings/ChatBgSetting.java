/*
 * Serializable value describing one background choice, passed between screens as an Intent extra.
 */
package com.chat.uikit.chat.settings;

import java.io.Serializable;
import java.util.Objects;

public class ChatBgSetting implements Serializable {
    /**
     * Index 0 is the default picture.
     */
    ChatBgSetting() {
        this.index = 0;
    }

    ChatBgSetting(int index) {
        this.index = index;
    }

    public int index;
    public boolean selected;
    public String localBg;

    /**
     * Compares only index and localBg and ignores selected, so a picker row equals the stored
     * setting it was built from.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals = obj instanceof ChatBgSetting;
        if (equals) {
            ChatBgSetting o = (ChatBgSetting) obj;
            boolean indexEquals = this.index == o.index;
            boolean bgEquals = Objects.equals(this.localBg, o.localBg);
            return indexEquals && bgEquals;
        }
        return false;
    }

    @Override
    public String toString() {
        return index + " - " + localBg;
    }
}
