/*
 * Robolectric tests for app start: the launcher Intent, the agreement dialog after 900 ms, and the
 * screen chosen afterwards. The agreement flag in WKSharedPreferencesUtil is true while the dialog
 * is still due, and false once the user has agreed. With agreement given, the signed-in state
 * picks TabActivity, PerfectUserInfoActivity or the login screen. Because the session and
 * preferences outlive a test in this JVM, tests clear or set them first. `idleFor` advances the
 * paused main looper, so delays are tested at exact times.
 */
package com.elvirex.im.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.chat.base.TestSession;
import com.chat.base.config.WKConfig;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.LoginMenu;
import com.chat.base.entity.UserInfoEntity;
import com.chat.login.ui.PerfectUserInfoActivity;
import com.chat.login.ui.WKLoginActivity;
import com.chat.uikit.TabActivity;
import com.xinbida.wukongim.WKIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import standin.api.ApiStandIn;

/** The program's start: GGApplication from the manifest, then MainActivity from the launcher Intent. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String AGREEMENT = "show_agreement_dialog_v2_20260906";

    private static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher entry does not point at MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void idleFor(long ms) {
        // Runs main-thread tasks due within this span, so delayed posts fire at exact times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the program as a first launch and walks to its first screen: agree, then the login screen. */
    @Test
    public void startFromTheLauncher() {
        TestSession.api();
        // A first launch: nobody signed in (the session outlives a test in this JVM).
        WKConfig.getInstance().clearInfo();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GGApplication);
        // Removed so the later invoke can show that agreeing registered it again.
        EndpointManager.getInstance().remove("uikit_home");
        MainActivity main = launch();
        idleFor(899);
        assertNull(ShadowDialog.getLatestDialog());
        // The dialog is absent at 899 ms and shown at 900 ms.
        idleFor(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.agreeBtn).performClick();
        // Agreeing stores false, so the dialog is not shown again.
        assertFalse(WKSharedPreferencesUtil.getInstance().getBoolean(AGREEMENT));
        assertTrue(EndpointManager.getInstance().invoke("uikit_home", null) instanceof LoginMenu);
        assertTrue(main.isFinishing());
        Intent login = nextStarted();
        assertEquals(WKLoginActivity.class.getName(), login.getComponent().getClassName());
        // -1 is the default, so this checks that "from" is set to 0.
        assertEquals(0, login.getIntExtra("from", -1));
        WKLoginActivity screen = Robolectric.buildActivity(WKLoginActivity.class, login).setup().get();
        assertNotNull(screen.findViewById(com.chat.login.R.id.loginBtn));
    }

    @Test
    public void disagreeingClosesTheAppAndTheDialogComesBackNextTime() {
        MainActivity main = launch();
        idleFor(900);
        ShadowDialog.getLatestDialog().findViewById(R.id.disagreeBtn).performClick();
        assertTrue(main.isFinishing());
        // Disagreeing finishes without starting any screen, and the flag stays true so the dialog
        // returns.
        assertNull(nextStarted());
        assertTrue(WKSharedPreferencesUtil.getInstance().getBoolean(AGREEMENT));
    }

    @Test
    public void afterAnEarlierAgreementTheSessionPicksTheScreen() {
        TestSession.signIn("u1", "Ann");
        UserInfoEntity user = WKConfig.getInstance().getUserInfo();
        user.rsa_public_key = "rsa-key-u1";
        WKConfig.getInstance().saveUserInfo(user);
        // The RSA key is cleared in the IM client so the check below shows that startup restores
        // it from the saved user info.
        WKIM.getInstance().getCMDManager().setRSAPublicKey(null);
        WKSharedPreferencesUtil.getInstance().putBoolean(AGREEMENT, false);
        // A new process: the application starts the base and the services itself.
        EndpointManager.getInstance().remove("uikit_home");
        // onCreate is called again to act as a new process; it must register uikit_home again.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(EndpointManager.getInstance().invoke("uikit_home", null) instanceof LoginMenu);

        MainActivity main = launch();
        idleFor(900);
        TestSession.waitFor(main::isFinishing);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(TabActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("rsa-key-u1", WKIM.getInstance().getCMDManager().getRSAPublicKey());

        // A token without a name asks for the profile first.
        TestSession.signIn("u2", "");
        main = launch();
        idleFor(900);
        TestSession.waitFor(main::isFinishing);
        assertEquals(PerfectUserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anEnabledLaunchConfigShowsItsImageUntilItsTimeIsUp() throws Exception {
        ApiStandIn api = TestSession.signIn("u3", "Cy");
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The launch config is enabled with this 4x4 PNG and a 500 ms time.
        api.setLaunchConfig(1, png.toByteArray(), 500, 1);
        WKSharedPreferencesUtil.getInstance().putBoolean(AGREEMENT, false);
        try {
            MainActivity main = launch();
            idleFor(900);
            // The image view is found by its "operational_launch" tag.
            TestSession.waitFor(() -> main.getWindow().getDecorView().findViewWithTag("operational_launch") != null);
            assertNull(nextStarted());
            // 500 ms is clamped up to one second.
            idleFor(999);
            assertNull(nextStarted());
            idleFor(1);
            // One more millisecond reaches the full second, and only then does TabActivity start.
            assertEquals(TabActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            // Disabled in finally so later launches in this JVM do not show the image.
            api.setLaunchConfig(0, null, 3000, 1);
        }
    }
}
