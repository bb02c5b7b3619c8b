/*
 * Exercises MomentDetailActivity on a single moment loaded by id. It covers liking, commenting and
 * replying, the more menu's favourite, report and hide actions, and deleting one's own moment only
 * after confirming. The helpers re-find the single row on every call and wait until the list holds
 * exactly one item, so reads stay valid after each reload. Input dialogs and menus are driven
 * through the latest AlertDialog shown.
 */
package com.chat.uikit.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.chat.base.TestSession;
import com.chat.base.act.WKWebViewActivity;
import com.chat.base.config.WKApiConfig;
import com.chat.uikit.R;
import com.chat.uikit.fragment.MomentFragmentTest;
import com.chat.uikit.user.collection.CollectionModel;
import com.chat.uikit.user.collection.CollectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class MomentDetailActivityTest {

    /**
     * The moment to show is passed only by its id under "moment_id".
     */
    private static MomentDetailActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentDetailActivity.class).putExtra("moment_id", id);
        return Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();
    }

    /**
     * Each call waits for exactly one item and fetches the row again, so callers never hold a row
     * that has since been rebound by a reload.
     */
    private static View row(MomentDetailActivity activity) {
        RecyclerView list = activity.findViewById(R.id.momentRv);
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 1);
        return MomentFragmentTest.row(list, 0);
    }

    private static String text(MomentDetailActivity activity, int id) {
        return ((TextView) row(activity).findViewById(id)).getText().toString();
    }

    /**
     * Polls until the given view in the current row shows the expected text, since each action
     * reloads the detail asynchronously.
     */
    private static void waitForText(MomentDetailActivity activity, int id, String text) {
        TestSession.waitFor(() -> text.equals(text(activity, id)));
    }

    /** Types into the open input dialog and confirms it. */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.chat.base.R.id.inputDialogEt)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens the more menu from the row and clicks the list entry whose text equals the label. If
     * no entry matches, it fails with an AssertionError.
     */
    private static void choose(MomentDetailActivity activity, String label) {
        row(activity).findViewById(R.id.moreTv).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (label.equals(menu.getListView().getItemAtPosition(i).toString())) {
                menu.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(label + " not in the menu");
    }

    @Test
    public void likesCommentsAndRepliesReloadTheDetail() {
        ApiStandIn api = TestSession.signIn("d1", "Dee");
        api.addAccount("d2", "user_d2", "0086", "13900000d2", "secret", "Eve");
        long id = api.moments().post("d2", "hello");
        MomentDetailActivity activity = open(id);
        assertEquals("Eve", text(activity, R.id.nameTv));
        // The delete action is hidden on a moment written by someone else.
        assertEquals(View.GONE, row(activity).findViewById(R.id.deleteTv).getVisibility());

        // The like action toggles: the first tap likes and lists the user, and the second tap
        // unlikes and empties the stored likes.
        row(activity).findViewById(R.id.likeTv).performClick();
        waitForText(activity, R.id.likeTv, "已点赞");
        assertEquals("♥  Dee", text(activity, R.id.likesTv));
        row(activity).findViewById(R.id.likeTv).performClick();
        waitForText(activity, R.id.likeTv, "点赞");
        assertEquals(0, api.moments().get(id).getJSONArray("likes").size());

        // The comment action opens an input dialog; the answered text appears as "name：text".
        row(activity).findViewById(R.id.commentTv).performClick();
        answer("nice");
        waitForText(activity, R.id.commentsTv, "Dee：nice");

        // tapping a comment replies to it
        Spanned comments = (Spanned) ((TextView) row(activity).findViewById(R.id.commentsTv)).getText();
        // Tapping the first comment's clickable span opens a reply to that comment.
        comments.getSpans(0, comments.length(), ClickableSpan.class)[0].onClick(row(activity));
        answer("thanks");
        waitForText(activity, R.id.commentsTv, "Dee：nice\nDee 回复 Dee：thanks");
        JSONArray stored = api.moments().get(id).getJSONArray("comments");
        // The stored reply points back at the first comment through reply_comment_id.
        assertEquals(stored.getJSONObject(0).getLongValue("id"), stored.getJSONObject(1).getLongValue("reply_comment_id"));
    }

    @Test
    public void theMoreMenuFavouritesReportsAndHidesTheAuthor() {
        ApiStandIn api = TestSession.signIn("h1", "Hal");
        api.addAccount("h2", "user_h2", "0086", "13900000h2", "secret", "Ivy");
        long id = api.moments().post("h2", "look");
        MomentDetailActivity activity = open(id);

        choose(activity, "收藏");
        TestSession.waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        AtomicReference<CollectionResult> saved = new AtomicReference<>();
        // The favourite is read back through CollectionModel, and the test waits for the
        // asynchronous callback.
        CollectionModel.getInstance().getCollections("", 1, "1", "20", (code, msg, result) -> saved.set(result));
        TestSession.waitFor(() -> saved.get() != null);
        // The favourite is keyed by the moment id, so moment 7 would give "moment_7". Its payload
        // includes the moment's text.
        assertEquals("moment_" + id, saved.get().result.get(0).unique_key);
        assertTrue(saved.get().result.get(0).payload.contains("[朋友圈] look"));

        choose(activity, "举报");
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(WKWebViewActivity.class.getName(), report.getComponent().getClassName());
        // The report opens the shared web view on report.html with the author as channelID.
        assertEquals(WKApiConfig.baseWebUrl + "report.html", report.getStringExtra("url"));
        assertEquals("h2", report.getStringExtra("channelID"));

        choose(activity, "不看此人的朋友圈");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the detail reloads: its author is hidden now, so it is gone for this user
        TestSession.waitFor(() -> "朋友圈详情暂时无法加载".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(api.moments().get(id));
    }

    @Test
    public void anOwnMomentIsDeletedOnlyAfterConfirming() {
        ApiStandIn api = TestSession.signIn("k1", "Kim");
        long id = api.moments().post("k1", "mine");
        MomentDetailActivity activity = open(id);

        // The negative button cancels, and the moment remains. Only the positive button deletes
        // it, after which the reload fails and the stored moment is gone.
        row(activity).findViewById(R.id.deleteTv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(api.moments().get(id));

        row(activity).findViewById(R.id.deleteTv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.waitFor(() -> "朋友圈详情暂时无法加载".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(api.moments().get(id));
    }
}
