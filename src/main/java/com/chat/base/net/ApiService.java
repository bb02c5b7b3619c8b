/*
 * Retrofit endpoints that return upload URLs as Observables, either by path and type query or from
 * a URL supplied at call time.
 */
package com.chat.base.net;

import com.chat.base.net.entity.UploadFileUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    @GET("file/upload")
    Observable<UploadFileUrl> getUploadUrl(@Query("path") String path, @Query("type") String type);

    @GET
    Observable<UploadFileUrl> getUploadFileUrl(@Url String filePath);

}
