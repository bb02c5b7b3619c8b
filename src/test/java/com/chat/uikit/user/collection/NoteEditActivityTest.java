/*
 * Checks that the note editor shows a note's stored content and that saving writes the edited text
 * back. The note is added with type 9 and a payload holding only "content". loadNotes lists type 9
 * and the test reads the first entry, so the user must own a single note. The save counts as done
 * once the activity finishes, and then the payload is listed again.
 */
package com.chat.uikit.user.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.chat.base.TestSession;
import com.chat.uikit.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NoteEditActivityTest {

    @Test
    public void anEditedNoteIsShownAndSavedToTheServer() throws Exception {
        TestSession.signIn("u1", "Ann");
        AtomicReference<Integer> added = new AtomicReference<>();
        CollectionModel.getInstance().collectionsAdd("u1", (byte) 1, 9, "note_1", "Ann", "u1",
                new JSONObject().put("content", "buy milk").toString(), (code, msg) -> added.set(code));
        TestSession.waitFor(() -> added.get() != null);
        CollectionEntity note = loadNotes().result.get(0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteEditActivity.class).putExtra("entity", note);
        ActivityController<NoteEditActivity> controller = Robolectric.buildActivity(NoteEditActivity.class, intent).setup();
        NoteEditActivity activity = controller.get();
        EditText content = activity.findViewById(R.id.contentEt);
        assertEquals("buy milk", content.getText().toString());

        content.setText("buy bread");
        // Saving finishes the activity, so isFinishing marks the save as complete before the notes
        // are read again.
        activity.findViewById(R.id.titleRightBtn).performClick();
        TestSession.waitFor(activity::isFinishing);

        assertEquals("buy bread", new JSONObject(loadNotes().result.get(0).payload).getString("content"));
    }

    private static CollectionResult loadNotes() {
        AtomicReference<CollectionResult> result = new AtomicReference<>();
        // Any code other than 200 fails the test with msg as the failure message.
        CollectionModel.getInstance().getCollections("", 9, "1", "20", (code, msg, r) -> {
            assertTrue(msg, code == 200);
            result.set(r);
        });
        TestSession.waitFor(() -> result.get() != null);
        return result.get();
    }
}
