/*
 * Tests the collection detail screen for text, voice, video, file and image entries. Entries are
 * added with MyCollectionsActivityTest.add, read back with entry, and opened with the entity as
 * the "entity" extra. Menu actions are reached by tapping the title's right icon, searching the
 * latest dialog's view tree for a label, and clicking its nearest clickable ancestor. The
 * endpoints "collection_delete_finish" and "play_video" are replaced with recorders, so the test
 * sees what the screen publishes.
 */
package com.chat.uikit.user.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.base.TestSession;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.PlayVideoMenu;
import com.chat.uikit.R;
import com.chat.uikit.view.WKPlayVoiceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class CollectionDetailActivityTest {

    /**
     * Lists the collections of the given type and returns the one whose unique_key equals key. The
     * callback may run on another thread, so the result passes through an AtomicReference and
     * waitFor blocks until it is set. It throws AssertionError when no entry of that type has the
     * key, for example when looking under the old type after a conversion.
     */
    private static CollectionEntity entry(String uid, int type, String key) {
        AtomicReference<CollectionResult> found = new AtomicReference<>();
        CollectionModel.getInstance().getCollections("", type, "1", "20", (code, msg, r) -> found.set(r));
        TestSession.waitFor(() -> found.get() != null);
        for (CollectionEntity entity : found.get().result) if (key.equals(entity.unique_key)) return entity;
        throw new AssertionError(key + " not collected");
    }

    /**
     * setup() runs create, start and resume, so the views are bound before the test reads them.
     */
    private static CollectionDetailActivity open(CollectionEntity entity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionDetailActivity.class).putExtra("entity", entity);
        return Robolectric.buildActivity(CollectionDetailActivity.class, intent).setup().get();
    }

    /** Opens the top right menu and taps the entry labelled label. */
    private static void menu(CollectionDetailActivity activity, String label) {
        activity.findViewById(com.chat.base.R.id.titleRightIv).performClick();
        // find walks the whole decor view for the label and returns null when it is absent, which
        // makes the climb below fail with a NullPointerException. The listener may sit on an
        // ancestor rather than on the TextView, so the climb goes up the parents to the first view
        // that has one.
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
    }

    /**
     * A depth-first search that checks each view before its children and returns the first
     * TextView whose text equals text exactly, or null if none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aFeedTextOpensItsLinksAndIsConvertedOrDeletedFromTheMenu() throws Exception {
        TestSession.signIn("e1", "Eda");
        MyCollectionsActivityTest.add("e1", 1, "feed_12", MyCollectionsActivityTest.text("read https://example.org/news。"));
        MyCollectionsActivityTest.add("e1", 1, "feed_13", MyCollectionsActivityTest.text("second"));
        List<Object> deleted = new ArrayList<>();
        // Collects every object published on this endpoint; the delete step at the end expects the
        // deleted CollectionEntity at index 0.
        EndpointManager.getInstance().setMethod("collection_delete_finish", deleted::add);

        CollectionDetailActivity activity = open(entry("e1", 1, "feed_12"));
        TextView detail = activity.findViewById(R.id.tvDetail);
        assertEquals("read https://example.org/news。", detail.getText().toString());
        // Only one ClickableSpan is expected, and the asserted data string shows that the link
        // stops before the trailing full-width stop.
        ClickableSpan[] links = ((Spanned) detail.getText()).getSpans(0, detail.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(detail);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());

        menu(activity, "转为笔记");
        // Converting finishes the detail, so isFinishing is how the test knows the action
        // completed.
        TestSession.waitFor(activity::isFinishing);
        assertEquals(NoteEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After conversion the same unique key is found under type 9, and the entity's own type
        // field reads 9.
        assertEquals(9, entry("e1", 9, "feed_12").type);

        CollectionDetailActivity second = open(entry("e1", 1, "feed_13"));
        menu(second, "删除");
        TestSession.waitFor(second::isFinishing);
        assertEquals("feed_13", ((CollectionEntity) deleted.get(0)).unique_key);
    }

    @Test
    public void mediaEntriesPlaySaveAndOpenTheirFiles() throws Exception {
        ApiStandIn api = TestSession.signIn("e2", "Fin");
        api.addPreviewFile("clip.aac", new byte[]{1, 2, 3, 4});
        MyCollectionsActivityTest.add("e2", 4, "voice_1", new JSONObject().put("type", 4)
                .put("url", "file/preview/clip.aac").put("timeTrad", "3").put("waveform", "AQID"));
        MyCollectionsActivityTest.add("e2", 5, "video_1", new JSONObject().put("type", 5)
                .put("url", "file/preview/v.mp4").put("cover", "file/preview/v.jpg"));
        MyCollectionsActivityTest.add("e2", 8, "file_1", new JSONObject().put("type", 8)
                .put("url", "file/preview/a.pdf").put("fileName", "a.pdf").put("fileSize", "2048"));
        MyCollectionsActivityTest.add("e2", 2, "img_1", new JSONObject().put("type", 2).put("url", "file/preview/p.png"));
        // The voice file is expected under the app's external "wkVoice" folder, then "1", then the
        // uid. The path is built in advance so media info can be registered for it and the file
        // checked later.
        String voicePath = RuntimeEnvironment.getApplication().getExternalFilesDir("wkVoice") + "/1/e2/clip.aac";
        // ShadowMediaPlayer can only prepare a data source that has media info registered; here
        // the duration is 3000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voicePath), new ShadowMediaPlayer.MediaInfo(3000, 0));

        // voice: downloaded into the voice folder, then played
        CollectionDetailActivity voice = open(entry("e2", 4, "voice_1"));
        // The "timeTrad" value "3" is shown with a " S" suffix.
        assertEquals("3 S", ((TextView) voice.findViewById(R.id.voiceTimeTv)).getText().toString());
        voice.findViewById(R.id.playBtn).performClick();
        // Playback starts only after the download, so once this wait ends the bytes given to
        // addPreviewFile must already sit at voicePath.
        TestSession.waitFor(() -> WKPlayVoiceUtils.getInstance().isPlaying());
        assertTrue(new File(voicePath).isFile());
        // A second tap on the same button stops playback at once, which is why the check follows
        // without a wait.
        voice.findViewById(R.id.playBtn).performClick();
        assertTrue(!WKPlayVoiceUtils.getInstance().isPlaying());

        // video: "play_video" with the entry's key
        List<PlayVideoMenu> played = new ArrayList<>();
        EndpointManager.getInstance().setMethod("play_video", menu -> played.add((PlayVideoMenu) menu));
        open(entry("e2", 5, "video_1")).findViewById(R.id.playIv).performClick();
        // The stored url is relative, and the played url is the api base url with it appended; the
        // entry's unique key travels as messageId.
        assertEquals(api.baseUrl() + "file/preview/v.mp4", played.get(0).url);
        assertEquals("video_1", played.get(0).messageId);

        // file: the file screen with its name, size and url
        CollectionDetailActivity file = open(entry("e2", 8, "file_1"));
        file.findViewById(R.id.llyFileCollectionDetail).performClick();
        Intent fileIntent = shadowOf(file).getNextStartedActivity();
        // The file screen is addressed by class name string, and its extras carry the name, the
        // size and the relative url unchanged.
        assertEquals("cn.telrenix.im.file.FileDetailActivity", fileIntent.getComponent().getClassName());
        assertEquals("a.pdf", fileIntent.getStringExtra("fileName"));
        assertEquals("2048", fileIntent.getStringExtra("fileSize"));
        assertEquals("file/preview/a.pdf", fileIntent.getStringExtra("url"));

        // image: saved from the menu
        CollectionDetailActivity image = open(entry("e2", 2, "img_1"));
        menu(image, "保存图片");
        // Saving the image is reported only through a toast, read here with ShadowToast.
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
    }
}
