/*
 * Drives MomentComposeActivity through four scenarios. It publishes text with two picked images to
 * one chosen friend. It keeps a per-user draft whose pending request is resent without creating a
 * second moment. It blocks publishing in teen mode. It checks draft videos against a 60-second
 * limit before they reach the compressor. The shared helpers open the screen, register friends,
 * click labelled rows and fake video files, and results are verified by reading back the moments
 * stored by the api object.
 */
package com.chat.uikit.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.TestSession;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.uikit.R;
import com.chat.uikit.contacts.ChooseContactsActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class MomentComposeActivityTest {

    /**
     * setup() takes the activity through create, start and resume and makes it visible. The
     * controller is returned so a test can later pause, stop and destroy that same instance.
     */
    private static ActivityController<MomentComposeActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentComposeActivity.class);
        return Robolectric.buildActivity(MomentComposeActivity.class, intent).setup();
    }

    /**
     * The publish action is the right-hand text of the shared title bar from the base module.
     */
    private static TextView publishButton(Activity activity) {
        return activity.findViewById(com.chat.base.R.id.titleRightTv);
    }

    /**
     * Registers the account with the api and saves a followed personal channel under the same uid.
     * The phone number is the uid appended to a prefix, so "u2" gives "1390000u2".
     */
    private static void friend(ApiStandIn api, String uid, String name) {
        api.addAccount(uid, "user_" + uid, "0086", "1390000" + uid, "secret", name);
        WKChannel channel = new WKChannel(uid, WKChannelType.PERSONAL);
        channel.channelName = name;
        channel.follow = 1;
        WKIM.getInstance().getChannelManager().saveOrUpdateChannel(channel);
    }

    /** The rows of the open bottom sheet or dialog whose text is label, clicked. */
    private static void clickText(View root, String label) {
        // The label must be on screen; a missing label fails at once with a readable message
        // rather than a null pointer.
        View row = find(root, label);
        if (row == null) throw new AssertionError(label + " not shown");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals the label.
     * contentEquals also matches text held as a Spanned or another non-String CharSequence.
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
    public void aMomentWithPickedImagesIsPublishedToTheFriendsChosen() throws Exception {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        friend(api, "u2", "Bob");
        friend(api, "u3", "Cy");
        Application app = RuntimeEnvironment.getApplication();
        // Both media permissions are granted, and a resolver is registered for ACTION_PICK_IMAGES,
        // so the package manager reports a system photo picker for the activity to launch.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "com.android.photopicker";
        picker.activityInfo.name = "PhotoPicker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_PICK_IMAGES), picker);

        MomentComposeActivity activity = open().get();
        // With empty content and no media the publish action is disabled. Typing text alone is
        // enough to enable it.
        assertFalse("nothing to publish yet", publishButton(activity).isEnabled());
        ((EditText) activity.findViewById(R.id.contentEt)).setText("sunny day");
        assertTrue(publishButton(activity).isEnabled());

        // The screen scrolls, so the last audience option is on it even on a 320x470 dp screen.
        View deny = activity.findViewById(R.id.denyRb);
        // The last audience option must be laid out with a real height, not merely present in the
        // tree.
        assertTrue(deny.isShown() && deny.getHeight() > 0);

        // Audience: only Bob, picked among the friends through "choose_contacts".
        activity.findViewById(R.id.allowRb).performClick();
        activity.findViewById(R.id.audienceTv).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseContactsActivity.class.getName(), chooser.getComponent().getClassName());
        ChooseContactsActivity contacts = Robolectric.buildActivity(ChooseContactsActivity.class, chooser).setup().get();
        RecyclerView friends = contacts.findViewById(R.id.recyclerView);
        // A RecyclerView creates no child rows until it is measured and laid out. Without this
        // step, clickText would find no "Bob" row.
        friends.measure(0, 0);
        friends.layout(0, 0, 1000, 2000);
        clickText(friends, "Bob");
        contacts.findViewById(com.chat.base.R.id.titleRightTv).performClick();
        // Confirming in the chooser hands the result back, and the summary shows the count and
        // name of the chosen friend.
        assertEquals("已选择 1 人 · Bob", ((TextView) activity.findViewById(R.id.audienceTv)).getText().toString());

        // Two images from the system picker.
        ViewGroup media = activity.findViewById(R.id.mediaContainer);
        // The last child of the media container is the add tile; clicking it opens the source
        // dialog.
        media.getChildAt(media.getChildCount() - 1).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选择图片");
        // Other start-for-result intents may be queued ahead of the picker. Each poll pops a
        // non-picker head, so the loop ends only when the picker intent is at the front, ready for
        // getNextStartedActivityForResult.
        TestSession.waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
            if (next != null && !MediaStore.ACTION_PICK_IMAGES.equals(next.intent.getAction())) shadowOf(activity).getNextStartedActivityForResult();
            return next != null && MediaStore.ACTION_PICK_IMAGES.equals(next.intent.getAction());
        });
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File one = File.createTempFile("one", ".jpg");
        File two = File.createTempFile("two", ".jpg");
        Files.write(one.toPath(), "first image".getBytes());
        Files.write(two.toPath(), "second image".getBytes());
        Intent picked = new Intent();
        // Both images go in one ClipData, the form a multi-select picker returns; the first item
        // comes from newRawUri and the second is added.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(one));
        clip.addItem(new ClipData.Item(Uri.fromFile(two)));
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        // Three children means two image thumbnails plus the add tile.
        TestSession.waitFor(() -> media.getChildCount() == 3);
        assertEquals("已选择 2 / 9 张图片", ((TextView) activity.findViewById(R.id.mediaTipTv)).getText().toString());

        publishButton(activity).performClick();
        TestSession.waitFor(activity::isFinishing);
        // On success the activity finishes with RESULT_OK. The newest stored id is then taken as
        // the post just made.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Long> ids = api.moments().ids();
        JSONObject post = api.moments().get(ids.get(ids.size() - 1));
        assertEquals("sunny day", post.getString("content"));
        assertEquals(1, post.getIntValue("media_type"));
        assertEquals(2, post.getJSONArray("media_urls").size());
        assertEquals(2, post.getIntValue("visibility"));
    }

    @Test
    public void aDraftIsKeptPerUserAndAnUnansweredPublishIsResentWithItsRequestId() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        ActivityController<MomentComposeActivity> first = open();
        ((EditText) first.get().findViewById(R.id.contentEt)).setText("draft words");
        first.get().findViewById(R.id.privateRb).performClick();
        // Leaving the screen through pause, stop and destroy must keep the typed text and the
        // private choice for the next open.
        first.pause().stop().destroy();

        MomentComposeActivity again = open().get();
        assertEquals("draft words", ((EditText) again.findViewById(R.id.contentEt)).getText().toString());
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.privateRb)).isChecked());

        // The create is sent with the draft saved first; the app is gone before the answer comes.
        Context app = RuntimeEnvironment.getApplication();
        int before = api.moments().ids().size();
        publishButton(again).performClick();
        // The draft is read right after the click, while the request is still outstanding, so it
        // still carries pending_request. Drafts are keyed per user, for example draft_u1.
        String pending = app.getSharedPreferences("moment_compose_drafts", Context.MODE_PRIVATE).getString("draft_u1", "");
        assertTrue(pending.contains("pending_request"));
        TestSession.waitFor(again::isFinishing);
        assertEquals(before + 1, api.moments().ids().size());
        // Writing the captured draft back restores the state as if the app had gone before the
        // answer arrived, so the next open sees the request as pending.
        app.getSharedPreferences("moment_compose_drafts", Context.MODE_PRIVATE).edit().putString("draft_u1", pending).commit();

        // Another user has no draft; the first user's next visit retries the same request.
        TestSession.signIn("u9", "Zed");
        assertEquals("", ((EditText) open().get().findViewById(R.id.contentEt)).getText().toString());
        TestSession.signIn("u1", "Ann");
        MomentComposeActivity retry = open().get();
        // A pending request turns the publish action into a retry, which resends the same request.
        assertEquals("重试", publishButton(retry).getText().toString());
        publishButton(retry).performClick();
        TestSession.waitFor(retry::isFinishing);
        // The retry reuses the stored request, so the moment count stays at before + 1 rather than
        // becoming before + 2.
        assertEquals("the same request makes no second moment", before + 1, api.moments().ids().size());
    }

    @Test
    public void teenModeBlocksPublishing() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        // The teen-mode flag is stored per user under a uid-prefixed key. It is switched off again
        // at the end of the test.
        WKSharedPreferencesUtil.getInstance().putBoolean("u1_teen_mode_enabled_v1", true);
        MomentComposeActivity activity = open().get();
        ((EditText) activity.findViewById(R.id.contentEt)).setText("hello");
        int before = api.moments().ids().size();
        publishButton(activity).performClick();
        // Publishing is refused with a dialog; the screen stays open and no moment is stored.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("青少年模式下无法使用发布朋友圈",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals(before, api.moments().ids().size());
        WKSharedPreferencesUtil.getInstance().putBoolean("u1_teen_mode_enabled_v1", false);
    }

    /** An MP4 head whose movie header says seconds long (timescale 1), and the same track for the device's extractor. */
    private static String video(String name, int seconds) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] head = new byte[]{0, 0, 0, 32, 'm', 'v', 'h', 'd', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, (byte) seconds};
        Files.write(file.toPath(), head);
        android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(android.media.MediaFormat.KEY_DURATION, seconds * 1_000_000L);
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(
                org.robolectric.shadows.util.DataSource.toDataSource(file.getAbsolutePath()), format, new byte[]{1, 2, 3});
        return file.getAbsolutePath();
    }

    /**
     * Writes a draft holding a single video entry, with empty content, visibility 0 and the
     * request id "r-" plus the uid. Any existing draft for that user is replaced.
     */
    private static void draftVideo(String uid, String path) throws Exception {
        org.json.JSONObject media = new org.json.JSONObject().put("local", path).put("video", true);
        org.json.JSONObject draft = new org.json.JSONObject().put("content", "").put("visibility", 0)
                .put("request_id", "r-" + uid).put("media", new org.json.JSONArray().put(media));
        RuntimeEnvironment.getApplication().getSharedPreferences("moment_compose_drafts", Context.MODE_PRIVATE)
                .edit().putString("draft_" + uid, draft.toString()).commit();
    }

    @Test
    public void aDraftVideoOfAtMostSixtySecondsGoesThroughTheCompressorAndIsPublished() throws Exception {
        ApiStandIn api = TestSession.signIn("v1", "Val");
        List<Object> compressions = new java.util.ArrayList<>();
        // The compressor endpoint only records each menu it is given. Returning null keeps the
        // original file, as the inline note says.
        com.chat.base.endpoint.EndpointManager.getInstance().setMethod("videoCompress", menu -> {
            compressions.add(menu);
            return null; // not taken: the original is checked and uploaded
        });
        // A 61-second draft video is reported once when the screen opens and again on publish. It
        // must never reach the compressor.
        draftVideo("v1", video("long.mp4", 61));
        MomentComposeActivity tooLong = open().get();
        TestSession.waitFor(() -> "草稿视频无法读取或超过 60 秒，请移除后重新选择".equals(ShadowToast.getTextOfLatestToast()));
        publishButton(tooLong).performClick();
        TestSession.waitFor(() -> "草稿视频无法读取或超过 60 秒，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(compressions.isEmpty());

        // A 10-second draft replaces the long one for the same user.
        String clip = video("short.mp4", 10);
        draftVideo("v1", clip);
        MomentComposeActivity activity = open().get();
        TestSession.waitFor(() -> "已选择 1 段视频（最长 60 秒）".equals(((TextView) activity.findViewById(R.id.mediaTipTv)).getText().toString())
                && publishButton(activity).isEnabled());
        publishButton(activity).performClick();
        TestSession.waitFor(activity::isFinishing);
        // The compressor was offered the draft's own file path.
        assertEquals(clip, ((com.chat.base.endpoint.entity.VideoCompressMenu) compressions.get(0)).sourcePath);
        List<Long> ids = api.moments().ids();
        JSONObject post = api.moments().get(ids.get(ids.size() - 1));
        assertEquals(2, post.getIntValue("media_type"));
        // The published duration is in milliseconds: 10 seconds × 1000 = 10_000.
        assertEquals(10_000, post.getLongValue("duration_ms"));
    }
}
