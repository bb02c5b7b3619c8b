/*
 * Retrofit endpoints for file uploads, each returning an RxJava Observable. Multipart calls send
 * one file part to a caller-given URL or to file/upload; the direct flow prepares credentials,
 * then reports completion with the object key.
 */
package com.chat.base.net.ud;

import com.chat.base.net.entity.DirectUploadCompleteRequest;
import com.chat.base.net.entity.DirectUploadCompleteResult;
import com.chat.base.net.entity.DirectUploadCredential;
import com.chat.base.net.entity.UploadResultEntity;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UploadService {
    @Multipart
    @POST
    Observable<UploadResultEntity> uploadChunk(@Url String url, @Part MultipartBody.Part file);

    @Multipart
    @POST
    Observable<UploadResultEntity> upload(@Url String url, @Part MultipartBody.Part file);

    /**
     * Uses the fixed file/upload route, with path and type sent as query values.
     */
    @Multipart
    @POST("file/upload")
    Observable<UploadResultEntity> ggUpload(@Query("path") String path, @Query("type") String type,
                                            @Part MultipartBody.Part file);

    /**
     * Sends no body, so any merge details must travel in the URL.
     */
    @POST
    Observable<UploadResultEntity> mergeChunk(@Url String url);

    /**
     * Type, path, content type and size go as query values in a body-less POST.
     */
    @POST("file/upload/direct/prepare")
    Observable<DirectUploadCredential> prepareDirectUpload(@Query("type") String type,
                                                            @Query("path") String path,
                                                            @Query("content_type") String contentType,
                                                            @Query("content_length") long contentLength);

    /**
     * The request object is written as the JSON body by Retrofit's converter.
     */
    @POST("file/upload/direct/complete")
    Observable<DirectUploadCompleteResult> completeDirectUpload(@Body DirectUploadCompleteRequest request);
}
