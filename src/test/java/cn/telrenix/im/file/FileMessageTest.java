/*
 * Robolectric tests that drive file messages from end to end: the chat screen's file entry,
 * ChooseFileActivity, FileDetailActivity, and uploads through the session's API object. Each test
 * signs in and opens a ChatActivity for its own peer id through openChat, and reads messages back
 * from the WKIM message manager, newest first, through last and sent. Activities that a screen
 * starts are taken from Robolectric's queue of started activities and built by hand. Their results
 * are handed back with receiveResult, so each test plays both sides of startActivityForResult.
 * Uploads and list binding run asynchronously, so the tests poll with TestSession.waitFor.
 */
package cn.telrenix.im.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.telrenix.im.file.entity.GGFileContent;
import cn.telrenix.im.file.entity.NearlyFile;

import com.chat.base.TestSession;
import com.chat.base.config.WKConstants;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.view.ChatInputPanel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class FileMessageTest {
    /**
     * Each test uses its own peer id (bob_f1, carol_f1, dan_f1 and so on), so one test never reads
     * another test's channel history; sent() reads only BOB's channel.
     */
    private static final String BOB = "bob_f1";
    private static final String CAROL = "carol_f1";

    @Test
    public void theToolbarFileEntryOpensTheFileChooser() {
        ChatActivity chat = openChat(BOB);
        ChatInputPanel input = chat.findViewById(com.chat.uikit.R.id.chat_input_panel);
        // The file entry is found by its view tag rather than by an id, and clicking it queues the
        // chooser's Intent, which the next line takes from the shadow.
        input.toolBarLayout.findViewWithTag("gg_chat_toolbar_file").performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChooseFileActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aFilePickedFromThePhoneIsUploadedAndSentAsAFileMessage() throws Exception {
        ChatActivity chat = openChat(BOB);
        Application app = RuntimeEnvironment.getApplication();
        File picked = new File(app.getFilesDir(), "report.txt");
        // 2048 zero bytes, which should later appear as fileSize "2048" in the message and as 2048
        // / 1024 = 2, that is "2.00KB", in the bubble.
        Files.write(picked.toPath(), new byte[2048]);

        // The chooser's Intent is kept so that the chooser's own result can later be delivered to
        // the chat under that same request.
        chat.onFilePick();
        Intent chooseIntent = shadowOf(chat).getNextStartedActivity();
        ChooseFileActivity chooser = Robolectric.buildActivity(ChooseFileActivity.class, chooseIntent).setup().get();
        // This entry should open the system document picker, which the next lines check by its
        // action.
        chooser.findViewById(R.id.choosePhoneTv).performClick();
        Intent document = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, document.getAction());
        // The document comes through the app's FileProvider (its name and size); its bytes are
        // handed over as the picked document's stream.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileProvider", picked);
        // Robolectric's content resolver has no data for the uri until a stream is registered, and
        // reading the picked document would fail without it.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(picked));
        // Once the picker's result is delivered, the chooser must finish with its own result,
        // which is then forwarded to the chat as if the system had returned it.
        shadowOf(chooser).receiveResult(document, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(chooser.isFinishing());
        shadowOf(chat).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        // Status 1 is the state every success test waits for once the upload and send are done;
        // the null check covers the time before the message is stored.
        TestSession.waitFor(() -> sent() != null && sent().status == 1);
        GGFileContent content = (GGFileContent) sent().baseContentMsgModel;
        assertEquals(8, sent().type);
        assertEquals("report.txt", content.fileName);
        assertEquals("2048", content.fileSize);
        // The uploaded path must be chat/1/<peer>/, then a generated name that keeps the picked
        // file's .txt extension; the message argument prints the actual path on failure.
        assertTrue(content.url, content.url.matches("chat/1/" + BOB + "/[^/]+\\.txt"));

        RecyclerView list = chat.findViewById(com.chat.uikit.R.id.recyclerView);
        // Rows bind only after layout, and position 0 holds this message alone because the channel
        // is new.
        TestSession.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("report.txt", text(list, R.id.tvFileName));
        // 2048 bytes divided by 1024 gives 2, shown with two decimals and the unit KB.
        assertEquals("2.00KB", text(list, R.id.tvFileSize));
    }

    @Test
    public void tappingAReceivedFileOpensItsDetailWhichDownloadsIt() throws Exception {
        ChatActivity chat = openChat(CAROL);
        ApiStandIn api = TestSession.api();
        byte[] bytes = "meeting notes".getBytes(StandardCharsets.UTF_8);
        // Registers 13 bytes under the name notes.txt, which the detail screen's download should
        // fetch from file/preview/notes.txt.
        api.addPreviewFile("notes.txt", bytes);
        WKMsg msg = new WKMsg();
        msg.channelID = CAROL;
        msg.channelType = WKChannelType.PERSONAL;
        msg.fromUID = CAROL;
        // Raw JSON of type 8, the type the sent file message also carries, so the receive path has
        // to decode it into GGFileContent itself.
        msg.content = "{\"type\":8,\"fileName\":\"notes.txt\",\"fileSize\":\"13\",\"url\":\"file/preview/notes.txt\"}";
        WKIM.getInstance().getMsgManager().receiveMsg(msg);

        RecyclerView list = chat.findViewById(com.chat.uikit.R.id.recyclerView);
        TestSession.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fileBubbleLayout).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(FileDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen receives the remote path in the "url" extra.
        assertEquals("file/preview/notes.txt", intent.getStringExtra("url"));

        FileDetailActivity detail = Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
        assertEquals("notes.txt", ((TextView) detail.findViewById(R.id.tvFileName)).getText().toString());
        // 13 bytes is below one KB, so the label keeps the unit B and two decimals.
        assertEquals("13.00B", ((TextView) detail.findViewById(R.id.tvFileSize)).getText().toString());
        Button operation = detail.findViewById(R.id.operationBtn);
        // Before the download the button offers to download and open; after the file is saved it
        // must change to just "打开", and the wait below relies on that change.
        assertEquals("下载并打开", operation.getText().toString());
        operation.performClick();
        // The expected save location is fileDir, then the url's String.hashCode(), then the file
        // name, joined with no separator.
        File saved = new File(WKConstants.fileDir + "file/preview/notes.txt".hashCode() + "notes.txt");
        TestSession.waitFor(() -> "打开".contentEquals(operation.getText()));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void theChooserOffersRecentFilesStillOnThePhoneButNoInstallPackages() throws Exception {
        ChatActivity chat = openChat("dan_f1");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File kept = new File(dir, "plan.xlsx");
        Files.write(kept.toPath(), new byte[10]);
        Files.write(new File(dir, "tool.apk").toPath(), new byte[10]);
        // Three incoming messages whose content holds a local path: a file that exists, an .apk
        // that exists, and a file never written. Because of the receive order, plan.xlsx is the
        // oldest.
        receiveFile("dan_f1", "plan.xlsx", "10", kept.getAbsolutePath());
        receiveFile("dan_f1", "tool.apk", "10", new File(dir, "tool.apk").getAbsolutePath());
        receiveFile("dan_f1", "gone.txt", "10", new File(dir, "gone.txt").getAbsolutePath());

        chat.onFilePick();
        ChooseFileActivity chooser = Robolectric.buildActivity(ChooseFileActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        RecyclerView list = chooser.findViewById(R.id.recyclerView);
        TestSession.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Newest first: the two newer ones are left out (an install package, a file no longer here).
        List<NearlyFile> offered = ((ChooseFileAdapter) list.getAdapter()).getData();
        assertEquals("plan.xlsx", offered.get(0).fileName);
        for (NearlyFile file : offered) assertFalse(file.fileName.equals("tool.apk") || file.fileName.equals("gone.txt"));
        View send = chooser.findViewById(R.id.titleRightTv);
        // With nothing checked, tapping the title's send button must not finish the chooser.
        send.performClick();
        assertFalse(chooser.isFinishing());
        ((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox)).setChecked(true);
        send.performClick();
        assertTrue(chooser.isFinishing());
        @SuppressWarnings("unchecked")
        List<NearlyFile> result = (List<NearlyFile>) shadowOf(chooser).getResultIntent().getSerializableExtra("result");
        assertEquals(kept.getAbsolutePath(), result.get(0).path);
        // fileSize is a Long that must match the 10 bytes of the picked file.
        assertEquals(Long.valueOf(10), result.get(0).fileSize);
    }

    @Test
    public void aCheckedRecentFileIsTheOnlyRowShownCheckedWhileTheListScrolls() throws Exception {
        ChatActivity chat = openChat("eve_f1");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Twenty rows are more than the screen holds, so scrolling recycles row views; note19.txt
        // is received last and so is listed first.
        for (int i = 0; i < 20; i++) {
            File file = new File(dir, "note" + i + ".txt");
            Files.write(file.toPath(), new byte[10]);
            receiveFile("eve_f1", file.getName(), "10", file.getAbsolutePath());
        }
        chat.onFilePick();
        ChooseFileActivity chooser = Robolectric.buildActivity(ChooseFileActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        RecyclerView list = chooser.findViewById(R.id.recyclerView);
        TestSession.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        ((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox)).setChecked(true);
        // Rows are recycled on the way down and back up: each shows whether its own file is checked.
        for (int position : new int[]{19, 0}) {
            // Scrolls first to the bottom and then back to the top, checking after each scroll
            // that among the attached rows only adapter position 0 shows a tick.
            list.scrollToPosition(position);
            TestSession.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                assertEquals(list.getChildAdapterPosition(row) == 0,
                        ((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
            }
        }
        // Sending shows that the check also held in the data and not just in the views: exactly
        // one file, note19.txt.
        chooser.findViewById(R.id.titleRightTv).performClick();
        @SuppressWarnings("unchecked")
        List<NearlyFile> result = (List<NearlyFile>) shadowOf(chooser).getResultIntent().getSerializableExtra("result");
        assertEquals(1, result.size());
        assertEquals("note19.txt", result.get(0).fileName);
    }

    @Test
    public void anInstallPackageIsNotOpenedAndAFileThatCannotBeUploadedFailsItsMessage() throws Exception {
        ChatActivity chat = openChat("erin_f1");
        // The local path is empty, and the .apk name is what the bubble is expected to refuse.
        receiveFile("erin_f1", "tool.apk", "10", "");
        RecyclerView list = chat.findViewById(com.chat.uikit.R.id.recyclerView);
        TestSession.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fileBubbleLayout).performClick();
        // No screen may start, and the latest toast must say that install packages can't be
        // opened.
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertEquals("不支持打开安装包", ShadowToast.getTextOfLatestToast());

        File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.txt");
        // A zero-byte file, whose send must end in status 2, a toast that begins with the
        // upload-failed text, and no url on the content.
        Files.write(empty.toPath(), new byte[0]);
        chat.sendMessage(new GGFileContent("empty.txt", empty.getAbsolutePath(), "0"));
        TestSession.waitFor(() -> last("erin_f1").status == 2);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("上传失败，请检查网络后重试"));
        assertNull(((GGFileContent) last("erin_f1").baseContentMsgModel).url);
    }

    @Test
    public void aFileGoesUpDirectlyToTheBucketAndIsSentWithTheVerifiedPath() throws Exception {
        ChatActivity chat = openChat("hal_f1");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "direct.txt");
        Files.write(file.toPath(), "straight to the bucket".getBytes(StandardCharsets.UTF_8));
        // The size is passed as the decimal string of the file's byte count.
        chat.sendMessage(new GGFileContent("direct.txt", file.getAbsolutePath(), String.valueOf(file.length())));
        TestSession.waitFor(() -> last("hal_f1").status == 1);
        String url = ((GGFileContent) last("hal_f1").baseContentMsgModel).url;
        assertTrue(url, url.matches("chat/1/hal_f1/[^/]+\\.txt"));
        // directObjectOf must give back the file's exact bytes stored at that path, and
        // serverStored must be false, showing that the server upload was not used.
        assertArrayEquals(Files.readAllBytes(file.toPath()), TestSession.api().directObjectOf(url));
        assertFalse(TestSession.api().serverStored(url));
    }

    @Test
    public void withoutTheDirectUploadAFileOverFiveMegabytesIsUploadedInChunksBeforeItIsSent() throws Exception {
        ChatActivity chat = openChat("fay_f1");
        File big = new File(RuntimeEnvironment.getApplication().getFilesDir(), "video.bin");
        // 6 * 1024 * 1024 = 6,291,456 bytes, over the five megabytes that the test name ties to
        // chunked upload.
        Files.write(big.toPath(), new byte[6 * 1024 * 1024]);
        // Direct upload is switched off for this test alone, and the finally block switches it
        // back so later tests still upload directly.
        TestSession.api().setDirectUpload(false);
        try {
            chat.sendMessage(new GGFileContent("video.bin", big.getAbsolutePath(), String.valueOf(big.length())));
            TestSession.waitFor(() -> last("fay_f1").status == 1);
        } finally {
            TestSession.api().setDirectUpload(true);
        }
        String url = ((GGFileContent) last("fay_f1").baseContentMsgModel).url;
        assertTrue(url.matches("chat/1/fay_f1/[^/]+\\.bin"));
        // serverStored true shows that the file went through the server.
        assertTrue(TestSession.api().serverStored(url));
    }

    @Test
    public void twoFilesOfOneTypeSentTogetherEachKeepTheirOwnUpload() throws Exception {
        ChatActivity chat = openChat("gus_f1");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        ArrayList<NearlyFile> picked = new ArrayList<>();
        for (String name : new String[]{"a.csv", "b.csv"}) {
            File file = new File(dir, name);
            Files.write(file.toPath(), ("rows of " + name).getBytes(StandardCharsets.UTF_8));
            // Both files share the extension csv, so an upload result that one file took from the
            // other would show up as the wrong body below.
            picked.add(new NearlyFile(name, file.length(), "csv", file.getAbsolutePath()));
        }
        chat.onFilePick();
        // The chooser's result is delivered straight to the chat without building
        // ChooseFileActivity.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result", picked));
        // Reads the two newest messages of the channel, one for each picked file.
        List<WKMsg> msgs = WKIM.getInstance().getMsgManager().getWithChannel("gus_f1", WKChannelType.PERSONAL, 0, 2);
        TestSession.waitFor(() -> msgs.get(0).status == 1 && msgs.get(1).status == 1);
        for (WKMsg msg : msgs) {
            GGFileContent content = (GGFileContent) msg.baseContentMsgModel;
            // Each content url is relative and is fetched from the API's base URL, and the body
            // must be that same file's own text.
            URL url = new URL(TestSession.api().baseUrl() + content.url);
            try (InputStream in = url.openStream()) {
                assertEquals("rows of " + content.fileName, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Builds an incoming personal message from the peer whose content is already a GGFileContent
     * with a local path, so no JSON decoding takes place, and passes it to the message manager as
     * received.
     */
    private static void receiveFile(String from, String name, String size, String localPath) {
        WKMsg msg = new WKMsg();
        msg.channelID = from;
        msg.channelType = WKChannelType.PERSONAL;
        msg.fromUID = from;
        GGFileContent content = new GGFileContent(name, localPath, size);
        msg.baseContentMsgModel = content;
        WKIM.getInstance().getMsgManager().receiveMsg(msg);
    }

    /**
     * The newest message of a personal channel; get(0) throws if the channel is empty, so the
     * channel needs at least one message.
     */
    private static WKMsg last(String channelId) {
        return WKIM.getInstance().getMsgManager().getWithChannel(channelId, WKChannelType.PERSONAL, 0, 1).get(0);
    }

    /**
     * Signs in as u1 and initialises the file module on the application before the chat screen is
     * created for the given peer.
     */
    private static ChatActivity openChat(String channelId) {
        TestSession.signIn("u1", "Ann");
        GGFileApplication.getInstance().init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("channelId", channelId).putExtra("channelType", WKChannelType.PERSONAL);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Like last, but for BOB and returning null when the channel is empty, so it can be polled
     * before the message exists.
     */
    private static WKMsg sent() {
        List<WKMsg> msgs = WKIM.getInstance().getMsgManager().getWithChannel(BOB, WKChannelType.PERSONAL, 0, 1);
        return msgs.isEmpty() ? null : msgs.get(0);
    }

    /**
     * The text of a view in the row at adapter position 0.
     */
    private static String text(RecyclerView list, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }
}
