/*
 * Lazily created singleton, using a holder class, that builds the FeedService feed call and passes
 * it with the listener to the inherited request helper.
 */
package com.chat.uikit.feed;

import com.chat.base.base.WKBaseModel;
import com.chat.base.net.IRequestResultListener;

import java.util.List;

public class FeedModel extends WKBaseModel {
    private FeedModel() {}

    public static FeedModel getInstance() { return Holder.instance; }

    public void getFeedList(int pageIndex, int pageSize, IRequestResultListener<List<FeedItem>> listener) {
        request(createService(FeedService.class).getFeedList(pageIndex, pageSize), listener);
    }

    private static class Holder {
        static final FeedModel instance = new FeedModel();
    }
}
