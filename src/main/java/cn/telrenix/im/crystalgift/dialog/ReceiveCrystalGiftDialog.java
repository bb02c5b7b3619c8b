/*
 * Shows a full-screen dialog for a received crystal gift. On creation it fetches the gift detail
 * and enables the open button only when `my_gift_status` is 1. For any other status it shows the
 * status name and saves that status to `CrystalGiftStateStore` under the gift id and message id.
 * Tapping open spins the button, calls `openCrystalGiftWithDetail`, and on code 200 starts
 * `CrystalGiftDetailActivity`, informs `crystalGiftReceiveListener` and dismisses. Both network
 * callbacks first check `isShowing()`, so a closed dialog is never updated.
 */
package cn.telrenix.im.crystalgift.dialog;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.telrenix.im.crystalgift.DB.CrystalGiftStateStore;
import cn.telrenix.im.crystalgift.R;
import cn.telrenix.im.crystalgift.msgModel.CrystalGiftContent;
import cn.telrenix.im.crystalgift.service.CrystalGiftModel;
import cn.telrenix.im.crystalgift.service.CrystalGiftReceiptHandoff;
import cn.telrenix.im.crystalgift.view.CrystalGiftDetailActivity;

import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConfig;
import com.chat.base.glide.GlideUtils;
import com.chat.base.utils.WKToastUtils;
import com.xinbida.wukongim.entity.WKChannel;

public class ReceiveCrystalGiftDialog extends Dialog {

    public String quantityCrystalGift;
    public String messageId;
    public Context currentContext;
    private LinearLayout rootLayout;
    CrystalGiftContent wkCrystalGiftContent;
    WKChannel wkChannel;
    boolean isSend;

    /**
     * Only stores the arguments; views are looked up and the detail request is sent later, in
     * `onCreate`.
     */
    public ReceiveCrystalGiftDialog(@NonNull Context context, CrystalGiftContent wkCrystalGiftContent, boolean isSend, String messageId, WKChannel channel) {
        super(context);
        this.currentContext = context;
        this.wkCrystalGiftContent = wkCrystalGiftContent;
        this.wkChannel = channel;
        this.isSend = isSend;
        this.messageId = messageId;
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_receive_crystal_gift_dialog);

        TextView receiveTitleTV = findViewById(R.id.receive_title_t_v);
        TextView receiveDescribeTV = findViewById(R.id.receive_describe_t_v);
        ImageView openIMV = findViewById(R.id.open_crystal_gift_i_v);
        ImageView closeIMV = findViewById(R.id.close_crystal_gift_i_v);
        ImageView userImageIMV = findViewById(R.id.user_image_av_i_v);
        // The button stays disabled until the detail reply proves the gift can still be opened, so
        // a tap cannot race the status check.
        openIMV.setEnabled(false);
        CrystalGiftModel.getInstance().crystalGiftDetail(wkCrystalGiftContent.giftId, (code, msg, data) -> {
            // The reply may arrive after the user closed the dialog; returning here avoids
            // touching detached views. On a non-200 code the button simply stays disabled.
            if (!isShowing()) return;
            if (code == 200) {
                openIMV.setEnabled(data.my_gift_status == 1);
                String title = data.title;
                String describe = data.describe;
                receiveTitleTV.setText(title);
                // An openable gift (status 1) shows the sender's description; any other status
                // replaces it with the server's status name.
                receiveDescribeTV.setText(data.my_gift_status == 1 ? describe : data.my_gift_status_name);
                if (data.my_gift_status != 1) {
                    // Persisting a non-openable status lets other views show the final state
                    // without asking again; status 1 is not saved because it can still change.
                    CrystalGiftStateStore.getInstance().save(
                            wkCrystalGiftContent.giftId,
                            data.my_gift_status,
                            data.my_gift_status_name,
                            messageId
                    );
                }
                if (!TextUtils.isEmpty(data.uid)) {
                    String url = WKApiConfig.getAvatarUrl(data.uid);
                    // The query string asks for a 24×24 avatar; without a uid the default avatar
                    // is shown.
                    GlideUtils.getInstance().showImg(currentContext, url + "?width=24&height=24", userImageIMV, 5);
                } else {
                    GlideUtils.getInstance().showAvatarImg(currentContext, "", "", userImageIMV);
                }
            }
        });
        openIMV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first blocks a second open request while one is pending; it is
                // re-enabled in the reply for every code.
                openIMV.setEnabled(false);
                // Keyframes 360→180→0 on `rotationY` make one full flip per 1000 ms, repeated
                // until `cancel()` is called.
                ObjectAnimator rotation = ObjectAnimator.ofFloat(openIMV, "rotationY", 360f, 180f, 0f);
                rotation.setDuration(1000);
                rotation.setRepeatCount(ObjectAnimator.INFINITE);
                rotation.start();
                if (!isShowing()) {
                    rotation.cancel();
                    return;
                }
                // The animation is cancelled at the top of the callback, before the `isShowing()`
                // check, so it stops even when the dialog is already gone.
                CrystalGiftModel.getInstance().openCrystalGiftWithDetail(wkCrystalGiftContent.giftId, (code, msg, data) -> {
                    rotation.cancel();
                    if (!isShowing()) return;
                    openIMV.setEnabled(true);
                    if (code == 200) {
                        Intent intent = new Intent(currentContext, CrystalGiftDetailActivity.class);
                        intent.putExtra("giftId", wkCrystalGiftContent.giftId);
                        intent.putExtra("messageID", messageId);
                        // The encoded receipt and its extras are attached only when encoding
                        // returns non-null; otherwise the activity receives just the gift and
                        // message ids.
                        String receiptJson = CrystalGiftReceiptHandoff.encode(data, wkCrystalGiftContent.giftId);
                        if (receiptJson != null) {
                            intent.putExtra("crystal_claim_receipt", receiptJson);
                            intent.putExtra(
                                    "crystal_claim_session",
                                    CrystalGiftReceiptHandoff.session(
                                            WKConfig.getInstance().getUid(),
                                            WKConfig.getInstance().getToken()
                                    )
                            );
                            // `elapsedRealtime()` counts from boot and ignores wall-clock changes,
                            // so the receiving side can measure the receipt's age reliably.
                            intent.putExtra(
                                    "crystal_claim_at",
                                    SystemClock.elapsedRealtime()
                            );
                        }
                        // Order on success: open the detail screen, report code 200 to the
                        // listener, then dismiss.
                        currentContext.startActivity(intent);
                        if (crystalGiftReceiveListener != null) {
                            crystalGiftReceiveListener.onResult(code);
                        }
                        dismiss();
                    } else if (code == 4601) {
                        // server requires real-name verification before opening
                        showRealNameRequiredDialog();
                    } else {
                        // Any other failure code just shows the server message; the dialog stays
                        // open for a retry.
                        WKToastUtils.getInstance().showToast(msg);
                    }
                });
            }
        });

        closeIMV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Fills the screen with no status bar and a transparent background so the layout draws its
        // own card.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Offers a cancel button that only closes the prompt, and a button that opens the real-name
     * screen by class name inside this package and then dismisses the gift dialog.
     */
    private void showRealNameRequiredDialog() {
        new AlertDialog.Builder(currentContext)
                .setMessage(R.string.crystal_gift_real_name_required)
                .setNegativeButton(R.string.crystal_gift_real_name_cancel, null)
                .setPositiveButton(R.string.crystal_gift_go_to_real_name, (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setClassName(currentContext.getPackageName(), "com.chat.uikit.user.security.RealNameVerificationActivity");
                    currentContext.startActivity(intent);
                    dismiss();
                })
                .show();
    }

    /**
     * Optional; when null, a successful open just starts the activity and dismisses.
     */
    public CrystalGiftReceiveListener crystalGiftReceiveListener;

    public interface CrystalGiftReceiveListener {
        void onResult(int resultCode);
    }

    int keyboardHeight;

}
