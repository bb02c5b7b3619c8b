/*
 * Relays Honor SDK token refreshes to HonorPushRegistration, passing this service rather than the
 * token.
 */
package com.chat.push.push;

import com.chat.push.HonorPushRegistration;

public class HonorMessageService extends com.hihonor.push.sdk.HonorMessageService {

    @Override
    public void onNewToken(String token) {
        HonorPushRegistration.tokenChanged(this);
    }
}
