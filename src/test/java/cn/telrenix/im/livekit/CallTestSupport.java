package cn.telrenix.im.livekit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.chat.base.TestSession;
import com.chat.base.endpoint.EndpointManager;
import com.xinbida.wukongim.entity.WKChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import standin.api.ApiStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Waits with the main looper's clock running, so the call screens' delays and timers go on. */
final class CallTestSupport {
    private CallTestSupport() {
    }

    /** A signed-in user with the call module started as the Application starts it. */
    static ApiStandIn signIn(String uid, String name) {
        ApiStandIn api = TestSession.signIn(uid, name);
        // A phone: an earpiece (telephony) and a built-in speaker.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setOutputDevices(List.of(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()));
        GGVideoApplication.getInstance().init(app);
        process(Lifecycle.Event.ON_STOP);
        // No call left over from an earlier test (its room belonged to that test's application).
        LiveKitManagerV2.Companion.getInstance().setRoom(null);
        LiveKitManagerV2.Companion.getInstance().setStartTimeMillis(0L);
        LiveKitManagerV2.Companion.getInstance().exitCalling(app);
        // No incoming call pending or being fetched: a fetch an earlier test left running would keep
        // this test's recovery from starting.
        EndpointManager.getInstance().invoke("cancel_incoming_call_timeout", null);
        return api;
    }

    /** The app as a whole goes to the front (ON_START) or the background (ON_STOP). */
    static void process(Lifecycle.Event event) {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(event);
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Minimises the call screen, then taps 返回通话 on the bubble of the next screen: the Intent that starts. */
    static Intent minimiseAndTapBubble(Activity call) {
        call.findViewById(R.id.ivScope).performClick();
        return tapBubble();
    }

    /** Taps 返回通话 on the bubble of the next screen, the call being minimised: the Intent that starts. */
    static Intent tapBubble() {
        Application app = RuntimeEnvironment.getApplication();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<View> bubble = new ArrayList<>();
        other.getWindow().getDecorView().findViewsWithText(bubble, other.getString(R.string.call_bubble_back), View.FIND_VIEWS_WITH_TEXT);
        shadowOf(app).clearNextStartedActivities();
        bubble.get(0).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The view as a user sees it: shown (it and its parents visible, in the window) and laid out with a height. */
    static boolean shown(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.findViewById(id);
        return view.isShown() && view.getHeight() > 0;
    }

    static WKChannel user(String uid) {
        WKChannel channel = new WKChannel(uid, (byte) 1);
        channel.channelName = uid;
        return channel;
    }
}
