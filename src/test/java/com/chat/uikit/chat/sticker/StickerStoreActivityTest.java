/*
 * Covers adding a sticker pack from two screens. In the store list, a row button flips between
 * str_add and str_remove, and the pack appears in or leaves StickerManager's title list. The
 * detail screen, opened with a "category" extra, shows the pack's name, description and stickers,
 * and disables its button once the pack is already in the user's list. indexOf maps a category to
 * its position in a StoreEntity list.
 */
package com.chat.uikit.chat.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.uikit.R;
import com.chat.uikit.chat.sticker.adapter.StickerStoreAdapter;
import com.chat.uikit.chat.sticker.entity.StoreEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class StickerStoreActivityTest {

    @Test
    public void aPackAddedInTheStoreBecomesAKeyboardTabAndCanBeRemovedAgain() {
        ApiStandIn api = TestSession.signIn("s1", "Ann");
        api.addStickerPack("cats", "Cats", "Cats being cats", "sticker/cats/1.png", "sticker/cats/2.png");
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        RecyclerView list = store.findViewById(R.id.recyclerView);
        StickerStoreAdapter adapter = (StickerStoreAdapter) list.getAdapter();
        // The store list loads asynchronously, so the test polls until the cats row exists.
        TestSession.waitFor(() -> indexOf(adapter.getData(), "cats") >= 0);
        int row = indexOf(adapter.getData(), "cats");
        // The row's view holder is read right after the data arrived; the button text starts as
        // str_add because the user has no packs yet.
        Button button = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.addBtn);
        assertEquals(store.getString(R.string.str_add), button.getText().toString());

        button.performClick();
        TestSession.waitFor(() -> adapter.getData().get(row).added);
        assertEquals(List.of("cats"), api.stickerPacksOf("s1"));
        TestSession.waitFor(() -> StickerManager.getInstance().getTitleListRef() != null
                && indexOf(StickerManager.getInstance().getTitleListRef(), "cats") >= 0);
        // The button is looked up again because the holder at this row can be a rebound view after
        // the data changes.
        button = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.addBtn);
        assertEquals(store.getString(R.string.str_remove), button.getText().toString());

        button.performClick();
        // Removing flips the same entity's added flag back to false.
        TestSession.waitFor(() -> !adapter.getData().get(row).added);
        assertTrue(api.stickerPacksOf("s1").isEmpty());
        // Removal also drops the category from the keyboard's title list.
        TestSession.waitFor(() -> indexOf(StickerManager.getInstance().getTitleListRef(), "cats") < 0);
    }

    @Test
    public void thePackDetailShowsThePackAndAddsIt() {
        ApiStandIn api = TestSession.signIn("s2", "Bob");
        api.addStickerPack("birds", "Birds", "Small birds", "sticker/birds/1.png", "sticker/birds/2.png");
        StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StickerDetailActivity.class).putExtra("category", "birds"))
                .setup().get();
        TextView name = detail.findViewById(R.id.nameTv);
        TestSession.waitFor(() -> "Birds".contentEquals(name.getText()));
        assertEquals("Small birds", ((TextView) detail.findViewById(R.id.descTv)).getText().toString());
        RecyclerView stickers = detail.findViewById(R.id.rcyStickerDetail);
        // The pack was created with two sticker paths, so the detail grid holds 2 items.
        assertEquals(2, stickers.getAdapter().getItemCount());

        detail.findViewById(R.id.addBtn).performClick();
        TestSession.waitFor(() -> api.stickerPacksOf("s2").contains("birds"));

        // Opened again, the pack is shown as added and cannot be added twice.
        StickerDetailActivity again = Robolectric.buildActivity(StickerDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StickerDetailActivity.class).putExtra("category", "birds"))
                .setup().get();
        Button add = again.findViewById(R.id.addBtn);
        // The second screen reads the added state back from the server: its button shows str_added
        // and is disabled.
        TestSession.waitFor(() -> again.getString(R.string.str_added).contentEquals(add.getText()));
        assertFalse(add.isEnabled());
    }

    /**
     * Returns the index of the first entry whose category equals the argument, or -1 when none
     * does or the list is empty. An entry with a null category never matches, because
     * category.equals(null) is false.
     */
    private static int indexOf(List<StoreEntity> list, String category) {
        for (int i = 0; i < list.size(); i++) {
            if (category.equals(list.get(i).category)) return i;
        }
        return -1;
    }
}
