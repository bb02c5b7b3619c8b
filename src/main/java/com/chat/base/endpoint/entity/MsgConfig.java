package com.chat.base.endpoint.entity;

/**
 * What the chat screen offers on messages of one content type; a module answers it under
 * "msg_config" + type.
 */
public class MsgConfig {
    /** Whether the message may be picked in multi-select. */
    public boolean isCanMultipleChoice;
    /**
     * Reactions default to on; multi-select and collection stay off unless set.
     */
    public boolean isCanShowReaction = true;
    public boolean isCanCollection;

    public MsgConfig(boolean isCanMultipleChoice) {
        this.isCanMultipleChoice = isCanMultipleChoice;
    }
}
