/*
 * Lists the exact GET and POST paths that NetworkRouteInterceptor lets continue during a logout.
 * Any other method returns false.
 */
package com.chat.base.net;

public final class PreloginRoutePolicy {

    private PreloginRoutePolicy() {
    }

    public static boolean allows(String method, String path) {
        if ("GET".equals(method)) {
            return path.equals("/v1/common/appconfig")
                    || path.equals("/v1/common/zoneCode")
                    || path.equals("/v1/user/loginuuid")
                    || path.equals("/v1/user/loginstatus")
                    || path.equals("/v1/user/thirdlogin/authcode")
                    || path.equals("/v1/user/thirdlogin/authstatus");
        }
        if (!"POST".equals(method)) {
            return false;
        }
        // Matches are exact, with no prefixes. The pattern needs exactly one non-empty segment
        // after login_authcode/: /v1/user/login_authcode/abc passes, while
        // /v1/user/login_authcode/a/b fails.
        return path.equals("/v1/user/login")
                || path.equals("/v1/user/register")
                || path.equals("/v1/user/usernameRegister")
                || path.equals("/v1/user/forgetpwd")
                || path.equals("/v1/sms/user/identity")
                || path.equals("/v1/sms/user/register")
                || path.equals("/v1/user/sms/login_check_phone")
                || path.equals("/v1/user/login/check_phone")
                || path.equals("/v1/user/device_auth/request")
                || path.equals("/v1/user/device_auth/verify")
                || path.matches("/v1/user/login_authcode/[^/]+");
    }
}
