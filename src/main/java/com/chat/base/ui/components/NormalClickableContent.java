package com.chat.base.ui.components;

/**
 * What a clickable piece of text stands for: its kind and its text.
 */
public class NormalClickableContent {
    /**
     * Other is the only kind a content can have.
     */
    public enum NormalClickableTypes {
        Other
    }

    public final NormalClickableTypes type;
    public final String content;

    public NormalClickableContent(NormalClickableTypes type, String content) {
        this.type = type;
        this.content = content;
    }
}
