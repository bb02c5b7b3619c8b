/*
 * Collects a quantity and remark for a single-recipient crystal gift to `selectChannel`. It then
 * asks for a payment password through `ConfirmCrystalGiftDialog` and sends the request through
 * `CrystalGiftModel`. `sendInFlight` is shared by the send button, the confirm callback and the
 * response callback, so only one request is outstanding at a time. While a request is pending, the
 * button shows a busy label. On creation it asks the model to recover pending sends, and on code 1
 * it fires the `crystal_gift_sent` endpoint and closes.
 */
package cn.telrenix.im.crystalgift.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.telrenix.im.crystalgift.R;
import cn.telrenix.im.crystalgift.entity.BrickQuantity;
import cn.telrenix.im.crystalgift.service.CrystalGiftModel;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.utils.StringUtils;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKToastUtils;
import com.xinbida.wukongim.entity.WKChannel;

import java.util.Objects;
import java.util.UUID;

public class SendCrystalGiftDialog extends Dialog {

    public String TAG = "SendCrystalGiftDialog";
    public WKChannel selectChannel;
    public Context dialogContext;
    /**
     * Set when the request is posted and cleared in the response callback; both click handlers
     * return early while it is true.
     */
    private boolean sendInFlight;

    public SendCrystalGiftDialog(@NonNull Context context, WKChannel channel) {
        super(context);
        this.dialogContext = context;
        this.selectChannel = channel;
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_send_crystal_gift_view_dialog);
        // Runs each time the dialog is created, before any new send can start.
        CrystalGiftModel.getInstance().recoverPendingAutomatically();
        EditText quantityET = findViewById(R.id.quantity_et);
        EditText remarkET = findViewById(R.id.remark_et);
        TextView quantityTV = findViewById(R.id.quantity_t_v);
        TextView sendButton = findViewById(R.id.send_button);
        ImageView closeIV = findViewById(R.id.close_i_v);
        quantityET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the raw input into the preview label on every edit, including when it is
                // empty or invalid.
                quantityTV.setText(s.toString());
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendInFlight) {
                    return;
                }
                // An empty field gets a dialog, while a non-empty invalid value gets a toast
                // below.
                if (Objects.requireNonNull(quantityET.getText()).toString().isEmpty()) {

                    WKDialogUtils.getInstance().showSingleBtnDialog(dialogContext, "", dialogContext.getString(R.string.crystal_gift_quantity_empty), "", null);
                    return;
                }
                // `positiveDecimal` returns the quantity string to send, or null when rejected;
                // only a non-null value reaches the confirm dialog or the request.
                String quantity = BrickQuantity.positiveDecimal(quantityET.getText().toString());
                if (quantity == null) {
                    WKToastUtils.getInstance().showToast("晶石数量必须是正整数且不能超过上限");
                    return;
                }

                ConfirmCrystalGiftDialog alertDialog = new ConfirmCrystalGiftDialog(dialogContext, quantity);
                // One UUID is created per send-button tap and reused by both `request_id` and
                // `business_no`. A repeated confirm from the same confirm dialog therefore carries
                // the same identifiers.
                String requestId = UUID.randomUUID().toString();

                alertDialog.confirmListener = password -> {
                    // Guards a second confirm from the same confirm dialog while the first request
                    // is pending.
                    if (sendInFlight) return;
                    sendInFlight = true;
                    sendButton.setEnabled(false);
                    sendButton.setText("发送中…");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("request_id", requestId);
                    jsonObject.put("business_no", "android-brick-" + requestId);
                    jsonObject.put("channel_id", selectChannel.channelID);
                    jsonObject.put("channel_type", selectChannel.channelType);
                    // A blank remark is replaced by the localized remark string.
                    jsonObject.put("remark", StringUtils.isEmpty(remarkET.getText().toString()) ? dialogContext.getString(R.string.crystal_gift_input_remark) : remarkET.getText().toString());
                    jsonObject.put("envelope_type", 1);
                    jsonObject.put("total_quantity", quantity);
                    // A count of 1 with `recipient_uid` set to the channel id sends the whole
                    // quantity to that one channel member.
                    jsonObject.put("count", 1);
                    jsonObject.put("pay_password", password);
                    jsonObject.put("recipient_uid", selectChannel.channelID);
                    CrystalGiftModel.getInstance().sendCrystalGift(jsonObject, (code, msg, data) -> {
                        // State is reset before the result is examined, so every outcome,
                        // including errors, re-enables the button.
                        sendInFlight = false;
                        sendButton.setEnabled(true);
                        sendButton.setText(R.string.crystal_gift_send_button);
                        // For code 3 the balance prompt may take over; if it was shown, the
                        // generic toast is skipped.
                        if (code == 3 && CrystalGiftBalancePrompt.showIfNeeded(dialogContext, msg)) {
                            return;
                        }
                        WKToastUtils.getInstance().showToast(msg);
                        // Only code 1 counts as success; other codes leave the dialog open after
                        // the toast so the user can retry.
                        if (code == 1) {
                            EndpointManager.getInstance().invoke("crystal_gift_sent", selectChannel);
                            dismiss();
                        }
                    });

                };

                // Nothing is sent until the confirm dialog passes a password to `confirmListener`.
                alertDialog.show();
            }
        });

        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View layout = findViewById(R.id.crystal_gift_layout);
        // Returning false leaves touch handling to the child views.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false; // 让子控件处理事件
            }

        });
        // Fills the screen with no status bar and a transparent background so only the dialog's
        // own layout is visible.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

}
