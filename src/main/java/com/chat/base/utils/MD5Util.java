/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or null if MD5
 * is unavailable.
 */
package com.chat.base.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static String md5HexDigest(String input) {
        try {
            // 创建一个MessageDigest实例，并指定算法为MD5
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 添加要计算摘要的信息
            md.update(input.getBytes());
            // 计算MD5摘要
            byte[] digest = md.digest();

            // 将byte数组转换成16进制字符串
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0..255, so negative bytes still print as two digits, e.g. byte -1
                // becomes "ff" and byte 10 becomes "0a".
                hexString.append(String.format("%02x", b & 0xff));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // 异常处理
            e.printStackTrace();
            return null;
        }
    }
}
