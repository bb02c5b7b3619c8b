package com.chat.base.entity

/**
 * A third-party app as the authorization sheet shows it.
 */
class AppInfo {
    /**
     * These start as empty strings rather than null.
     */
    var app_id: String = ""
    var app_name: String = ""
    var app_logo: String = ""
}
