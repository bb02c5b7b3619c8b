package com.chat.base.net.entity;

/**
 * An upload's answer: the stored file's path on the server.
 */
public class UploadResultEntity {
    /**
     * The path on the server, not the local file's path.
     */
    public String path;
}
