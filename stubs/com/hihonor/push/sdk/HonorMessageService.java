// Stand-in for Honor's push client (com.hihonor.push.sdk, not served): the service the push
// system tells of a new token; here only a test does.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
