/*
 * Crops an image and hands the result back to the screen that started it. initData decodes the
 * file at the path extra and optionally fixes the crop box to the ratio from the extras. The title
 * bar's right button, labelled with the sure string, writes the crop into a crop folder under the
 * app's files directory. It then finishes with RESULT_OK and the new file's path, and any failure
 * along the way keeps the screen open without a result.
 */
package com.chat.base.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.chat.base.R;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.databinding.ActCutImgLayoutBinding;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the image at the "path" extra to the aspectRatioX:aspectRatioY extras; the title bar's
 * button saves the crop as a JPEG in the app's files and returns its path in the "path" extra.
 */
public class WKCropImageActivity extends WKBaseActivity<ActCutImgLayoutBinding> {

    @Override
    protected ActCutImgLayoutBinding getViewBinding() {
        return ActCutImgLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected String getRightTvText(TextView rightTv) {
        return getString(R.string.sure);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // decodeFile returns null for a missing path or an undecodable file, and the screen then
        // closes with no result set.
        Bitmap bitmap = BitmapFactory.decodeFile(intent.getStringExtra("path"));
        if (bitmap == null) {
            finish();
            return;
        }
        wkVBinding.cropImageView.setImageBitmap(bitmap);
        int x = intent.getIntExtra("aspectRatioX", 0);
        int y = intent.getIntExtra("aspectRatioY", 0);
        // The ratio is fixed only when both extras are above 0, for example 1 and 1 for a square
        // box; a missing extra defaults to 0 and leaves the crop free.
        if (x > 0 && y > 0) {
            wkVBinding.cropImageView.setAspectRatio(x, y);
            wkVBinding.cropImageView.setFixedAspectRatio(true);
        }
    }

    @Override
    protected void rightLayoutClick() {
        Bitmap cropped = wkVBinding.cropImageView.getCroppedImage();
        // Nothing is cropped yet, so the screen stays open.
        if (cropped == null) return;
        File dir = new File(getFilesDir(), "crop");
        // The file name uses the current time in milliseconds, so each crop gets a new file.
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            // If the folder cannot be created, the method returns silently and no result is set.
            if (!dir.exists() && !dir.mkdirs()) return;
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 90 of 100; try-with-resources closes the stream even when compress
                // throws.
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            // On any write error the screen stays open, since the file may be incomplete.
            e.printStackTrace();
            return;
        }
        Intent data = new Intent();
        data.putExtra("path", file.getAbsolutePath());
        // The caller reads the cropped file's absolute path from the path extra.
        setResult(RESULT_OK, data);
        finish();
    }
}
