/*
 * Tests the discover page. FindFragment lists the entries ApiStandIn holds for the signed-in user,
 * opens an entry's address in WKWebViewActivity, deletes an entry after a long press and a
 * confirmation, and picks up entries made in CreateFindActivity. setUp seeds two entries, hosts
 * the fragment in host and waits until both rows are laid out, so every test starts with Docs
 * above Shop. row and title read bound holders of list directly, so they work only for positions
 * already laid out.
 */
package com.chat.uikit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.base.act.WKWebViewActivity;
import com.chat.uikit.R;
import com.chat.uikit.find.CreateFindActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {
    /** The stand-in lives for the whole run, so each test signs in a user of its own. */
    private static int users;
    private ApiStandIn api;
    /**
     * Kept as a controller rather than an activity, so a test can pause and resume the host.
     */
    private ActivityController<FragmentActivity> host;
    private RecyclerView list;

    @Before
    public void setUp() {
        String uid = "find" + (++users);
        api = TestSession.signIn(uid, "Fay");
        api.addDiscover(uid, "Docs", "https://127.0.0.1:8091/docs.html");
        api.addDiscover(uid, "Shop", "https://127.0.0.1:8091/shop.html");
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FindFragment()).commitNow();
        list = host.get().findViewById(R.id.recyclerView);
        // Waits for laid-out children and not just adapter items, because row() needs bound
        // holders.
        TestSession.waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void entriesOpenTheirPageAndALongPressDeletesOneOnlyWhenConfirmed() {
        assertEquals("Docs", title(0));
        View entry = row(0).findViewById(R.id.contentLayout);
        // Checks that the entry really takes space on screen, since performClick works on a hidden
        // or zero-height view as well.
        assertTrue(entry.isShown() && entry.getHeight() > 0);
        entry.performClick();
        // The page is started from the host activity, so the host's own shadow records the intent.
        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(WKWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://127.0.0.1:8091/docs.html", opened.getStringExtra("url"));

        // Cancelling the delete of Shop leaves both entries. Only the confirmed delete of Docs
        // removes one.
        deleteRow(1, DialogInterface.BUTTON_NEGATIVE);
        deleteRow(0, DialogInterface.BUTTON_POSITIVE);
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // With Docs gone, Shop moves up to position 0.
        TestSession.waitFor(() -> list.getChildCount() == 1 && "Shop".equals(title(0)));

        host.get().findViewById(R.id.addIV).performClick();
        assertEquals(CreateFindActivity.class.getName(),
                shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEntryCreatedOnTheFormShowsWhenThePageIsBackAndAnEmptyFormPostsNothing() {
        // The form runs as an activity of its own, outside the host. Its result is seen only once
        // the host comes back.
        CreateFindActivity form = Robolectric.buildActivity(CreateFindActivity.class).setup().get();
        // Saving with both fields blank shows the create_find_empty toast.
        form.findViewById(R.id.saveBtn).performClick();
        String empty = form.getString(R.string.create_find_empty);
        TestSession.waitFor(() -> empty.equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) form.findViewById(R.id.nameET)).setText("News");
        ((TextView) form.findViewById(R.id.addressET)).setText("https://127.0.0.1:8091/news.html");
        form.findViewById(R.id.saveBtn).performClick();
        // With a name and an address filled in, the save finishes the form.
        TestSession.waitFor(form::isFinishing);

        // Pausing and resuming the host makes the fragment list the entries again. The new entry
        // then shows as the third row, after Docs and Shop.
        host.pause().resume();
        TestSession.waitFor(() -> list.getChildCount() == 3);
        assertEquals("News", title(2));
    }

    /**
     * Long-presses the row and hands the popup menu's first item to the popup's own click listener
     * through its shadow. It then presses the given button of the confirmation dialog that opens.
     */
    private void deleteRow(int position, int button) {
        assertTrue(row(position).findViewById(R.id.contentLayout).performLongClick());
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(button).performClick();
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.titleTV)).getText().toString();
    }
}
