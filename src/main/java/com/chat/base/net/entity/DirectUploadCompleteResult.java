/*
 * Gson-filled reply to completing a direct upload: a verified flag and a path.
 */
package com.chat.base.net.entity;

public class DirectUploadCompleteResult {
    public boolean verified;
    public String path;
}
