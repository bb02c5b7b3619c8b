/*
 * Builds send-failure text only for status 400 or 422: a balance-shortage error code gets a fixed
 * prompt, otherwise the body's msg is used, and every other case yields an empty string.
 */
package cn.telrenix.im.crystalgift.service;

import com.alibaba.fastjson.JSONObject;

/** 将后端已经给出的账户错误原样用于发送失败提示。 */
final class CrystalGiftSendFailure {

    private CrystalGiftSendFailure() {
    }

    static String message(int statusCode, String responseBody) {
        if (!isDefiniteRejection(statusCode)) return "";
        try {
            JSONObject body = JSONObject.parseObject(responseBody);
            if (body == null) return "";
            if ("CRYSTAL_INSUFFICIENT_BALANCE".equals(body.getString("error_code"))) {
                return "红包余额不足，请先申请兑换并等待审核到账";
            }
            String message = body.getString("msg");
            return message == null ? "" : message;
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    static boolean isDefiniteRejection(int statusCode) {
        return statusCode == 400 || statusCode == 422;
    }
}
