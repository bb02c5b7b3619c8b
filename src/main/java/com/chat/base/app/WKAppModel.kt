/*
 * Wraps two GET calls keyed by app id, one for the app's public info and one for an authorization
 * code, in callback form. Each method builds the Retrofit service and hands the call to the
 * inherited request. Success becomes code 200 with an empty message and the entity. Failure
 * becomes the failure's code and message with a null entity.
 */
package com.chat.base.app

import com.chat.base.base.WKBaseModel
import com.chat.base.entity.AppInfo
import com.chat.base.entity.AuthInfo
import com.chat.base.net.IRequestResultListener
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Third-party apps that a page asks the user to authorize: their public info, and the
 * authorization code the server issues for the signed-in user.
 */
class WKAppModel private constructor() : WKBaseModel() {
    companion object {
        /**
         * Built once when the companion is first used, so every caller shares this instance.
         */
        private val instance = WKAppModel()

        fun getInstance(): WKAppModel = instance
    }

    internal interface AppService {
        @GET("apps/{app_id}")
        fun appInfo(@Path("app_id") appId: String): Observable<AppInfo>

        @GET("apps/{app_id}/authcode")
        fun authCode(@Path("app_id") appId: String): Observable<AuthInfo>
    }

    interface IAppInfo {
        fun onResult(code: Int, msg: String, appInfo: AppInfo?)
    }

    interface IAuth {
        fun onResult(code: Int, msg: String, authInfo: AuthInfo?)
    }

    fun getAppInfo(appId: String, listener: IAppInfo) {
        request(createService(AppService::class.java).appInfo(appId), object : IRequestResultListener<AppInfo> {
            override fun onSuccess(result: AppInfo) = listener.onResult(200, "", result)
            override fun onFail(code: Int, msg: String) = listener.onResult(code, msg, null)
        })
    }

    /**
     * Has the same shape as getAppInfo, so a caller checks for 200 and a non-null AuthInfo before
     * it uses the code.
     */
    fun getAuthCode(appId: String, listener: IAuth) {
        request(createService(AppService::class.java).authCode(appId), object : IRequestResultListener<AuthInfo> {
            override fun onSuccess(result: AuthInfo) = listener.onResult(200, "", result)
            override fun onFail(code: Int, msg: String) = listener.onResult(code, msg, null)
        })
    }
}
