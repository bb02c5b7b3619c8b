package com.chat.base.entity

/**
 * The authorization code issued to a third-party app for the signed-in user.
 */
class AuthInfo {
    /**
     * Starts as an empty string rather than null.
     */
    var authcode: String = ""
}
