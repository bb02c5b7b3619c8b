package cn.telrenix.im.livekit.services;

/** The view side of the older call screens (VideoCallingActivity, VideoWaitingActivity). */
public interface ILiveKitContract {
    interface ILiveView {
        void onRefuse();

        void onCancel();

        /**
         * Gets the callee's RTC token; onCreateRoom gets the caller's room and token.
         */
        void onAccept(AcceptRes acceptRes);

        void onRequestError(String msg);

        void onCreateRoom(CreateRoomRes roomRes);
    }
}
