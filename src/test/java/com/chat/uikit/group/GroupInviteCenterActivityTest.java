/*
 * Checks GroupInviteCenterActivity with 51 pending invitations. The first page shows 50, 加载更多
 * loads the last one, and approving or rejecting an invitation updates both the pending count and
 * the record in ApiStandIn. The helpers find views by their text on the window's decor view.
 * decide reaches a card through the invited user's name and confirms the dialog that its decision
 * button opens.
 */
package com.chat.uikit.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chat.base.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class GroupInviteCenterActivityTest {

    @Test
    public void pendingInvitationsArePagedAndApprovedOrRejected() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        api.groups().addGroup("g_inv", "Team", "u1", "Ann");
        String first = api.groups().addInvite("g_inv", "Bob", "u7", "Gus");
        String second = api.groups().addInvite("g_inv", "Bob", "u8", "Hal");
        // Two invitations plus 49 more make 51, one more than the 50 a page shows.
        for (int i = 0; i < 49; i++) api.groups().addInvite("g_inv", "Cat", "x" + i, "X" + i);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInviteCenterActivity.class).putExtra("groupNo", "g_inv");
        Activity center = Robolectric.buildActivity(GroupInviteCenterActivity.class, intent).setup().get();

        TestSession.waitFor(() -> views(center, "同意").size() == 50);
        // Gus's invitation was added first and is missing from the first page, so the list runs
        // newest first.
        assertTrue(views(center, "Gus").isEmpty());
        click(center, "加载更多");
        TestSession.waitFor(() -> views(center, "同意").size() == 51);
        // The status label counts every pending invitation, not only the loaded ones.
        assertTrue(status(center).startsWith("待处理：51"));

        decide(center, "Gus", "同意");
        TestSession.waitFor(() -> status(center).startsWith("待处理：50"));
        // Approving sets the invitation's status to 1 and makes the invited user a member.
        // Rejecting, below, sets status 2.
        assertEquals(1, api.groups().inviteStatus("g_inv", first));
        assertTrue(api.groups().isMember("g_inv", "u7"));
        // The first page now reaches the second request.
        assertEquals(1, views(center, "Hal").size());
        decide(center, "Hal", "拒绝");
        TestSession.waitFor(() -> status(center).startsWith("待处理：49"));
        assertEquals(2, api.groups().inviteStatus("g_inv", second));

        // The 已同意 filter lists only approved invitations: Gus's, but not Hal's rejected one.
        click(center, "已同意");
        TestSession.waitFor(() -> status(center).endsWith("已同意") && views(center, "Gus").size() == 1);
        assertTrue(views(center, "Hal").isEmpty());
        // Decided requests offer no decision.
        assertTrue(views(center, "同意").stream().noneMatch(v -> v instanceof android.widget.Button));
    }

    /** Taps the decision button of the card naming the invited user, then confirms. */
    private static void decide(Activity center, String invited, String decision) {
        // The parent of the matched name view is taken as the card that holds the decision
        // buttons.
        View card = (View) views(center, invited).get(0).getParent();
        ArrayList<View> buttons = new ArrayList<>();
        card.findViewsWithText(buttons, decision, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void click(Activity center, String text) {
        views(center, text).get(0).performClick();
    }

    /**
     * Returns an empty string while no status label is shown, so the startsWith waits simply keep
     * polling.
     */
    private static String status(Activity center) {
        ArrayList<View> found = views(center, "待处理：");
        return found.isEmpty() ? "" : ((TextView) found.get(0)).getText().toString();
    }

    /** Views whose text contains the given text, buttons and labels with exactly it first. */
    private static ArrayList<View> views(Activity center, String text) {
        ArrayList<View> found = new ArrayList<>();
        center.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ArrayList<View> exact = new ArrayList<>();
        for (View view : found) {
            // Views that are not buttons are kept when their text merely contains the given text.
            // A button is kept only when its text is exactly that text. Every match is cast to
            // TextView.
            String shown = ((TextView) view).getText().toString();
            if (!(view instanceof android.widget.Button) || shown.equals(text)) exact.add(view);
        }
        return exact;
    }
}
