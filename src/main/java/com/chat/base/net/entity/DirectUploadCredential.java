/*
 * Gson-filled reply to preparing a direct upload: endpoint, bucket, object key and temporary
 * access keys with a security token and expiry, using snake_case JSON names except for endpoint
 * and path.
 */
package com.chat.base.net.entity;

import com.google.gson.annotations.SerializedName;

public class DirectUploadCredential {
    public String endpoint;
    public String path;
    @SerializedName("expires_at")
    public long expiresAt;
    @SerializedName("access_key_id")
    public String accessKeyId;
    @SerializedName("access_key_secret")
    public String accessKeySecret;
    @SerializedName("security_token")
    public String securityToken;
    @SerializedName("bucket_name")
    public String bucketName;
    @SerializedName("object_key")
    public String objectKey;
}
