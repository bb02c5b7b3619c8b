/*
 * Shows the signed-in user's invite code, a QR code for the invite link and a poster whose
 * background can be one of three built-in images or a picked photo. The user can copy the code or
 * link, share it, save the poster or turn the code on or off. initData calls initVercode, which
 * fetches a VercodeEntity through UserModel, stores it in vercodeEntity and calls renderInviteData
 * to refresh text, the QR image and button states. Save and share need a usable, enabled code and
 * no custom background still decoding; updateSaveActionState combines vercodeEntity and
 * backgroundLoading to decide this.
 */
package com.chat.uikit.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.utils.ImageUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActVercodeLayoutBinding;
import com.chat.uikit.enity.VercodeEntity;
import com.chat.uikit.user.service.UserModel;

import java.io.IOException;
import java.io.InputStream;

public class VercodeActivity extends WKBaseActivity<ActVercodeLayoutBinding> {
    /**
     * Upper limit for a picked background: 10 * 1024 * 1024 = 10,485,760 bytes, checked against
     * getContentLength.
     */
    private static final long MAX_CUSTOM_BACKGROUND_BYTES = 10 * 1024 * 1024L;
    public VercodeEntity vercodeEntity;
    /**
     * Built-in poster images, indexed 0 to 2 in the same order as posterBackgroundNames, the theme
     * click handlers and the first three buttons in updateThemeSelection.
     */
    private final int[] posterBackgrounds = new int[]{
            R.drawable.invite_poster_community, R.drawable.invite_poster_dawn, R.drawable.invite_poster_lake
    };
    private final int[] posterBackgroundNames = new int[]{
            R.string.invite_background_community, R.string.invite_background_dawn, R.string.invite_background_lake
    };
    /**
     * Index into posterBackgrounds, or posterBackgrounds.length (3) while a picked photo is shown,
     * which highlights the fourth, custom theme button.
     */
    private int selectedBackgroundIndex;
    private ActivityResultLauncher<String> backgroundPicker;
    /**
     * Blocks repeat taps on the toggle button while an inviteAction request is pending.
     */
    private boolean inviteActionLoading;
    /**
     * True while a picked background is being decoded; updateSaveActionState keeps save and share
     * off meanwhile.
     */
    private boolean backgroundLoading;
    private float posterTouchStartX;

    @Override
    protected ActVercodeLayoutBinding getViewBinding() {
        return ActVercodeLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        wkVBinding.topLayout.titleCenterTv.setText(R.string.invite_friends);
    }

    @Override
    protected void initPresenter() {
        wkVBinding.avatarView.setSize(32f);
    }

    @Override
    protected void initListener() {
        wkVBinding.jzTV.setOnClickListener(v -> {
            // Both the flag and the disabled button are reset in the callback whatever the result,
            // so a failed request does not lock the button.
            if (inviteActionLoading) return;
            inviteActionLoading = true;
            wkVBinding.jzTV.setEnabled(false);
            UserModel.getInstance().inviteAction((code, msg) -> {
                inviteActionLoading = false;
                wkVBinding.jzTV.setEnabled(true);
                if (code == 200) {
                    // Reloads the invite data so the masked code, QR code and button label match
                    // the new status.
                    initVercode();
                } else {
                    WKToastUtils.getInstance().showToast(msg);
                }
            });
        });
        wkVBinding.copyTV.setOnClickListener(v -> copyInviteCode());
        wkVBinding.copyLinkBtn.setOnClickListener(v -> copyInviteLink());
        wkVBinding.savePosterBtn.setOnClickListener(v -> savePoster());
        wkVBinding.shareInviteBtn.setOnClickListener(v -> shareInvite());
        wkVBinding.themeCommunityTv.setOnClickListener(v -> selectBuiltInBackground(0));
        wkVBinding.themeDawnTv.setOnClickListener(v -> selectBuiltInBackground(1));
        wkVBinding.themeLakeTv.setOnClickListener(v -> selectBuiltInBackground(2));
        wkVBinding.themeCustomTv.setOnClickListener(v -> backgroundPicker.launch("image/*"));
        wkVBinding.posterView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                posterTouchStartX = event.getX();
                // The DOWN event is consumed so this listener also gets the matching UP event.
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Horizontal swipe cycles through the built-in backgrounds
                float deltaX = event.getX() - posterTouchStartX;
                // A swipe counts only past 80 view pixels. A left swipe (negative delta) moves
                // forward and a right swipe moves back, wrapping: from 2 left gives (2+1)%3 = 0,
                // from 0 right gives (0+3-1)%3 = 2. Adding the length first keeps the result
                // non-negative. From the custom index 3, left gives 1 and right gives 2.
                if (Math.abs(deltaX) > 80f) {
                    int nextIndex = deltaX < 0
                            ? (selectedBackgroundIndex + 1) % posterBackgrounds.length
                            : (selectedBackgroundIndex + posterBackgrounds.length - 1) % posterBackgrounds.length;
                    selectBuiltInBackground(nextIndex);
                }
                // A click is still reported on every UP, swipe or not.
                v.performClick();
            }
            return true;
        });
    }

    @Override
    protected void initView() {
        backgroundPicker = registerForActivityResult(
                new ActivityResultContracts.GetContent(), this::handleCustomBackground
        );
        // Copy link, save and share stay off until renderInviteData has a usable code.
        wkVBinding.copyLinkBtn.setEnabled(false);
        wkVBinding.savePosterBtn.setEnabled(false);
        wkVBinding.shareInviteBtn.setEnabled(false);
        selectBuiltInBackground(0);
        // Posted so the scroll view and content have been laid out and report real sizes.
        wkVBinding.inviteScrollView.post(this::applyResponsivePosterSize);
    }

    /**
     * Sizes the poster at 3:4 within the visible height. Example at density 2 with scroll height
     * 1400 and content width 680: chrome 552, max height max(480, 848) = 848, width from height
     * 636, width min(680, 600, 636) = 600, poster 600x800, QR min(240, 258) = 240.
     */
    private void applyResponsivePosterSize() {
        float density = getResources().getDisplayMetrics().density;
        int scrollHeight = wkVBinding.inviteScrollView.getHeight();
        int contentWidth = wkVBinding.inviteContent.getWidth() - wkVBinding.inviteContent.getPaddingLeft()
                - wkVBinding.inviteContent.getPaddingRight();
        int cardChromeHeight = Math.round(276f * density);
        // The poster is allowed at least 240dp of height even on short screens, so the page may
        // need to scroll.
        int maxPosterHeight = Math.max(Math.round(240f * density), scrollHeight - cardChromeHeight);
        int widthFromHeight = Math.round(maxPosterHeight * 0.75f);
        int posterWidth = Math.min(Math.min(contentWidth, Math.round(300f * density)), widthFromHeight);
        int minPosterWidth = Math.round(190f * density);
        // The 190dp floor is applied last, so it wins even when the content width is narrower.
        posterWidth = Math.max(minPosterWidth, posterWidth);
        ViewGroup.LayoutParams posterParams = wkVBinding.posterView.getLayoutParams();
        posterParams.width = posterWidth;
        posterParams.height = Math.round(posterWidth * 4f / 3f);
        wkVBinding.posterView.setLayoutParams(posterParams);

        // The QR code is capped at 120dp or 43% of the poster width, whichever is smaller.
        int qrSize = Math.min(Math.round(120f * density), Math.round(posterParams.width * 0.43f));
        ViewGroup.LayoutParams qrParams = wkVBinding.qrIv.getLayoutParams();
        qrParams.width = qrSize;
        qrParams.height = qrSize;
        wkVBinding.qrIv.setLayoutParams(qrParams);
    }

    @Override
    protected void initData() {
        super.initData();
        wkVBinding.nameTv.setText(WKConfig.getInstance().getUserInfo().name);
        wkVBinding.avatarView.showAvatar(WKConfig.getInstance().getUid(), (byte) 1);
        initVercode();
    }

    public void initVercode() {
        UserModel.getInstance().invite((code, msg, vercodeEntity) -> {
            // On failure the old vercodeEntity is kept and the views are not redrawn.
            if (code != 200) {
                WKToastUtils.getInstance().showToast(msg);
                return;
            }
            this.vercodeEntity = vercodeEntity;
            renderInviteData();
        });
    }

    private void renderInviteData() {
        if (vercodeEntity == null) return;

        // Effective status 2 means the invite code is disabled
        boolean disabled = vercodeEntity.getEffectiveStatus() == 2;
        // A disabled code is masked on screen and on the poster, and the QR code is hidden below.
        String showCode = disabled ? "******" : vercodeEntity.invite_code;
        wkVBinding.vercodeTv.setText(getString(R.string.invite_code_format, showCode));
        wkVBinding.posterCodeTv.setText(getString(R.string.invite_code_format, showCode));
        // The button offers the opposite of the current state: allow when disabled, forbid when
        // active.
        wkVBinding.jzTV.setText(disabled ? R.string.allow : R.string.forbid);
        wkVBinding.jzTV.setTextColor(ContextCompat.getColor(this, disabled ? R.color.colorAccent : R.color.reminderColor));
        wkVBinding.qrIv.setVisibility(disabled ? View.INVISIBLE : View.VISIBLE);

        boolean canCopy = !disabled && !TextUtils.isEmpty(vercodeEntity.invite_code);
        wkVBinding.copyLinkBtn.setEnabled(canCopy);
        wkVBinding.copyLinkBtn.setAlpha(1f);
        wkVBinding.shareInviteBtn.setEnabled(canCopy);
        wkVBinding.shareInviteBtn.setAlpha(1f);
        // This evaluates shareInviteBtn again with backgroundLoading added, so its result replaces
        // the value set just above.
        updateSaveActionState();
        if (!disabled && !TextUtils.isEmpty(vercodeEntity.invite_code)) {
            // The QR bitmap comes from the "create_qrcode" endpoint using the same URL that copy
            // and share use.
            Bitmap qrcodeBitmap = (Bitmap) EndpointManager.getInstance().invoke("create_qrcode", getInviteURL());
            wkVBinding.qrIv.setImageBitmap(qrcodeBitmap);
        }
    }

    private void copyInviteCode() {
        // canShareInvite shows its own toast when it refuses, so callers simply return.
        if (!canShareInvite()) return;
        copyText(vercodeEntity.invite_code);
        WKToastUtils.getInstance().showToast(getString(com.chat.base.R.string.toast_invite_code_copied));
    }

    private void copyInviteLink() {
        if (!canShareInvite()) return;
        copyText(getInviteURL());
        WKToastUtils.getInstance().showToast(getString(R.string.invite_link_copied));
    }

    private void shareInvite() {
        if (!canShareInvite()) return;
        // The share text is formatted with the code and then the invite URL.
        String shareText = getString(R.string.invite_share_text, vercodeEntity.invite_code, getInviteURL());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_friends));
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, getString(R.string.invite_share_now)));
    }

    private void savePoster() {
        if (!canShareInvite()) return;

        // Captures the poster view as drawn, including its background, code text and QR image.
        Bitmap posterBitmap = ImageUtils.getInstance().loadBitmapFromView(wkVBinding.posterView);
        if (posterBitmap == null) {
            WKToastUtils.getInstance().showToast(getString(R.string.invite_save_failed));
            return;
        }
        // An empty saved path from the callback is treated as a failed save.
        ImageUtils.getInstance().saveBitmap(this, posterBitmap, true, savedPath -> {
            if (TextUtils.isEmpty(savedPath)) {
                WKToastUtils.getInstance().showToast(getString(R.string.invite_save_failed));
                return;
            }
            WKToastUtils.getInstance().showToast(getString(R.string.saved_album));
        });
    }

    /**
     * Applies the same code checks as updateSaveActionState, without the loading check, and
     * explains a refusal with a toast.
     */
    private boolean canShareInvite() {
        if (vercodeEntity == null || TextUtils.isEmpty(vercodeEntity.invite_code)) {
            WKToastUtils.getInstance().showToast(getString(R.string.invite_data_unavailable));
            return false;
        }
        if (vercodeEntity.getEffectiveStatus() == 2) {
            WKToastUtils.getInstance().showToast(getString(com.chat.base.R.string.toast_invite_code_disabled));
            return false;
        }
        return true;
    }

    private void copyText(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // The clip is labelled "invite"; the text is what gets pasted.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("invite", text));
        }
    }

    /**
     * Uses the server-given link when present; otherwise builds one from baseWebUrl with the code
     * URL-encoded, so a code "AB 12" becomes "AB%2012".
     */
    private String getInviteURL() {
        if (vercodeEntity != null && !TextUtils.isEmpty(vercodeEntity.invite_url)) {
            return vercodeEntity.invite_url;
        }
        String inviteCode = vercodeEntity == null ? "" : Uri.encode(vercodeEntity.invite_code);
        return WKApiConfig.baseWebUrl + "invite_friend.html?invite_code=" + inviteCode;
    }

    /**
     * There is no bounds check, so index must be 0 to 2; callers only pass those values or results
     * modulo the array length.
     */
    private void selectBuiltInBackground(int index) {
        selectedBackgroundIndex = index;
        wkVBinding.posterBackgroundIv.setImageResource(posterBackgrounds[index]);
        wkVBinding.backgroundNameTv.setText(posterBackgroundNames[index]);
        updateThemeSelection(index);
    }

    /**
     * With selectedIndex 3 only the custom button is highlighted.
     */
    private void updateThemeSelection(int selectedIndex) {
        TextView[] buttons = new TextView[]{
                wkVBinding.themeCommunityTv, wkVBinding.themeDawnTv, wkVBinding.themeLakeTv, wkVBinding.themeCustomTv
        };
        for (int i = 0; i < buttons.length; i++) {
            boolean selected = i == selectedIndex;
            buttons[i].setBackgroundResource(selected ? R.drawable.invite_theme_selected : R.drawable.invite_theme_normal);
            buttons[i].setTextColor(ContextCompat.getColor(this, selected ? R.color.colorAccent : R.color.black));
        }
    }

    private void handleCustomBackground(Uri uri) {
        // The picker returns null when the user cancels.
        if (uri == null) return;
        String type = getContentResolver().getType(uri);
        // Only JPEG, PNG and WebP types reported by the content resolver are accepted; an unknown
        // type is rejected.
        if (type == null || (!type.equals("image/jpeg") && !type.equals("image/png") && !type.equals("image/webp"))) {
            WKToastUtils.getInstance().showToast(getString(R.string.invite_background_format_error));
            return;
        }
        long contentLength = getContentLength(uri);
        // getContentLength reports unreadable sources as over the limit, so they are rejected here
        // too.
        if (contentLength > MAX_CUSTOM_BACKGROUND_BYTES) {
            WKToastUtils.getInstance().showToast(getString(R.string.invite_background_size_error));
            return;
        }
        // The custom selection and loading label are shown before decoding so save and share stay
        // off until a result exists.
        selectedBackgroundIndex = posterBackgrounds.length;
        wkVBinding.backgroundNameTv.setText(R.string.invite_background_album);
        updateThemeSelection(selectedBackgroundIndex);
        setBackgroundLoading(true);
        // The decode is posted to run in a later UI-thread message, which gives the loading label
        // a chance to appear first.
        wkVBinding.posterBackgroundIv.post(() -> {
            try {
                Bitmap bitmap = decodeSampledBackground(uri, 2048);
                if (bitmap == null) {
                    // If the decode fails, the poster falls back to the first built-in background.
                    selectBuiltInBackground(0);
                    WKToastUtils.getInstance().showToast(getString(R.string.invite_background_load_failed));
                } else wkVBinding.posterBackgroundIv.setImageBitmap(bitmap);
            } catch (RuntimeException e) {
                selectBuiltInBackground(0);
                WKToastUtils.getInstance().showToast(getString(R.string.invite_background_load_failed));
            } finally {
                // Always clears the loading state, which re-enables save and share when the code
                // allows.
                setBackgroundLoading(false);
            }
        });
    }

    /**
     * Reads the image bounds first, then decodes with a power-of-two sample size so neither side
     * exceeds maxSide.
     */
    private Bitmap decodeSampledBackground(Uri uri, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            if (inputStream == null) return null;
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            return null;
        }
        // Zero or negative bounds mean the stream was not a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sampleSize = 1;
        // Example with 5000x3000 and maxSide 2048: 5000/2 = 2500 is still too big, 5000/4 = 1250
        // fits, so the sample size is 4.
        while (options.outWidth / sampleSize > maxSide || options.outHeight / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        // New options clear inJustDecodeBounds, and the stream is reopened because the first pass
        // consumed it.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            return inputStream == null ? null : BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException | OutOfMemoryError e) {
            return null;
        }
    }

    private void setBackgroundLoading(boolean loading) {
        backgroundLoading = loading;
        wkVBinding.backgroundLoadingTv.setVisibility(loading ? View.VISIBLE : View.GONE);
        updateSaveActionState();
    }

    private void updateSaveActionState() {
        // Unlike canCopy in renderInviteData, this also requires that no background is loading.
        boolean shareable = !backgroundLoading && vercodeEntity != null
                && vercodeEntity.getEffectiveStatus() != 2
                && !TextUtils.isEmpty(vercodeEntity.invite_code);
        wkVBinding.savePosterBtn.setEnabled(shareable);
        wkVBinding.savePosterBtn.setAlpha(1f);
        wkVBinding.shareInviteBtn.setEnabled(shareable);
        wkVBinding.shareInviteBtn.setAlpha(1f);
    }

    // Uses the descriptor size when known, otherwise counts bytes until the limit is exceeded
    private long getContentLength(Uri uri) {
        try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r")) {
            // getStatSize gives -1 when the size is unknown, and then the stream is counted
            // instead.
            long size = parcelFileDescriptor == null ? -1L : parcelFileDescriptor.getStatSize();
            if (size >= 0) return size;
        } catch (IOException ignored) {
        }
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            // A source that cannot be opened is reported as one byte over the limit so it gets
            // rejected.
            if (inputStream == null) return MAX_CUSTOM_BACKGROUND_BYTES + 1;
            long size = 0;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                size += read;
                // Counting stops as soon as the limit is passed, so a huge file is not read to the
                // end.
                if (size > MAX_CUSTOM_BACKGROUND_BYTES) return size;
            }
            return size;
        } catch (IOException e) {
            return MAX_CUSTOM_BACKGROUND_BYTES + 1;
        }
    }
}
