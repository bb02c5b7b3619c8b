/*
 * Robolectric tests for the video player screen opened through the "play_video" endpoint. `setUp`
 * signs in and creates a small file under feed-save with a random name, so tests do not share a
 * clip. One test plays a collected clip from a preview lease, saves it, and checks that the lease
 * is gone after close. The other forwards a message's video to a chosen chat and checks that an
 * expired social link shows an error without playing.
 */
package com.chat.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.base.R;
import com.chat.base.TestSession;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChooseChatMenu;
import com.chat.base.endpoint.entity.PlayVideoMenu;
import com.chat.base.utils.MediaPreviewFiles;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File video;

    @Before
    public void setUp() throws Exception {
        TestSession.signIn("v1", "Viewer");
        WKVideoApplication.getInstance().init(app);
        // A random name keeps each test's file apart in the shared cache directory.
        video = new File(app.getCacheDir(), "feed-save/" + java.util.UUID.randomUUID() + ".download");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
    }

    /** "play_video" as the app invokes it; the screen it opens. */
    private PlayVideoActivity play(PlayVideoMenu menu) {
        EndpointManager.getInstance().invoke("play_video", menu);
        // The endpoint starts the screen itself; the test takes the recorded intent and builds the
        // activity from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
    }

    private static List<View> sheetRows() {
        // Rows of the latest dialog's bottom sheet, in display order.
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.bottomSheetItemsLayout);
        List<View> list = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) list.add(rows.getChildAt(i));
        return list;
    }

    @Test
    public void aCollectedClipPlaysFromItsPreviewLeaseAndIsSavedToTheAlbum() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlayVideoMenu menu = new PlayVideoMenu(from, null, "收藏快讯", video.getAbsolutePath(), "");
        menu.socialMedia = true;
        // The lease id returned for the file is how the screen reaches the clip.
        menu.previewLeaseId = MediaPreviewFiles.register(video);
        PlayVideoActivity activity = play(menu);
        VideoPlayer player = activity.findViewById(com.chat.video.R.id.player);
        TestSession.waitFor(() -> player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
        assertEquals(View.VISIBLE, activity.findViewById(com.chat.video.R.id.socialVideoCloseTv).getVisibility());

        player.performLongClick();
        List<View> rows = sheetRows();
        // A collected clip offers exactly one action, saving to the album.
        assertEquals(1, rows.size());
        rows.get(0).performClick();
        assertEquals(app.getString(com.chat.video.R.string.saved_album), ShadowToast.getTextOfLatestToast());
        activity.findViewById(com.chat.video.R.id.socialVideoCloseTv).performClick();
        assertTrue(activity.isFinishing());
        // claim returns null after closing, so the screen gave up the lease when it closed.
        assertEquals(null, MediaPreviewFiles.claim(menu.previewLeaseId));
    }

    @Test
    public void aMessagesVideoIsForwardedAndAnExpiredSocialLinkIsRefused() throws Exception {
        WKIM.getInstance().getMsgManager().sendMessage(new WKTextContent("clip"), null, "f1", WKChannelType.PERSONAL);
        // The message is only used once the server has given it a non-empty messageID.
        TestSession.waitFor(() -> WKIM.getInstance().getMsgManager().getWithChannel("f1", WKChannelType.PERSONAL, 0, 10)
                .stream().anyMatch(m -> m.messageID != null && !m.messageID.isEmpty()));
        WKMsg sent = WKIM.getInstance().getMsgManager().getWithChannel("f1", WKChannelType.PERSONAL, 0, 10).get(0);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlayVideoMenu menu = new PlayVideoMenu(from, null, "视频", video.getAbsolutePath(), "");
        // The messageId ties the video to that sent message; the sheet's second row forwards it.
        menu.messageId = sent.messageID;
        PlayVideoActivity activity = play(menu);
        WKChannel chosen = new WKChannel("f2", WKChannelType.PERSONAL);
        // The chooser endpoint is replaced with one that picks f2 at once, with no contact screen.
        EndpointManager.getInstance().setMethod("chat_show_choose_chat", m -> {
            ((ChooseChatMenu) m).mChatChooseContacts.iChatChoose.onResult(Collections.singletonList(chosen));
            return null;
        });
        activity.findViewById(com.chat.video.R.id.player).performLongClick();
        sheetRows().get(1).performClick();
        TestSession.waitFor(() -> !WKIM.getInstance().getMsgManager().getWithChannel("f2", WKChannelType.PERSONAL, 0, 10).isEmpty());
        WKMsg forwarded = WKIM.getInstance().getMsgManager().getWithChannel("f2", WKChannelType.PERSONAL, 0, 10).get(0);
        // The forwarded message carries the original text content "clip".
        assertEquals("clip", ((WKTextContent) forwarded.baseContentMsgModel).content);

        PlayVideoMenu expired = new PlayVideoMenu(from, null, "", video.getAbsolutePath(), "");
        expired.socialMedia = true;
        // mediaExpiresAt is in seconds; one second in the past is already expired.
        expired.mediaExpiresAt = System.currentTimeMillis() / 1000 - 1;
        PlayVideoActivity refused = play(expired);
        TextView error = refused.findViewById(com.chat.video.R.id.socialVideoErrorTv);
        assertEquals("媒体已超过保存期限", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        VideoPlayer player = refused.findViewById(com.chat.video.R.id.player);
        // The player stays in its normal state, so playback never started, and the screen stays
        // open to show the error.
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_NORMAL, player.getCurrentState());
        assertFalse(refused.isFinishing());
    }
}
