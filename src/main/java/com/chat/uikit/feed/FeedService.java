/*
 * Retrofit endpoint that issues GET feed with page_index and page_size query parameters and emits
 * one page of FeedItem.
 */
package com.chat.uikit.feed;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

interface FeedService {
    @GET("feed")
    Observable<List<FeedItem>> getFeedList(@Query("page_index") int pageIndex, @Query("page_size") int pageSize);
}
