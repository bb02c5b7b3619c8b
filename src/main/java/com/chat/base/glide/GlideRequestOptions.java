package com.chat.base.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide's request options for the app's images.
 */
public class GlideRequestOptions {
    private GlideRequestOptions() {
    }

    private static class GlideRequestOptionsBinder {
        /**
         * Holder class, so the instance is built lazily on the first getInstance call; the class
         * keeps no state.
         */
        static final GlideRequestOptions instance = new GlideRequestOptions();
    }

    public static GlideRequestOptions getInstance() {
        return GlideRequestOptionsBinder.instance;
    }

    /** Loads at the size given; Target.SIZE_ORIGINAL keeps the image's own size. */
    public RequestOptions normalRequestOption(int width, int height) {
        // Builds new options on each call, so a caller can add to them without changing anyone
        // else's.
        return new RequestOptions().override(width, height);
    }
}
