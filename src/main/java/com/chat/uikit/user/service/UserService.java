package com.chat.uikit.user.service;

import com.chat.base.entity.UserInfoSetting;
import com.chat.uikit.user.security.entity.RealNameStatus;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;

/**
 * The signed-in user's own settings and real-name verification state.
 */
public interface UserService {

    @GET("user/my/setting")
    Observable<UserInfoSetting> getMySetting();

    @GET("user/realname/status")
    Observable<RealNameStatus> getRealNameStatus();
}
