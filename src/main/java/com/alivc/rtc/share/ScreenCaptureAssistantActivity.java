/*
 * Acts as a short-lived activity that asks the system for screen-capture consent on behalf of
 * ScreenShareControl.instance and hands the outcome back to it. onCreate captures the control in a
 * weak reference, fills in its MediaProjectionManager if absent, and starts the consent intent
 * with request code 1001. onActivityResult checks that code and the control's state before
 * forwarding the result. Every failure path goes through finishWithError, which notifies the
 * control and its error listener, then drops the reference and finishes.
 */
package com.alivc.rtc.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.Window;

import com.alivc.rtc.log.AlivcLogger;

import java.lang.ref.WeakReference;

public class ScreenCaptureAssistantActivity extends Activity {
    final String tag = "ScreenCaptureAssistantActivity";

    /**
     * Weak so this activity does not keep the control alive; set in onCreate and cleared before
     * each finish.
     */
    public WeakReference<ScreenShareControl> shareControlRef;

    private void finishWithError(int errorCode, String errorMsg) {
        ScreenShareControl shareControl = shareControlRef.get();
        if (shareControl != null) {
            // The control's own failureState is passed back to it before the listener hears the
            // error code.
            shareControl.handleCaptureFailure(shareControl.failureState);
            if (shareControl.errorListener != null) {
                shareControl.errorListener.onError(errorCode, errorMsg);
            }
        }
        shareControlRef = null;
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ScreenShareControl shareControl = shareControlRef.get();
        // A different request code, a control that has been collected, or an initStatus of 0 is
        // treated as a refusal.
        if (requestCode != 1001
                || shareControl == null
                || shareControl.initStatus.get() == 0) {
            finishWithError(android.R.attr.contentInsetStart,
                    "MediaProjectionPermissionActivity not allow");
            AlivcLogger.error(tag, "Unknown request code: " + requestCode);
        } else{
            shareControl.onCaptureResult(resultCode, data);
        }
        shareControlRef = null;
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenShareControl shareControl = ScreenShareControl.instance;
        if (shareControl == null) {
            AlivcLogger.error(tag, "ScreenCaptureAssistantActivity onCreate shareControl = null");
            finish();
            return;
        }
        // With initStatus 4 the activity finishes without asking for consent.
        if (shareControl.initStatus.get() == 4) {
            finish();
            return;
        }
        shareControlRef = new WeakReference<>(shareControl);
        // The manager is stored on the shared control, so later launches reuse it.
        if (shareControl.mediaProjectionManager == null) {
            shareControl.mediaProjectionManager = (MediaProjectionManager) getSystemService(
                    MEDIA_PROJECTION_SERVICE);
        }
        MediaProjectionManager mediaProjectionManager = shareControl.mediaProjectionManager;
        if (mediaProjectionManager == null) {
            AlivcLogger.error(tag, "ScreenCaptureAssistantActivity onCreate mMediaProjectManager = null");
            return;
        }

        try {
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1001);
        } catch (ActivityNotFoundException e) {
            AlivcLogger.error(tag, "ScreenCaptureAssistantActivity onCreate MediaProjectionPermissionActivity not exist");
            finishWithError(android.R.attr.contentInsetStart,
                    "MediaProjectionPermissionActivity not exist");
        } catch (Exception e) {
            AlivcLogger.error(tag, "ScreenCaptureAssistantActivity onCreate startActivityForResult error");
            finishWithError(android.R.attr.contentInsetStart,
                    "startActivityForResult");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
