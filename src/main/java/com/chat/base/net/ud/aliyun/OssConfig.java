/*
 * Holds editable static settings for object storage; the uploader reads none of them and takes its
 * endpoint, bucket and keys from per-upload credentials.
 */
package com.chat.base.net.ud.aliyun;

/**
 * oss配置
 */
public class OssConfig {
    public static  String endpoint = "oss-accelerate.aliyuncs.com";//OSS EndPoint对外服务的访问域名
    public static String bucketName = "demo-bucket"; //空间名称
    public static String bucketURL = "https://demo-bucket.example";//OSS访问域名

    public static String accessKeyID = "";
    public static String accessKeySecret = "";


}
