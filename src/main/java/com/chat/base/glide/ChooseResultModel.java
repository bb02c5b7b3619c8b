package com.chat.base.glide;

/**
 * What a picked item is.
 */
public enum ChooseResultModel {
    /**
     * Each picked item is reported as one of these two kinds.
     */
    image, video
}
