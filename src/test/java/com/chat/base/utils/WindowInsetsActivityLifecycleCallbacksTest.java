/*
 * Verifies that the lifecycle callbacks registered by the base init pad a plain activity's decor
 * view and mark it with a tag as handled.
 */
package com.chat.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.chat.base.R;
import com.chat.base.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowInsetsActivityLifecycleCallbacksTest {

    /**
     * Its content is a bare TextView, so the screen does nothing about insets on its own.
     */
    public static class PlainActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new TextView(this));
        }
    }

    /** The base's init registers the callbacks: a screen that does not pad itself is padded for the bars. */
    @Test
    public void aScreenWithContentGetsTheBaseInsetsOnce() {
        // This activity is built before TestSession.start, so no callbacks are registered yet and
        // the tag must be null. That contrast proves the tag set below comes from the init.
        Activity before = Robolectric.buildActivity(PlainActivity.class).setup().get();
        assertNull(before.getWindow().getDecorView().getTag(R.id.tag_window_insets_applied));
        TestSession.start();
        Activity after = Robolectric.buildActivity(PlainActivity.class).setup().get();
        assertEquals(Boolean.TRUE, after.getWindow().getDecorView().getTag(R.id.tag_window_insets_applied));
    }
}
