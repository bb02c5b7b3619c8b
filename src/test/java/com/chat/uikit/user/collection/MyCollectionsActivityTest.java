/*
 * Tests the collection list screen, a ViewPager2 with six fragments, each holding its own
 * RecyclerView. Helpers add entries and insist on code 200, switch the pager and wait for the
 * fragment's view, read a row's text, search through the editor action, and pick a long-press
 * popup entry by title. The tests cover filtering by type and searching across every tab,
 * forwarding a text into a chat, and converting it into a note that is then edited. They also
 * cover deleting, a file with an empty size, and a note announced through "note_refresh" being
 * placed above the listed ones.
 */
package com.chat.uikit.user.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chat.base.TestSession;
import com.chat.base.endpoint.EndpointManager;
import com.chat.uikit.R;
import com.chat.uikit.chat.ChooseChatActivity;
import com.chat.uikit.fragment.MomentFragmentTest;
import com.google.android.material.tabs.TabLayout;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionsActivityTest {

    /**
     * Waits for the callback and asserts 200, so a failed add stops the test here instead of
     * surfacing later as a wrong row count.
     */
    static void add(String uid, int type, String key, JSONObject payload) {
        AtomicReference<Integer> added = new AtomicReference<>();
        CollectionModel.getInstance().collectionsAdd(uid, (byte) 1, type, key, "Ann", uid, payload.toString(),
                (code, msg) -> added.set(code));
        TestSession.waitFor(() -> added.get() != null);
        assertEquals(200, (int) added.get());
    }

    /**
     * The payload of a text entry, with type 1 and the content; the notes in these tests reuse it
     * and set type 9 only on the entry.
     */
    static JSONObject text(String content) throws Exception {
        return new JSONObject().put("type", 1).put("content", content);
    }

    private static MyCollectionsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCollectionsActivity.class);
        return Robolectric.buildActivity(MyCollectionsActivity.class, intent).setup().get();
    }

    /**
     * With smoothScroll off the pager switches at once, but the fragment's view exists only after
     * the pager reaches that tab, so the helper waits for getView before reading its list.
     * activity.fragments is indexed by tab position.
     */
    private static RecyclerView list(MyCollectionsActivity activity, int tab) {
        ((ViewPager2) activity.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        TestSession.waitFor(() -> activity.fragments.get(tab).getView() != null);
        return activity.fragments.get(tab).getView().findViewById(R.id.recyclerView);
    }

    /**
     * MomentFragmentTest.row gives the laid-out row at position; rows without tvTxtContent, such
     * as file rows, make this throw.
     */
    private static String rowText(RecyclerView list, int position) {
        return ((TextView) MomentFragmentTest.row(list, position).findViewById(R.id.tvTxtContent)).getText().toString();
    }

    private static void search(MyCollectionsActivity activity, String keyword) {
        EditText search = activity.findViewById(R.id.searchEt);
        search.setText(keyword);
        // Sends IME_ACTION_SEARCH to the field's editor listener as if the keyboard's search key
        // had been pressed.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Long-presses the row and picks the menu entry labelled label. */
    private static void menu(RecyclerView list, int position, String label) {
        MomentFragmentTest.row(list, position).findViewById(R.id.itemRoot).performLongClick();
        // The popup opened by the long press is taken from the shadow, and the matching item goes
        // straight to its click listener instead of a tapped view.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (label.contentEquals(item.getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError(label + " not in the menu");
    }

    @Test
    public void sixTabsListTheirTypesAndASearchReloadsEveryTab() throws Exception {
        TestSession.signIn("c1", "Ann");
        add("c1", 1, "t_apple", text("apple pie"));
        add("c1", 1, "t_banana", text("banana bread"));
        add("c1", 9, "n_apple", text("apple note"));
        MyCollectionsActivity activity = open();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Tab titles must match R.array.collection_tabs entry for entry, in order.
        assertEquals(6, tabs.getTabCount());
        String[] titles = activity.getResources().getStringArray(R.array.collection_tabs);
        for (int i = 0; i < 6; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());

        RecyclerView texts = list(activity, 0);
        // Both type-1 entries land on tab 0, and the one added later, "banana bread", is row 0, so
        // newer entries come first.
        TestSession.waitFor(() -> texts.getAdapter().getItemCount() == 2);
        assertEquals("banana bread", rowText(texts, 0));
        RecyclerView notes = list(activity, 1);
        TestSession.waitFor(() -> notes.getAdapter().getItemCount() == 1);

        search(activity, "banana");
        // A single search reloads every tab: the note tab drops to 0 because "apple note" has no
        // "banana", and tab 0 keeps only the banana entry.
        TestSession.waitFor(() -> notes.getAdapter().getItemCount() == 0);
        TestSession.waitFor(() -> list(activity, 0).getAdapter().getItemCount() == 1);
        assertEquals("banana bread", rowText(list(activity, 0), 0));

        search(activity, "nothing like this");
        // A keyword that matches nothing leaves tab 0 empty.
        TestSession.waitFor(() -> list(activity, 0).getAdapter().getItemCount() == 0);
    }

    @Test
    public void aTextIsForwardedConvertedToAnEditedNoteAndAnotherDeleted() throws Exception {
        TestSession.signIn("c2", "Bea");
        add("c2", 1, "t_keep", text("keep me"));
        add("c2", 1, "t_drop", text("drop me"));
        // a chat to forward into
        WKIM.getInstance().getMsgManager().sendMessage(new WKTextContent("hi"), null, "c3", WKChannelType.PERSONAL);
        MyCollectionsActivity activity = open();
        RecyclerView notes = list(activity, 1);
        // Tab 1 is loaded first, so the notes adapter already exists when the conversion step
        // counts it without reloading.
        TestSession.waitFor(() -> notes.getAdapter().getItemCount() == 0);
        RecyclerView texts = list(activity, 0);
        TestSession.waitFor(() -> texts.getAdapter().getItemCount() == 2);

        // forward: the chooser of "chat_show_choose_chat", then the IM sends the text to the chat picked
        menu(texts, 1, "转发");
        // The long press hit row 1, the earlier-added "keep me". The chooser is read from the
        // application's shadow because the activity's shadow does not record it.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChooseChatActivity choose = Robolectric.buildActivity(ChooseChatActivity.class, chooser).setup().get();
        RecyclerView chats = choose.findViewById(R.id.recyclerView);
        // Row 0 is the conversation created by sending to c3, and titleRightTv confirms the pick.
        MomentFragmentTest.row(chats, 0).performClick();
        choose.findViewById(com.chat.base.R.id.titleRightTv).performClick();
        // The forwarded message is found as the last client message number of the c3 conversation,
        // and its text must equal the forwarded entry's content.
        String last = WKIM.getInstance().getConversationManager().getWithChannelType(WKChannelType.PERSONAL).stream()
                .filter(c -> "c3".equals(c.channelID)).findFirst().get().lastClientMsgNO;
        assertEquals("keep me", ((WKTextContent) WKIM.getInstance().getMsgManager().getWithClientMsgNO(last).baseContentMsgModel).content);

        // convert: the text leaves its tab for the note tab and the note editor opens
        menu(texts, 1, "转为笔记");
        // Conversion moves the entry without a reload: tab 0 drops to 1 and the already loaded
        // note tab shows 1 straight away.
        TestSession.waitFor(() -> texts.getAdapter().getItemCount() == 1);
        assertEquals(1, notes.getAdapter().getItemCount());
        // The same conversion starts the note editor, and its Intent is reused to build the editor
        // so the converted entry is the one edited.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteEditActivity.class.getName(), edit.getComponent().getClassName());

        // a saved note refreshes the note tab through "note_refresh"
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.contentEt)).setText("kept and edited");
        editor.findViewById(com.chat.base.R.id.titleRightBtn).performClick();
        TestSession.waitFor(editor::isFinishing);
        // Once the editor finishes, row 0 of tab 1 must show the edited text.
        TestSession.waitFor(() -> "kept and edited".equals(rowText(list(activity, 1), 0)));

        // delete: gone from the tab and from the server
        menu(list(activity, 0), 0, "删除");
        // After the conversion only "drop me" is left on tab 0, so row 0 is the one deleted.
        TestSession.waitFor(() -> list(activity, 0).getAdapter().getItemCount() == 0);
        AtomicReference<CollectionResult> all = new AtomicReference<>();
        // Type 0 lists across types here, so the converted t_keep is the single entry left, still
        // under its original key.
        CollectionModel.getInstance().getCollections("", 0, "1", "20", (code, msg, r) -> all.set(r));
        TestSession.waitFor(() -> all.get() != null);
        assertEquals(1, all.get().result.size());
        assertEquals("t_keep", all.get().result.get(0).unique_key);
    }

    @Test
    public void aFileWithAnEmptySizeShowsItsOwnNameAndItsMenuDeletesIt() throws Exception {
        TestSession.signIn("c4", "Cai");
        // An empty fileSize string must not keep the row from showing its file name.
        add("c4", 8, "f_nosize", new JSONObject().put("type", 8).put("fileName", "plan.pdf").put("fileSize", ""));
        MyCollectionsActivity activity = open();
        // Tab 5 lists type-8 file entries.
        RecyclerView files = list(activity, 5);
        TestSession.waitFor(() -> files.getAdapter().getItemCount() == 1);
        assertEquals("plan.pdf", ((TextView) MomentFragmentTest.row(files, 0).findViewById(R.id.tvFileName)).getText().toString());

        menu(files, 0, "删除");
        TestSession.waitFor(() -> files.getAdapter().getItemCount() == 0);
        AtomicReference<CollectionResult> all = new AtomicReference<>();
        CollectionModel.getInstance().getCollections("", 0, "1", "20", (code, msg, r) -> all.set(r));
        TestSession.waitFor(() -> all.get() != null);
        // This user had only the file entry, so the list across types is empty after the delete.
        assertEquals(0, all.get().result.size());
    }

    @Test
    public void aNoteArrivingWhileTheNoteTabShowsNotesIsListedAboveThem() throws Exception {
        TestSession.signIn("c5", "Dan");
        add("c5", 9, "n_old", text("old note"));
        // "new note" is added as a text and converted further down, so at first the note tab lists
        // only "old note".
        add("c5", 1, "t_new", text("new note"));
        MyCollectionsActivity activity = open();
        RecyclerView notes = list(activity, 1);
        TestSession.waitFor(() -> notes.getAdapter().getItemCount() == 1);
        assertEquals("old note", rowText(notes, 0));

        // converted as the detail screen converts it, then announced to the note tab
        AtomicReference<CollectionResult> texts = new AtomicReference<>();
        // The type-1 list holds only t_new, so result.get(0) is the entry to convert.
        CollectionModel.getInstance().getCollections("", 1, "1", "20", (code, msg, r) -> texts.set(r));
        TestSession.waitFor(() -> texts.get() != null);
        CollectionEntity entity = texts.get().result.get(0);
        AtomicReference<Integer> converted = new AtomicReference<>();
        CollectionModel.getInstance().collectionsCovert(entity.unique_key, (code, msg) -> converted.set(code));
        TestSession.waitFor(() -> converted.get() != null);
        // collectionsCovert does not touch the local entity, so its type is set to TYPE_NOTE here
        // before the entity is announced on "note_refresh".
        entity.type = CollectionFragment.TYPE_NOTE;
        EndpointManager.getInstance().invoke("note_refresh", entity);

        TestSession.waitFor(() -> notes.getAdapter().getItemCount() == 2);
        // The announced note goes in at position 0, above the one already listed, without a full
        // reload.
        assertEquals("new note", rowText(notes, 0));
        assertEquals("old note", rowText(notes, 1));
    }
}
