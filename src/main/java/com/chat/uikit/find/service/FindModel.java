/*
 * Wraps the discover-page calls of FindService in a lazily built singleton. getDiscover turns the
 * typed result listener into the IGetDiscover callback. addDiscover and deleteDiscover hand their
 * JSON body to the base model's common helper along with the caller's listener. Each call builds a
 * fresh service proxy through createService.
 */
package com.chat.uikit.find.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.IRequestResultListener;
import com.chat.uikit.enity.FindItemEntity;

import java.util.List;

/**
 * The discover page's calls: list, add and delete entries.
 */
public class FindModel extends WKBaseModel {
    private FindModel() {
    }

    /**
     * The nested holder class is loaded only on the first getInstance call, so the single
     * FindModel is created lazily and the JVM's class initialization guards its creation across
     * threads.
     */
    private static class FindModelBinder {
        static final FindModel findModel = new FindModel();
    }

    public static FindModel getInstance() {
        return FindModelBinder.findModel;
    }

    /** Answers 200 and the entries, or the failure's code and message with a null list. */
    public void getDiscover(IGetDiscover callback) {
        request(createService(FindService.class).getDiscover(), new IRequestResultListener<List<FindItemEntity>>() {
            @Override
            public void onSuccess(List<FindItemEntity> result) {
                callback.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onResult(code, msg, null);
            }
        });
    }

    public void addDiscover(JSONObject jsonObject, ICommonListener listener) {
        common(createService(FindService.class).addDiscover(jsonObject), listener);
    }

    public void deleteDiscover(JSONObject jsonObject, ICommonListener listener) {
        common(createService(FindService.class).deleteDiscover(jsonObject), listener);
    }

    public interface IGetDiscover {
        void onResult(int code, String msg, List<FindItemEntity> list);
    }
}
