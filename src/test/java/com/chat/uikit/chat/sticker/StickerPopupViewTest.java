/*
 * Opens StickerPopupView for a three-sticker pack offered by the ApiStandIn and checks its single
 * button as a toggle. The first click adds the pack to the user's list and reloads
 * StickerManager's keyboard titles; the second click removes it. The button text comes from
 * add_num_sticker or remove_num_sticker, each formatted with the sticker count 3.
 */
package com.chat.uikit.chat.sticker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.chat.base.TestSession;
import com.chat.uikit.R;
import com.chat.uikit.chat.sticker.views.StickerPopupView;
import com.lxj.xpopup.XPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class StickerPopupViewTest {

    @Test
    public void thePopupAddsThePackAndOffersToRemoveItThenRemovesIt() {
        ApiStandIn api = TestSession.signIn("p1", "Ann");
        api.addStickerPack("dogs", "Dogs", "Good dogs", "sticker/dogs/1.png", "sticker/dogs/2.png", "sticker/dogs/3.png");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerPopupView popup = new StickerPopupView(activity, "dogs");
        // Showing the popup through XPopup inflates its views, which findViewById needs on the
        // next lines.
        new XPopup.Builder(activity).asCustom(popup).show();
        TextView title = popup.findViewById(R.id.tvTitle);
        Button button = popup.findViewById(R.id.btnAdd);
        // The title is filled only after the pack has loaded, so it is polled before the button
        // text is checked.
        TestSession.waitFor(() -> "Dogs".contentEquals(title.getText()));
        assertEquals(activity.getString(R.string.add_num_sticker, 3), button.getText().toString());

        button.performClick();
        TestSession.waitFor(() -> activity.getString(R.string.remove_num_sticker, 3).contentEquals(button.getText()));
        // After the add, the server's pack list for the user is exactly the one category.
        assertEquals(List.of("dogs"), api.stickerPacksOf("p1"));
        // The keyboard's tabs are reloaded with the new pack.
        TestSession.waitFor(() -> StickerManager.getInstance().getTitleListRef() != null
                && StickerManager.getInstance().getTitleListRef().size() == 1);

        button.performClick();
        TestSession.waitFor(() -> activity.getString(R.string.add_num_sticker, 3).contentEquals(button.getText()));
        // The second click removes the pack, leaving the server list empty and the label back on
        // add_num_sticker.
        assertEquals(List.of(), api.stickerPacksOf("p1"));
    }
}
