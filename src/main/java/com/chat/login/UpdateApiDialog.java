/*
 * Centered popup that edits an ip and a port. The constructor stores the starting values, onCreate
 * copies them into the two fields, and a tap on sureTv closes the popup and passes the current
 * text of both fields to the IUpdateAPI callback. cancelTv only closes it and never calls the
 * callback.
 */
package com.chat.login;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;

public class UpdateApiDialog extends CenterPopupView {
    String ip;
    String port;
    private final IUpdateAPI iUpdateAPI;

    public UpdateApiDialog(@NonNull Context context, String ip, String port, IUpdateAPI iUpdateAPI) {
        super(context);
        this.ip = ip;
        this.port = port;
        this.iUpdateAPI = iUpdateAPI;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        EditText portEt = findViewById(R.id.portEt);
        EditText ipEt = findViewById(R.id.ipEt);
        // A null or empty ip leaves the field as laid out and unfocused; otherwise the cursor sits
        // after the last character, so typing extends the value.
        if (!TextUtils.isEmpty(ip)) {
            ipEt.setText(ip);
            ipEt.setSelection(ip.length());
            ipEt.requestFocus();
        }
        if (!TextUtils.isEmpty(port)) {
            portEt.setText(port);
        }
        // The callback gets the raw field text, which may be empty, and nothing checks it; it runs
        // after dismiss() has been called.
        findViewById(R.id.sureTv).setOnClickListener(view -> {
            dismiss();
            iUpdateAPI.onResult(ipEt.getText().toString(),portEt.getText().toString());
        });
        findViewById(R.id.cancelTv).setOnClickListener(v -> dismiss());
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.update_api_dialog_view;
    }

    /**
     * Called once for each tap on sureTv, with the ip first and the port second.
     */
    public interface IUpdateAPI{
        void onResult(String ip,String port);
    }
}
