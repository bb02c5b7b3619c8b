/*
 * Exercises GroupAvatarActivity for three cases. An editor picks a picture, crops it and uploads
 * it. A save after the group is gone shows a toast and closes the open chat. A user who may not
 * edit can only save the picture to the album. open starts the activity with the groupNo and
 * canEditAvatar extras, chooseAndCrop walks through picking and cropping, and rows finds sheet
 * entries by their text.
 */
package com.chat.uikit.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.chat.base.TestSession;
import com.chat.base.act.WKCropImageActivity;
import com.chat.uikit.R;
import com.chat.uikit.chat.ChatActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class GroupAvatarActivityTest {

    @Test
    public void anEditorPicksCropsAndUploadsANewAvatar() throws Exception {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        api.groups().addGroup("g_av1", "Team", "u1", "Ann");
        WKChannel channel = new WKChannel("g_av1", WKChannelType.GROUP);
        // A known cache key lets the test see that a successful upload replaces it.
        channel.avatarCacheKey = "k0";
        WKIM.getInstance().getChannelManager().saveOrUpdateChannel(channel);
        ActivityController<GroupAvatarActivity> controller = open("g_av1", true);

        chooseAndCrop(controller.get());
        controller.get().findViewById(R.id.saveBtn).performClick();
        TestSession.waitFor(() -> controller.get().isFinishing());
        // The upload is recorded once, the channel gets a new avatarCacheKey and the caller gets
        // RESULT_OK.
        assertEquals(1, api.groups().avatarUploads("g_av1"));
        assertNotEquals("k0", WKIM.getInstance().getChannelManager().getChannel("g_av1", WKChannelType.GROUP).avatarCacheKey);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void aGroupThatNoLongerExistsSaysSoAndClosesItsChat() throws Exception {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        api.groups().addGroup("g_av2", "Gone", "u1", "Ann");
        // A chat for the same group is opened first, so the test can check that it gets closed.
        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("channelId", "g_av2").putExtra("channelType", WKChannelType.GROUP);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        ActivityController<GroupAvatarActivity> controller = open("g_av2", true);
        chooseAndCrop(controller.get());
        // The group is removed only after cropping, so the flow works up to the save and only the
        // upload meets a missing group.
        api.groups().removeGroup("g_av2");

        controller.get().findViewById(R.id.saveBtn).performClick();
        TestSession.waitFor(() -> controller.get().isFinishing());
        assertEquals("该群已不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void someoneWhoMayNotEditOnlySavesTheAvatarToTheAlbum() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        api.groups().addGroup("g_av3", "Club", "u9", "Owner");
        ActivityController<GroupAvatarActivity> controller = open("g_av3", false);
        // Without canEditAvatar the save button is hidden.
        assertEquals(View.GONE, controller.get().findViewById(R.id.saveBtn).getVisibility());

        // The group has no picture: the avatar still shows and can be tapped.
        View avatar = controller.get().findViewById(R.id.avatarIv);
        assertTrue(avatar.isShown() && avatar.getHeight() > 0);
        avatar.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet has no 更换头像 entry. The view found for 保存图片 is its label, so the label's parent
        // row takes the click.
        assertTrue(rows(sheet, "更换头像").isEmpty());
        ((View) rows(sheet, "保存图片").get(0).getParent()).performClick();
        TestSession.waitFor(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // The saved picture is the content resolver's first recorded insert, and its MIME type
        // must be JPEG.
        ContentValues saved = shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    /**
     * canEdit goes in as the canEditAvatar extra, which decides whether the save button and the
     * change entry show.
     */
    private static ActivityController<GroupAvatarActivity> open(String groupNo, boolean canEdit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAvatarActivity.class)
                .putExtra("groupNo", groupNo).putExtra("canEditAvatar", canEdit);
        return Robolectric.buildActivity(GroupAvatarActivity.class, intent).setup();
    }

    /** The sheet's update entry, the system photo picker and the crop screen, as a user goes through them. */
    private static void chooseAndCrop(GroupAvatarActivity activity) throws Exception {
        // Grants the media permissions and registers an activity for ACTION_PICK_IMAGES, so the
        // activity's pick request resolves and is recorded as started for result.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        ComponentName picker = new ComponentName("com.android.photopicker", "PhotoPickerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter pickImages = new IntentFilter(MediaStore.ACTION_PICK_IMAGES);
        pickImages.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, pickImages);
        // An 80 by 80 PNG written to the cache directory serves as the picked file.
        File picture = new File(app.getCacheDir(), "avatar.png");
        ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "png", picture);

        activity.findViewById(R.id.avatarIv).performClick();
        ((View) rows(ShadowDialog.getLatestDialog(), "更换头像").get(0).getParent()).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The first request for a result is the picker. After the picker's result comes back with
        // the file's Uri, a second request, for the crop screen, follows.
        TestSession.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSession.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop screen is run with the intent it was started with. Its right title button ends
        // the crop, and the intent it sets as its result is handed back to the avatar activity.
        WKCropImageActivity cropper = Robolectric.buildActivity(WKCropImageActivity.class, crop).setup().get();
        cropper.findViewById(com.chat.base.R.id.titleRightTv).performClick();
        shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the string,
     * ignoring case, across the sheet's decor view.
     */
    private static ArrayList<View> rows(Dialog sheet, String text) {
        ArrayList<View> found = new ArrayList<>();
        sheet.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }
}
