/*
 * Robolectric tests of choosing a chat background through ChatBgSettingsActivity. A built-in
 * picture is tapped in the grid and confirmed in ChatBgPreviewActivity. An album picture goes
 * through the image picker and WKCropImageActivity. Saved choices are read back with ChatBgManager
 * under channel type 2. The "reset_chat_bg" endpoint is replaced by a recorder so the test can
 * count resets and inspect what each one carried. Each test uses its own channel id so saved
 * settings do not carry over.
 */
package com.chat.uikit.chat.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.base.act.WKCropImageActivity;
import com.chat.base.endpoint.EndpointManager;
import com.chat.uikit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ChatBgSettingsActivityTest {

    @Test
    public void aBuiltInBackgroundConfirmedInThePreviewIsSavedAndResetsTheChat() {
        TestSession.signIn("u1", "Ann");
        List<ChatBgSetting> resets = new ArrayList<>();
        // Replaces the endpoint's handler, so resets land in this list instead of reaching a chat
        // screen.
        EndpointManager.getInstance().setMethod("reset_chat_bg", object -> resets.add((ChatBgSetting) object));
        ChatBgSettingsActivity settings = Robolectric.buildActivity(ChatBgSettingsActivity.class, screen("g1")).setup().get();

        RecyclerView grid = settings.findViewById(R.id.recyclerView);
        // With no custom picture saved, grid position 3 is built-in index 3, as the saved index
        // confirms.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent preview = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChatBgPreviewActivity.class.getName(), preview.getComponent().getClassName());
        ChatBgPreviewActivity previewActivity = Robolectric.buildActivity(ChatBgPreviewActivity.class, preview).setup().get();
        View apply = previewActivity.findViewById(R.id.llyChatBgSet);
        // Checks that the apply button is shown and laid out with real height, not merely present.
        assertTrue(apply.isShown() && apply.getHeight() > 0);
        apply.performClick();

        assertEquals(3, ChatBgManager.getChatBgSetting("g1", (byte) 2).index);
        assertEquals(1, resets.size());
        assertEquals(3, resets.get(0).index);
        assertTrue(previewActivity.isFinishing());
    }

    @Test
    public void anAlbumPictureIsCroppedAndSavedAsTheCustomBackground() throws Exception {
        TestSession.signIn("u1", "Ann");
        Application app = RuntimeEnvironment.getApplication();
        // Both image permissions are granted up front so tapping the album entry goes straight to
        // the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        ComponentName picker = new ComponentName("com.android.photopicker", "PhotoPickerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter pickImages = new IntentFilter(MediaStore.ACTION_PICK_IMAGES);
        pickImages.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity for ACTION_PICK_IMAGES so the picker Intent resolves under
        // Robolectric.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, pickImages);
        File picture = new File(app.getCacheDir(), "album.png");
        // A real 90 by 100 PNG is written, because the cropper opens the file.
        ImageIO.write(new BufferedImage(90, 100, BufferedImage.TYPE_INT_RGB), "png", picture);
        List<ChatBgSetting> resets = new ArrayList<>();
        EndpointManager.getInstance().setMethod("reset_chat_bg", object -> resets.add((ChatBgSetting) object));
        ChatBgSettingsActivity settings = Robolectric.buildActivity(ChatBgSettingsActivity.class, screen("g2")).setup().get();
        ShadowActivity shadow = shadowOf(settings);

        View album = settings.findViewById(R.id.chooseFromAlbum);
        assertTrue(album.isShown() && album.getHeight() > 0);
        album.performClick();
        // The picker is started asynchronously after the tap, so the test waits for it.
        TestSession.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        // Returns the picture's file Uri as the picker result, which should lead on to the crop
        // screen.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSession.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(WKCropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop is requested at a 9:16 aspect ratio.
        assertEquals(9, crop.getIntExtra("aspectRatioX", 0));
        assertEquals(16, crop.getIntExtra("aspectRatioY", 0));

        WKCropImageActivity cropper = Robolectric.buildActivity(WKCropImageActivity.class, crop).setup().get();
        // This button id comes from the base module, whose screen confirms the crop and sets its
        // result.
        cropper.findViewById(com.chat.base.R.id.titleRightTv).performClick();
        Intent cropped = shadowOf(cropper).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        String path = cropped.getStringExtra("path");
        assertTrue(new File(path).isFile());
        // Delivering the crop result to the settings screen is what saves the custom background.
        shadow.receiveResult(crop, Activity.RESULT_OK, cropped);

        ChatBgSetting saved = ChatBgManager.getChatBgSetting("g2", (byte) 2);
        // Index -1 marks a custom picture, and localBg holds the cropped file's path.
        assertEquals(-1, saved.index);
        assertEquals(path, saved.localBg);
        assertEquals(path, resets.get(0).localBg);
        // The grid now offers the custom picture first, selected.
        RecyclerView grid = settings.findViewById(R.id.recyclerView);
        ChatBgSettingAdapter adapter = (ChatBgSettingAdapter) grid.getAdapter();
        // After the save, the custom picture heads the grid and is selected.
        assertEquals(-1, adapter.getData().get(0).index);
        assertTrue(adapter.getData().get(0).selected);
    }

    @Test
    public void aBuiltInChoiceKeepsTheCustomPictureOnOfferAndReChoosingTheEntryStateResetsTheChatAgain() throws Exception {
        TestSession.signIn("u1", "Ann");
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bg.png");
        ImageIO.write(new BufferedImage(9, 16, BufferedImage.TYPE_INT_RGB), "png", picture);
        // A custom 9 by 16 picture is saved before the screen opens, so it starts as the selected
        // first entry.
        ChatBgSetting custom = new ChatBgSetting(-1);
        custom.localBg = picture.getAbsolutePath();
        ChatBgManager.setChatBg("g3", (byte) 2, custom);
        List<ChatBgSetting> resets = new ArrayList<>();
        EndpointManager.getInstance().setMethod("reset_chat_bg", object -> resets.add((ChatBgSetting) object));
        ChatBgSettingsActivity settings = Robolectric.buildActivity(ChatBgSettingsActivity.class, screen("g3")).setup().get();
        RecyclerView grid = settings.findViewById(R.id.recyclerView);
        ChatBgSettingAdapter adapter = (ChatBgSettingAdapter) grid.getAdapter();
        // 8 entries are the custom picture at position 0 plus 7 built-ins.
        assertEquals(8, adapter.getData().size());
        assertTrue(adapter.getData().get(0).selected);

        // The custom picture occupies position 0, so grid position 2 is built-in index 1.
        confirm(settings, grid, 2);
        ChatBgSetting saved = ChatBgManager.getChatBgSetting("g3", (byte) 2);
        assertEquals(1, saved.index);
        // Choosing a built-in keeps localBg, so the custom picture stays on offer at position 0
        // but unselected.
        assertEquals(picture.getAbsolutePath(), saved.localBg);
        assertEquals(-1, adapter.getData().get(0).index);
        assertFalse(adapter.getData().get(0).selected);
        assertTrue(adapter.getData().get(2).selected);
        assertEquals(1, resets.size());

        // Back to the picture the screen was opened with: saved, and the chat is reset to it.
        confirm(settings, grid, 0);
        assertEquals(-1, ChatBgManager.getChatBgSetting("g3", (byte) 2).index);
        // Returning to the starting custom picture still counts as a change: it is saved and a
        // second reset is sent with index -1.
        assertEquals(2, resets.size());
        assertEquals(-1, resets.get(1).index);
    }

    /**
     * Waits for the row to be bound, taps it, builds the preview from the started Intent and
     * presses apply.
     */
    private static void confirm(ChatBgSettingsActivity settings, RecyclerView grid, int position) {
        TestSession.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent preview = shadowOf(settings).getNextStartedActivity();
        Robolectric.buildActivity(ChatBgPreviewActivity.class, preview).setup().get()
                .findViewById(R.id.llyChatBgSet).performClick();
    }

    /**
     * The settings screen reads its channel from the "channelID" extra, with type 2 as a byte to
     * match the ChatBgManager lookups.
     */
    private static Intent screen(String channelId) {
        return new Intent(RuntimeEnvironment.getApplication(), ChatBgSettingsActivity.class)
                .putExtra("channelID", channelId)
                .putExtra("channelType", (byte) 2);
    }
}
