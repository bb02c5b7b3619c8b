package com.chat.base.net.entity;

/**
 * Where a file is to be uploaded (ApiService).
 */
public class UploadFileUrl {
    /**
     * The address the upload is sent to, as the server returned it.
     */
    public String url;
}
