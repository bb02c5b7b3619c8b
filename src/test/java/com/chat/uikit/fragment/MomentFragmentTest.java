/*
 * Checks that MomentFragment shows the first 20 moments newest first, loads the older rest when
 * scrolled to the end, and opens MomentComposeActivity from its publish entry. row scrolls to a
 * position and advances the main looper 20 ms at a time until that holder is bound.
 */
package com.chat.uikit.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.uikit.R;
import com.chat.uikit.moment.MomentComposeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class MomentFragmentTest {

    public static android.view.View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestSession.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theMomentsPageByTheirCursorAndThePublishEntryOpensTheComposer() {
        ApiStandIn api = TestSession.signIn("f1", "Fay");
        api.addAccount("f2", "user_f2", "0086", "13900000f2", "secret", "Gus");
        // Twenty-five posts by f2, seeded in order, so post 25 is the newest and five are left for
        // the second page.
        for (int i = 1; i <= 25; i++) api.moments().post("f2", "post " + i);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MomentFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.momentRv);
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 20);
        TextView first = row(list, 0).findViewById(R.id.contentTv);
        assertEquals("post 25", first.getText().toString());
        // The name shown is that of the f2 account, Gus, not that of the signed-in user.
        assertEquals("Gus", ((TextView) row(list, 0).findViewById(R.id.nameTv)).getText().toString());

        // scrolling near the end asks for the posts before the last one shown
        row(list, 15);
        list.scrollBy(0, 20000);
        // At least 25, since the next page adds the five remaining posts. The oldest, post 1, ends
        // at position 24.
        TestSession.waitFor(() -> list.getAdapter().getItemCount() >= 25);
        assertEquals("post 1", ((TextView) row(list, 24).findViewById(R.id.contentTv)).getText().toString());

        activity.findViewById(R.id.publishTv).performClick();
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(MomentComposeActivity.class.getName(), compose.getComponent().getClassName());
    }
}
