/*
 * Robolectric tests that drive the chat screen's sticker keyboard from start to finish. Each test
 * signs in a user through TestSession and seeds custom stickers or packs. It then opens
 * ChatActivity, presses the tool bar's sticker button, taps grid cells and checks the rows stored
 * by the WKIM message manager and the views drawn. The order of calls matters: sign in first, then
 * seed, then open the keyboard. Loading is asynchronous, so page and cell poll through
 * TestSession.waitFor instead of reading views at once.
 */
package com.chat.uikit.chat.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.base.endpoint.EndpointManager;
import com.chat.uikit.R;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.chat.msgmodel.StickerContent;
import com.chat.uikit.chat.sticker.adapter.CustomStickerAdapter;
import com.chat.uikit.chat.sticker.entity.Sticker;
import com.chat.uikit.chat.sticker.service.CustomStickerPresenter;
import com.chat.uikit.chat.sticker.service.StickerContract;
import com.chat.uikit.view.ChatInputPanel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerMessageTest {

    @Test
    public void aNewUsersFirstCustomPageShowsTheAddTileAndTheirStickers() throws Exception {
        TestSession.signIn("k1", "Ann");
        addCustomSticker("sticker/custom/wave.png");
        ChatActivity chat = openKeyboard("bob_k1");
        RecyclerView custom = page(chat, CustomStickerFragment.class);
        // Two cells are expected: the tile at position 0 plus the one sticker saved just before.
        TestSession.waitFor(() -> custom.getAdapter().getItemCount() == 2);
        List<Sticker> cells = ((CustomStickerAdapter) custom.getAdapter()).getData();
        // The leading tile has no path, which tells it apart from a saved sticker.
        assertNull(cells.get(0).path);
        assertEquals("sticker/custom/wave.png", cells.get(1).path);
    }

    @Test
    public void stickersTappedInTheKeyboardAreSentAndShownAsPicturesAndAReceivedOneShows() throws Exception {
        TestSession.signIn("k2", "Ann").addStickerPack("dogs", "Dogs", "Good dogs", "sticker/dogs/1.png");
        addCustomSticker("sticker/custom/smile.png");
        // Adding the pack goes through the endpoint. The wait that follows keeps the keyboard from
        // opening before the pack's title list exists, since the pack page would then have no
        // cells.
        EndpointManager.getInstance().invoke("sticker_add_by_category", "dogs");
        TestSession.waitFor(() -> StickerManager.getInstance().getTitleListRef() != null
                && !StickerManager.getInstance().getTitleListRef().isEmpty());
        ChatActivity chat = openKeyboard("carol_k2");

        RecyclerView pack = page(chat, StickerFragment.class);
        // Cell 0 of the pack page is the pack's only sticker, sticker/dogs/1.png.
        cell(pack, 0).performClick();
        RecyclerView custom = page(chat, CustomStickerFragment.class);
        // Position 1, because position 0 of the custom page is the tile with no path.
        cell(custom, 1).performClick();
        WKMsg incoming = new WKMsg();
        incoming.channelID = "carol_k2";
        incoming.channelType = WKChannelType.PERSONAL;
        incoming.fromUID = "carol_k2";
        // The received message carries its sticker as JSON content, with the dogs pack's path,
        // size and category. Row 2 is checked only for the category parsed from it.
        incoming.content = "{\"type\":12,\"path\":\"sticker/dogs/1.png\",\"width\":240,\"height\":240,"
                + "\"category\":\"dogs\",\"format\":\"image/png\"}";
        WKIM.getInstance().getMsgManager().receiveMsg(incoming);

        // The rows come back in the order the assertions expect: the pack sticker first, then the
        // custom one, then the received one.
        List<WKMsg> msgs = WKIM.getInstance().getMsgManager().getWithChannel("carol_k2", WKChannelType.PERSONAL, 0, 3);
        // The lambda re-reads status on the objects fetched once above rather than fetching again.
        // It waits until both sent rows reach 1.
        TestSession.waitFor(() -> msgs.get(0).status == 1 && msgs.get(1).status == 1);
        StickerContent first = (StickerContent) msgs.get(0).baseContentMsgModel;
        assertEquals("sticker/dogs/1.png", first.path);
        assertEquals("dogs", first.category);
        assertEquals(240, first.width);
        assertEquals("sticker/custom/smile.png", ((StickerContent) msgs.get(1).baseContentMsgModel).path);
        assertEquals("k2", msgs.get(1).fromUID);
        assertEquals("dogs", ((StickerContent) msgs.get(2).baseContentMsgModel).category);

        // Each of the three rows shows a picture.
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        for (int i = 0; i < 3; i++) {
            // Scrolling first lets the row get a view holder, so cell can find it.
            list.scrollToPosition(i);
            assertNotNull(cell(list, i).findViewById(R.id.gifLayout));
        }
    }

    @Test
    public void aPackAddedWhileTheKeyboardHasNoneHighlightsItsTabWhenSelected() throws Exception {
        TestSession.signIn("k3", "Ann").addStickerPack("owls", "Owls", "Night owls", "sticker/owls/1.png");
        // A new user in a fresh app: no packs loaded yet.
        Field ref = StickerManager.class.getDeclaredField("titleListRef");
        ref.setAccessible(true);
        ref.set(StickerManager.getInstance(), null);
        ChatActivity chat = openKeyboard("bob_k3");
        // Opening the keyboard is expected to fill the list again, possibly with no entries,
        // before the pack is added.
        TestSession.waitFor(() -> StickerManager.getInstance().getTitleListRef() != null);

        EndpointManager.getInstance().invoke("sticker_add_by_category", "owls");
        RecyclerView titles = chat.findViewById(R.id.stickTitlesList);
        // The bar holds the emoji and custom tabs beside the packs' titles, each with a size to tap.
        View emojiTab = chat.findViewById(R.id.ivDefaultEmoji);
        View likeTab = chat.findViewById(R.id.ivLikeEmoji);
        // The two fixed tabs must be visible and laid out with a real height, not collapsed.
        assertTrue(emojiTab.isShown() && emojiTab.getHeight() > 0 && likeTab.isShown() && likeTab.getHeight() > 0);
        cell(titles, 0).performClick();
        // Selection is polled because the tab may update after the click returns.
        TestSession.waitFor(() -> cell(titles, 0).findViewById(R.id.tabTitle).isSelected());
    }

    @Test
    public void backInAChatAfterAnotherWasOpenedAndClosedItsKeyboardSendsAndTypesThere() throws Exception {
        TestSession.signIn("k4", "Ann");
        addCustomSticker("sticker/custom/hi.png");
        ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, intent("bob_k4")).setup();
        // The first chat goes to the background before the second is created, as when a new chat
        // is opened on top.
        first.pause().stop();
        ActivityController<ChatActivity> second = Robolectric.buildActivity(ChatActivity.class, intent("carol_k4")).setup();
        // Back from the second chat, which closes after the first is in front again.
        second.pause();
        first.start().resume();
        second.stop().destroy();

        ChatActivity chat = showKeyboard(first.get());
        cell(page(chat, CustomStickerFragment.class), 1).performClick();
        // Polls until the sticker tapped in the first chat has been stored in bob_k4.
        TestSession.waitFor(() -> !WKIM.getInstance().getMsgManager().getWithChannel("bob_k4", WKChannelType.PERSONAL, 0, 1).isEmpty());
        WKMsg sent = WKIM.getInstance().getMsgManager().getWithChannel("bob_k4", WKChannelType.PERSONAL, 0, 1).get(0);
        assertEquals("sticker/custom/hi.png", ((StickerContent) sent.baseContentMsgModel).path);
        // The second, destroyed chat must not have received the sticker.
        assertTrue(WKIM.getInstance().getMsgManager().getWithChannel("carol_k4", WKChannelType.PERSONAL, 0, 1).isEmpty());
        ArrayList<View> emoji = new ArrayList<>();
        // The emoji cells are found by content description, so the match is on the emoji itself.
        chat.findViewById(R.id.more_panel).findViewsWithText(emoji, "😂", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((View) emoji.get(0).getParent()).performClick();
        // The input holds exactly the one tapped emoji, with nothing left from earlier typing.
        assertEquals("😂", ((ChatInputPanel) chat.findViewById(R.id.chat_input_panel)).editText.getText().toString());
    }

    /** Saves a custom sticker for the signed-in user, as the manager screen does after an upload. */
    private static void addCustomSticker(String path) throws Exception {
        // A new user in a fresh app: nothing loaded yet.
        Field ref = StickerManager.class.getDeclaredField("customRef");
        // customRef is cleared so the presenter starts from nothing loaded, as for a new user.
        ref.setAccessible(true);
        ref.set(StickerManager.getInstance(), null);
        // An AtomicBoolean lets the callback set a flag the lambda below can read, since locals
        // captured by a lambda must be effectively final.
        AtomicBoolean added = new AtomicBoolean();
        Sticker sticker = new Sticker();
        sticker.path = path;
        sticker.category = "custom";
        // Only onAddCustomSticker is used, to learn when the add has finished. The other callbacks
        // are left empty.
        new CustomStickerPresenter(new StickerContract.ICustomStickerView() {
            @Override
            public void onGetCustomStickers(ArrayList<Sticker> stickers) {
            }

            @Override
            public void onAddCustomSticker() {
                added.set(true);
            }

            @Override
            public void onRemoveCustomSticker() {
            }
        }).addCustomSticker(sticker);
        // Blocks until the add callback has fired, so a keyboard opened later can see the sticker.
        TestSession.waitFor(added::get);
    }

    private static Intent intent(String channelId) {
        // The chat is chosen by the channelId and channelType extras. Every test uses personal
        // channels.
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("channelId", channelId).putExtra("channelType", WKChannelType.PERSONAL);
    }

    private static ChatActivity openKeyboard(String channelId) {
        // setup() runs the activity through create, start and resume before the keyboard is shown.
        return showKeyboard(Robolectric.buildActivity(ChatActivity.class, intent(channelId)).setup().get());
    }

    private static ChatActivity showKeyboard(ChatActivity chat) {
        ChatInputPanel input = chat.findViewById(R.id.chat_input_panel);
        // The sticker button is found by its tag in the input panel's tool bar.
        input.toolBarLayout.findViewWithTag("wk_chat_tool_bar_sticker").performClick();
        // Idling the main looper runs work posted by the click before the caller looks for
        // fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** The grid of the keyboard page shown by a fragment of this class. */
    private static RecyclerView page(ChatActivity chat, Class<? extends Fragment> type) {
        // A one-element array holds the match, because the lambda cannot assign a local.
        Fragment[] found = new Fragment[1];
        TestSession.waitFor(() -> {
            for (Fragment fragment : chat.getSupportFragmentManager().getFragments()) {
                // A fragment counts only once its view exists. If several match, the last one in
                // the list wins.
                if (type.isInstance(fragment) && fragment.getView() != null) found[0] = fragment;
            }
            return found[0] != null;
        });
        return found[0].getView().findViewById(R.id.recyclerView);
    }

    private static View cell(RecyclerView grid, int position) {
        // A view holder exists only once that position is laid out, so this polls until it is.
        TestSession.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
