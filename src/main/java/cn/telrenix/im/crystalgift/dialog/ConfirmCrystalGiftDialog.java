/*
 * Asks for a six-digit payment or chat password before a crystal gift is sent, and shows the total
 * quantity in the message. The positive button is first registered with an empty handler so that
 * AlertDialog creates it. onCreate then replaces its click listener, which bypasses AlertDialog's
 * automatic dismiss, so invalid input leaves the dialog open. A valid password sets submitting,
 * disables the button, dismisses the dialog and hands the digits to confirmListener; finishRequest
 * undoes the first two steps.
 */
package cn.telrenix.im.crystalgift.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ConfirmCrystalGiftDialog extends AlertDialog {

    public interface CrystalGiftConfirmListener {
        void onConfirm(String payPassword);
    }

    /**
     * Set by the caller before the user confirms; if it is null, a valid password still closes the
     * dialog but nothing receives it.
     */
    public CrystalGiftConfirmListener confirmListener;

    private final EditText passwordInput;
    private boolean submitting;

    public ConfirmCrystalGiftDialog(Context context, String totalQuantity) {
        super(context);

        passwordInput = new EditText(context);
        passwordInput.setHint("6位支付密码/聊天密码");
        passwordInput.setSingleLine(true);
        // The numeric password type masks the digits, but it does not limit their count; the
        // six-digit rule is checked in onCreate.
        passwordInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        LinearLayout container = new LinearLayout(context);
        container.setPadding(48, 8, 48, 0);
        container.addView(passwordInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setView(container);
        setTitle("确认赠送晶石");
        setMessage("赠送 " + totalQuantity + " 晶石。未领取的晶石24小时后退回。\n"
                + "已设置支付密码时请输入支付密码；未设置时请输入6位聊天密码。");

        setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (d, w) -> dismiss());
        setButton(AlertDialog.BUTTON_POSITIVE, "确认赠送", (d, w) -> {});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getButton only returns the button once super.onCreate has built the dialog's views, so
        // this lookup must come after that call.
        Button confirmBtn = getButton(AlertDialog.BUTTON_POSITIVE);
        confirmBtn.setOnClickListener(v -> {
            // Once a valid password has been passed on, repeated taps are ignored; finishRequest
            // re-enables the button and clears this flag.
            if (submitting) {
                return;
            }
            String payPassword = passwordInput.getText().toString();
            // matches needs the whole text to be six digits: "123456" passes, while "12345" or
            // "1234567" shows the toast and keeps the dialog open for another try.
            if (!payPassword.matches("\\d{6}")) {
                Toast.makeText(getContext(), "请输入6位支付密码或聊天密码", Toast.LENGTH_SHORT).show();
                return;
            }
            submitting = true;
            confirmBtn.setEnabled(false);
            dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm(payPassword);
            }
        });
    }

    /**
     * Clears the guard and re-enables confirm; getButton needs the dialog to have been created, so
     * this is called only after show().
     */
    public void finishRequest() {
        submitting = false;
        Button confirmBtn = getButton(AlertDialog.BUTTON_POSITIVE);
        confirmBtn.setEnabled(true);
    }
}
