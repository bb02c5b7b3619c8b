/*
 * Exercises the item menu of a feed post in FeedFragment: forwarding to chats, sharing, adding to
 * favourites and saving a picture, plus the cases that stop a save. pictures builds a post with
 * preview paths under "imgs", and the ApiStandIn serves the bytes for those paths. menu opens the
 * first post's menu, options reads the labels of the latest AlertDialog, and choose clicks an
 * entry by its label. Saves pass through the cache folder feed-save, which saveDir lists and which
 * must end up empty. The class-wide shadow makes BitmapFactory.decodeFile fill outMimeType as a
 * device does.
 */
package com.chat.uikit.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.TestSession;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChooseChatMenu;
import com.chat.uikit.R;
import com.chat.uikit.fragment.FeedFragment;
import com.chat.uikit.fragment.FeedFragmentTest;
import com.chat.uikit.user.collection.CollectionEntity;
import com.chat.uikit.user.collection.CollectionModel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedActionHandlerTest.DecodeFileAsStream.class)
public class FeedActionHandlerTest {

    /** Robolectric's legacy BitmapFactory fills outMimeType when decoding a stream but not a file; a device does both. */
    @Implements(BitmapFactory.class)
    public static class DecodeFileAsStream extends ShadowBitmapFactory {
        /**
         * decodeFile reopens the path as a stream and passes the same options to decodeStream, so
         * outMimeType gets set. An unreadable path yields null, and try-with-resources closes the
         * stream either way.
         */
        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
            try (InputStream in = new FileInputStream(path)) {
                return decodeStream(in, null, options);
            } catch (IOException e) {
                return null;
            }
        }
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4 by 4 ARGB bitmap compressed to PNG. Quality 100 makes no difference for PNG. These
        // bytes are served as the preview file and later compared with the saved copy.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Builds on FeedFragmentTest.post and sets "imgs" to one "file/preview/<name>" per name, kept
     * in order. That order decides which picture the menu labels 图片 1, 图片 2 and so on.
     */
    private static JSONObject pictures(long id, String... names) {
        JSONObject post = FeedFragmentTest.post(id, "hello");
        List<String> urls = new ArrayList<>();
        for (String name : names) urls.add("file/preview/" + name);
        post.put("imgs", new JSONArray(new ArrayList<>(urls)));
        return post;
    }

    /** Opens the item menu of the first post. */
    private static AppCompatActivity menu(AppCompatActivity activity) {
        // Row 0 is the first post in the feed, and feedMoreTv opens its item menu.
        FeedFragmentTest.row(activity, 0).findViewById(R.id.feedMoreTv).performClick();
        return activity;
    }

    private static List<String> options() {
        // Labels are read from whichever dialog was shown last, so this must run while the item
        // menu or the picture chooser is on top.
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) labels.add(items.getItem(i).toString());
        return labels;
    }

    private static void choose(String label) {
        int index = options().indexOf(label);
        // A missing label fails the test and lists the labels that were there.
        if (index < 0) fail(label + " not in " + options());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item is clicked with its index as both position and id.
        list.performItemClick(null, index, index);
    }

    private static void waitForToast(String text) {
        TestSession.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String[] saveDir() {
        String[] files = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feed-save").list();
        // File.list returns null when feed-save does not exist, which counts as an empty folder.
        return files == null ? new String[0] : files;
    }

    @Test
    public void theMenuForwardsSharesCollectsAndSavesAPicture() throws Exception {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        JSONObject post = pictures(7, "p.png");
        // The link carries a query token. The expected text below replaces the link with a fixed
        // not-shareable line instead of including the URL.
        post.put("link_url", "https://example.org/a?token=secret");
        api.addFeedPost(post);
        byte[] picture = png();
        api.addPreviewFile("p.png", picture);
        AppCompatActivity activity = FeedFragmentTest.show(new FeedFragment());

        // forward: the chooser's chats each get the post as text; the signed link is left out
        EndpointManager.getInstance().setMethod("chat_show_choose_chat", menu -> {
            ((ChooseChatMenu) menu).mChatChooseContacts.iChatChoose.onResult(Arrays.asList(
                    new WKChannel("f1", WKChannelType.PERSONAL), new WKChannel("f2", WKChannelType.PERSONAL)));
            // The stubbed chooser answers at once with two personal chats, so the forward goes to
            // both f1 and f2.
            return null;
        });
        menu(activity);
        choose("转发给好友或群");
        // The shared text is the post body, then the link line, then one line per picture with the
        // full URL, built as baseUrl plus the relative preview path.
        String expected = "hello\n链接：（链接不可分享）\n图片1：" + api.baseUrl() + "file/preview/p.png";
        for (String friend : new String[]{"f1", "f2"}) {
            // For each chosen chat, the personal conversation's last client message number leads
            // to the stored message. That message must be text holding the expected string.
            String last = WKIM.getInstance().getConversationManager().getWithChannelType(WKChannelType.PERSONAL).stream()
                    .filter(c -> friend.equals(c.channelID)).findFirst().get().lastClientMsgNO;
            assertEquals(expected, ((WKTextContent) WKIM.getInstance().getMsgManager()
                    .getWithClientMsgNO(last).baseContentMsgModel).content);
        }

        // share: the same text to WeChat
        menu(activity);
        choose("分享到微信");
        // The share intent is read from the application's shadow, which records activities started
        // from the app.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals(expected, share.getStringExtra(Intent.EXTRA_TEXT));

        // favourite: a text favorite keyed by the post
        menu(activity);
        choose("收藏到App");
        waitForToast("已收藏到App");
        AtomicReference<List<CollectionEntity>> favorites = new AtomicReference<>();
        // Loads favourites page 1 with page size "20" and an empty first argument; the callback
        // keeps the result list for the poll below.
        CollectionModel.getInstance().getCollections("", 1, "1", "20", (code, msg, result) -> favorites.set(result.result));
        TestSession.waitFor(() -> favorites.get() != null);
        CollectionEntity favorite = favorites.get().get(0);
        // The favourite's key is "feed_" plus the post id, 7.
        assertEquals("feed_7", favorite.unique_key);
        assertEquals("官方助手", favorite.author_name);
        assertEquals(expected, JSONObject.parseObject(favorite.payload).getString("content"));

        // save (a device before Android 10): the storage permission is asked for first
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            menu(activity);
            choose("保存图片到手机");
            choose("图片 1");
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForToast("未获得相册保存权限");

            // Once the permission is granted, the same menu steps save the picture.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            menu(activity);
            choose("保存图片到手机");
            choose("图片 1");
            waitForToast("已保存到手机相册");
        } finally {
            // Sets SDK_INT to VANILLA_ICE_CREAM even when an assertion fails, so later steps do
            // not run as an older device.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // The save lands in a 快讯 folder under the public Pictures directory: exactly one .png file
        // with the served bytes.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "快讯").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertArrayEquals(picture, Files.readAllBytes(saved[0].toPath()));
        // The staging copy in feed-save is removed after the save, so the test polls until the
        // folder is empty.
        TestSession.waitFor(() -> saveDir().length == 0);
    }

    @Test
    public void savesStopAtTheSizeCapOnASessionChangeAndForExpiredMedia() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        api.addFeedPost(pictures(1, "small.png", "huge.png"));
        api.addPreviewFile("small.png", png());
        // One byte over 32 MiB: 32 × 1024 × 1024 + 1 = 33,554,433 bytes, which must trip the cap
        // the toast names.
        api.addPreviewFile("huge.png", new byte[32 * 1024 * 1024 + 1]);
        AppCompatActivity activity = FeedFragmentTest.show(new FeedFragment());

        menu(activity);
        choose("保存图片到手机");
        choose("图片 2");
        waitForToast("图片超过32MB保存上限");
        // A refused save leaves nothing behind in the staging folder.
        TestSession.waitFor(() -> saveDir().length == 0);

        menu(activity);
        choose("保存图片到手机");
        choose("图片 1");
        // The save dialog for the small picture is still showing when clearInfo signs the session
        // out.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WKConfig.getInstance().clearInfo();
        TestSession.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && saveDir().length == 0);
        // The session change closes the dialog and empties staging without a new toast, so the
        // latest toast is still the size-cap message.
        assertEquals("图片超过32MB保存上限", ShadowToast.getTextOfLatestToast());

        // User u2 signs in, and the expired post is added through the same api object.
        TestSession.signIn("u2", "Bob");
        JSONObject expired = pictures(2, "small.png");
        expired.put("media_status", "expired");
        api.addFeedPost(expired);
        activity = FeedFragmentTest.show(new FeedFragment());
        menu(activity);
        assertFalse(options().contains("保存图片到手机"));
        // With expired media the save entry is gone, and after the first two entries only the
        // favourites entry remains.
        assertEquals(Collections.singletonList("收藏到App"), options().subList(2, options().size()));
    }
}
