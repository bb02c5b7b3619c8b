package com.chat.base.glide;

/**
 * What the picker offers: images, videos or both.
 */
public enum ChooseMimeType {
    /**
     * all offers images and videos in the same picker.
     */
    img, video, all
}
