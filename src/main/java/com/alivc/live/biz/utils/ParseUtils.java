/*
 * Reads integer and long values out of a String map, returning 0 for every missing, null or
 * unparsable entry, and encodes a long as eight big-endian bytes.
 */
package com.alivc.live.biz.utils;

import java.util.Map;

public class ParseUtils {
	/**
	 * 获取整型
	 * @param m map
	 * @param key 键值
	 * @return 结果
	 */
    public static int getIntValue(Map<String, String> m, String key) {
        // A result of 0 cannot be told apart from a stored "0".
        if (m == null || key == null) {
            return 0;
        }

        if (!m.containsKey(key)) {
            return 0;
        }

        String value = m.get(key);
        if (value == null) {
            return 0;
        }

        try {
            // parseInt does not trim, so " 5", "12a" and values past Integer.MAX_VALUE all fall
            // through to 0.
            return Integer.parseInt(value);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }

	/**
	 * long 转 bytes（大端序）
	 * @param num number
	 * @return bytes
	 */
    public static byte[] longToBytes(long num) {
        byte[] byteNum = new byte[8];
        for (int ix = 7; ix >= 0; --ix) {
            // Index 7 takes shift 0 and index 0 takes shift 56; 258 (0x0102) gives bytes 6 and 7
            // equal to 0x01 and 0x02 and all others 0.
            int offset = (7 - ix) * 8;
            byteNum[ix] = (byte) ((num >> offset) & 0xff);
        }
        return byteNum;
    }

	/**
	 * 获取长整型
	 * @param m map
	 * @param key 键值
	 * @return 结果
	 */
    public static long getLongValue(Map<String, String> m, String key) {
        if (m == null || key == null) {
            return 0;
        }

        if (!m.containsKey(key)) {
            return 0;
        }

        String value = m.get(key);
        if (value == null) {
            return 0;
        }

        try {
            // "9999999999" parses here but returns 0 from getIntValue.
            return Long.parseLong(value);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }
}
