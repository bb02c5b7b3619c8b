/*
 * Singleton facade over MomentService. Each method builds the service, picks an endpoint and
 * passes the resulting Observable, with the caller's listener, to a request helper. Boolean
 * toggles choose between a set endpoint and a clear endpoint.
 */
package com.chat.uikit.moment;

import com.chat.base.base.WKBaseModel;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.social.SocialRequest;

public class MomentModel extends WKBaseModel {
    private MomentModel() {}
    /**
     * The holder class creates the instance on first use, and the JVM's class initialization makes
     * this thread-safe.
     */
    private static class Holder {private static final MomentModel INSTANCE = new MomentModel();}
    public static MomentModel getInstance() { return Holder.INSTANCE; }

    public void list(long beforeId, int limit, IRequestResultListener<MomentListResponse> listener) {
        request(createService(MomentService.class).list(beforeId, limit), listener);
    }

    public void create(MomentCreateRequest request, IRequestResultListener<MomentIdResponse> listener) {
        // Unlike the other calls, creation goes through SocialRequest.request instead of the
        // inherited request helper.
        SocialRequest.request(createService(MomentService.class).create(request), listener);
    }

    public void detail(long momentId, IRequestResultListener<MomentItem> listener) {
        request(createService(MomentService.class).detail(momentId), listener);
    }

    public void delete(long momentId, IRequestResultListener<CommonResponse> listener) {
        request(createService(MomentService.class).delete(momentId), listener);
    }

    public void setLike(long momentId, boolean like, IRequestResultListener<CommonResponse> listener) {
        // true sends the POST like endpoint, false the DELETE unlike endpoint.
        request(like ? createService(MomentService.class).like(momentId) : createService(MomentService.class).unlike(momentId), listener);
    }

    public void comment(long momentId, String content, long replyCommentId, IRequestResultListener<MomentIdResponse> listener) {
        request(createService(MomentService.class).comment(momentId, new MomentCommentRequest(content, replyCommentId)), listener);
    }

    public void hideUser(String uid, boolean hidden, IRequestResultListener<CommonResponse> listener) {
        // true calls POST on the hide path, false calls DELETE on the same path.
        request(hidden ? createService(MomentService.class).hideUser(uid) : createService(MomentService.class).unhideUser(uid), listener);
    }
}
