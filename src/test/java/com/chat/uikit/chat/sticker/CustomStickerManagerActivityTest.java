/*
 * Drives the custom sticker manager under Robolectric. After the custom list has loaded, a
 * signed-in user uploads two generated pictures through a registered photo picker, then uses
 * manage mode to move the older upload to the top and to delete it. Each step is checked against
 * two things: the ApiStandIn's list for the user, which puts the newest sticker first, and the
 * grid's CustomStickerAdapter, whose position 0 is the add tile. The static helpers share no
 * state. row and upload poll with TestSession.waitFor because layout and the picker launch do not
 * happen at once.
 */
package com.chat.uikit.chat.sticker;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.base.endpoint.EndpointManager;
import com.chat.uikit.R;
import com.chat.uikit.chat.sticker.adapter.CustomStickerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class CustomStickerManagerActivityTest {

    @Test
    public void picturesAreUploadedAsCustomStickersThenMovedToTheTopAndDeleted() throws Exception {
        ApiStandIn api = TestSession.signIn("c1", "Ann");
        Application app = RuntimeEnvironment.getApplication();
        // Granting both media permissions up front lets the add tile go straight to the picker
        // instead of stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        // Registers an activity with a default-category ACTION_PICK_IMAGES filter, so a picker
        // intent resolves to a handler in the shadow package manager.
        ComponentName picker = new ComponentName("com.android.photopicker", "PhotoPickerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter pickImages = new IntentFilter(MediaStore.ACTION_PICK_IMAGES);
        pickImages.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, pickImages);
        // The keyboard's custom page loads the list before it opens the manager.
        EndpointManager.getInstance().invoke("sticker_custom_load", null);
        // Waits until StickerManager holds the loaded custom list with exactly one entry before
        // the manager screen is built.
        TestSession.waitFor(() -> StickerManager.getInstance().getCustomRef() != null
                && StickerManager.getInstance().getCustomRef().size() == 1);

        CustomStickerManagerActivity manager = Robolectric.buildActivity(CustomStickerManagerActivity.class).setup().get();
        RecyclerView grid = manager.findViewById(R.id.rcyStickerCustom);
        upload(manager, grid, picture(app, "first.png", 120, 80));
        // With the add tile at position 0 and one upload, the adapter holds 2 entries; the second
        // upload makes it 3.
        TestSession.waitFor(() -> adapter(grid).getData().size() == 2);
        String first = api.customStickersOf("c1").get(0);
        assertTrue(first.startsWith("sticker/custom/"));
        upload(manager, grid, picture(app, "second.png", 60, 60));
        TestSession.waitFor(() -> adapter(grid).getData().size() == 3);
        String second = api.customStickersOf("c1").get(0);
        // The newest upload sits at position 1, right after the add tile, which pushes the first
        // upload down to position 2.
        assertEquals(second, adapter(grid).getData().get(1).path);
        assertEquals(120, adapter(grid).getData().get(2).width);
        // The first file was written as a 120-pixel-wide PNG, yet its entry reports width 120 with
        // format image/jpeg: the width survives the upload while the stored format is JPEG.
        assertEquals("image/jpeg", adapter(grid).getData().get(2).format);

        // Manage: its buttons show only now; select the older sticker and move it to the top.
        View buttons = manager.findViewById(R.id.rlyManager);
        assertEquals(View.GONE, buttons.getVisibility());
        assertEquals("移到最前", ((TextView) manager.findViewById(R.id.tvAddTop)).getText().toString());
        assertEquals("删除", ((TextView) manager.findViewById(R.id.tvDelete)).getText().toString());
        View manage = manager.findViewById(com.chat.base.R.id.titleRightTv);
        manage.performClick();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // Position 2 still holds the first upload, so this selects it.
        row(grid, 2).performClick();
        manager.findViewById(R.id.tvAddTop).performClick();
        // After the move, the first upload heads the server list again and returns to grid
        // position 1, just behind the add tile.
        TestSession.waitFor(() -> api.customStickersOf("c1").get(0).equals(first)
                && first.equals(adapter(grid).getData().get(1).path));

        // Still managing: delete it.
        row(grid, 1).performClick();
        // Deletes the sticker selected at position 1, which is the first upload after the move.
        manager.findViewById(R.id.tvDelete).performClick();
        // The server keeps only the second upload, and the grid keeps the add tile plus that one
        // sticker.
        TestSession.waitFor(() -> api.customStickersOf("c1").equals(List.of(second))
                && adapter(grid).getData().size() == 2);
        // A second tap on the same title text leaves manage mode and hides the buttons again.
        manage.performClick();
        assertEquals(View.GONE, buttons.getVisibility());
    }

    /** Taps the add tile and picks the picture in the system picker. */
    private static void upload(CustomStickerManagerActivity manager, RecyclerView grid, File picture) {
        ShadowActivity shadow = shadowOf(manager);
        row(grid, 0).performClick();
        // The add tile starts the picker with startActivityForResult, so the test waits until such
        // a start has been recorded.
        TestSession.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // Consumes the recorded intent and answers it with RESULT_OK and the file Uri as data, the
        // way a picker returns a chosen image.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The cell at position once the grid has laid it out. */
    private static View row(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null until the cell has been laid out, so the
        // lookup is polled first.
        TestSession.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static File picture(Application app, String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // ImageIO writes a PNG of the given size whose pixels are all zero, which is black in
        // TYPE_INT_RGB. The file goes into the app's cache directory.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static CustomStickerAdapter adapter(RecyclerView grid) {
        // The cast assumes the grid's adapter is a CustomStickerAdapter; any other adapter throws
        // ClassCastException here.
        return (CustomStickerAdapter) grid.getAdapter();
    }
}
