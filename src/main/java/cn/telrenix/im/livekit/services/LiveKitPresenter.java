/*
 * Connects the older call screens to LiveKitModel: each public method makes one request and calls
 * back one method of the view. For createRoom and videoCallAccept a null result means failure, and
 * the message goes to onRequestError. Cancel and refuse share the listener helper, which runs the
 * given view callback on success and sends the failure message to onRequestError.
 */
package cn.telrenix.im.livekit.services;

import com.chat.base.net.entity.CommonResponse;
import com.chat.base.net.IRequestResultListener;

import java.util.ArrayList;

/** The older call screens' presenter: each call goes through LiveKitModel and answers the view. */
public class LiveKitPresenter {
    /**
     * Held for the presenter's whole life; every answer is delivered to this view.
     */
    private final ILiveKitContract.ILiveView view;

    public LiveKitPresenter(ILiveKitContract.ILiveView view) {
        this.view = view;
    }

    /** A one-to-one call: the channel is the one invited. */
    public void createRoom(String channelId, byte channelType, int callType) {
        ArrayList<String> uids = new ArrayList<>();
        // The only uid rung is the channel id itself.
        uids.add(channelId);
        LiveKitModel.getInstance().createRoom(channelId, channelType, callType, uids, (code, msg, res) -> {
            if (res == null) view.onRequestError(msg);
            else view.onCreateRoom(res);
        });
    }

    public void videoCallCancel(String roomName) {
        // onCancel runs only after the server confirms; a failure calls onRequestError instead.
        LiveKitModel.getInstance().videoCallCancel(roomName, listener(view::onCancel));
    }

    public void VideoCallRefuse(String roomName) {
        LiveKitModel.getInstance().videoCallRefuse(roomName, listener(view::onRefuse));
    }

    public void videoCallAccept(String roomName) {
        LiveKitModel.getInstance().videoCallAccept(roomName, (code, msg, res) -> {
            if (res == null) view.onRequestError(msg);
            else view.onAccept(res);
        });
    }

    /**
     * Turns a success into the given view callback and ignores the CommonResponse body.
     */
    private IRequestResultListener<CommonResponse> listener(Runnable onSuccess) {
        return new IRequestResultListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFail(int code, String msg) {
                view.onRequestError(msg);
            }
        };
    }
}
