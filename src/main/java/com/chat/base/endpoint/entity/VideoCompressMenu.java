package com.chat.base.endpoint.entity;

/**
 * Asks the video module (endpoint "videoCompress") to compress a local video; the callback gets the
 * path to use and whether it is a compressed copy.
 */
public class VideoCompressMenu {
    public final String sourcePath;
    public final ICompressResult callback;

    public VideoCompressMenu(String sourcePath, ICompressResult callback) {
        this.sourcePath = sourcePath;
        this.callback = callback;
    }

    public interface ICompressResult {
        /**
         * Use path as given in both cases; compressed only says whether it is a new copy.
         */
        void onResult(String path, boolean compressed);
    }
}
