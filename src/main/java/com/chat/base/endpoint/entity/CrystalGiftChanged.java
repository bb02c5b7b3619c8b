package com.chat.base.endpoint.entity;

/**
 * Tells the chat module that a crystal gift's state changed, so its cards are repainted.
 */
public class CrystalGiftChanged {
    /**
     * Identifies the gift whose cards are repainted; it is the only data sent.
     */
    public final String giftId;

    public CrystalGiftChanged(String giftId) {
        this.giftId = giftId;
    }
}
