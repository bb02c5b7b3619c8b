/*
 * Gates app features behind a per-user teen mode flag kept in shared preferences, and runs the
 * dialogs that turn it on or off behind a four-digit PIN. Callers check isEnabled, or call
 * blockIfEnabled, which shows a dialog or toast and returns true when the action must stop.
 * requestToggle sends enabling through a confirmation dialog and disabling through PIN
 * verification, with a set-PIN dialog placed first when no PIN hash is stored. Every stored value
 * is keyed by the current uid, so with no uid the mode reads as off and writes are skipped. PIN
 * format and hashing come from TeenModePolicy.
 */
package com.chat.base.teemode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.base.R;
import com.chat.base.config.WKConfig;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.utils.WKToastUtils;

/**
 * Single shared instance; all state lives in preferences, so the object itself holds none.
 */
public final class TeenModeManager {
    /**
     * Key suffixes; storageKey prefixes each with the uid, so each user has a separate flag and
     * PIN.
     */
    private static final String ENABLED_KEY = "teen_mode_enabled_v1";
    private static final String PIN_HASH_KEY = "teen_mode_pin_hash_v1";

    private TeenModeManager() {
    }

    /**
     * The instance is created once, when TeenModeBinder is first loaded by this call.
     */
    public static TeenModeManager getInstance() {
        return TeenModeBinder.INSTANCE;
    }

    public boolean isEnabled() {
        String uid = currentUid();
        // No logged-in uid means no per-user key to read, so the mode counts as off.
        if (TextUtils.isEmpty(uid)) return false;
        return WKSharedPreferencesUtil.getInstance().getBoolean(storageKey(uid, ENABLED_KEY), false);
    }

    /**
     * Returns null when the mode is off or context is null; otherwise the message with action
     * inserted, or the default message for an empty action.
     */
    public String blockedReason(Context context, String action) {
        if (!isEnabled() || context == null) return null;
        if (TextUtils.isEmpty(action)) {
            return context.getString(R.string.teen_mode_blocked_message_default);
        }
        return context.getString(R.string.teen_mode_blocked_message, action);
    }

    /**
     * Returns true whenever the mode is on, even if showBlockedDialog shows nothing because the
     * activity is finishing or destroyed. An Activity argument picks this overload over the
     * Context one.
     */
    public boolean blockIfEnabled(Activity activity, String action) {
        if (!isEnabled()) return false;
        showBlockedDialog(activity, action);
        return true;
    }

    public boolean blockIfEnabled(Context context, String action) {
        if (!isEnabled()) return false;
        String reason = blockedReason(context, action);
        // reason is null here only when context is null, since the mode is already known to be on;
        // the call still returns true.
        if (reason != null) {
            WKToastUtils.getInstance().showToastNormal(reason);
        }
        return true;
    }

    public boolean hasPin() {
        String uid = currentUid();
        if (TextUtils.isEmpty(uid)) return false;
        String storedHash = WKSharedPreferencesUtil.getInstance().getSP(storageKey(uid, PIN_HASH_KEY));
        // A PIN counts as set only when a non-empty hash is stored for the current uid.
        return !TextUtils.isEmpty(storedHash);
    }

    public boolean verifyPin(String pin) {
        String uid = currentUid();
        if (TextUtils.isEmpty(uid)) return false;
        String storedHash = WKSharedPreferencesUtil.getInstance().getSP(storageKey(uid, PIN_HASH_KEY));
        // The policy rejects a malformed PIN before hashing, so "12a4" fails without a digest
        // compare.
        return TeenModePolicy.verifyPin(storedHash, pin, uid);
    }

    public void requestToggle(Activity activity, boolean targetEnabled, ToggleCallback callback) {
        // An unusable activity ends the request with no dialog and no callback.
        if (activity == null || activity.isFinishing() || isDestroyed(activity)) return;
        if (targetEnabled) {
            confirmEnable(activity, callback);
        } else {
            confirmDisable(activity, callback);
        }
    }

    private void confirmEnable(Activity activity, ToggleCallback callback) {
        AlertDialog confirmDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.teen_mode_enable_confirm_title)
                .setMessage(R.string.teen_mode_enable_confirm_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.teen_mode_confirm, (dialog, which) -> {
                    // hasPin is checked at click time, so a PIN saved after the dialog opened is
                    // honored.
                    if (hasPin()) {
                        applyEnabled(activity, true, callback);
                    } else {
                        showSetPinDialog(activity, () -> applyEnabled(activity, true, callback), callback);
                    }
                })
                .create();
        // Dismissal reports the stored state, so Cancel reports the unchanged flag.
        confirmDialog.setOnDismissListener(dialog -> notifyFinished(callback));
        confirmDialog.show();
    }

    private void confirmDisable(Activity activity, ToggleCallback callback) {
        // Turning off needs a PIN; with none stored, one is set first and then verified.
        if (!hasPin()) {
            showSetPinDialog(activity, () -> showVerifyPinDialog(activity, callback), callback);
            return;
        }
        showVerifyPinDialog(activity, callback);
    }

    private void showVerifyPinDialog(Activity activity, ToggleCallback callback) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_teen_mode_pin, null);
        TextView messageTv = view.findViewById(R.id.teenModePinMessageTv);
        EditText pinEt = view.findViewById(R.id.teenModePinEt);
        EditText confirmEt = view.findViewById(R.id.teenModePinConfirmEt);
        messageTv.setText(R.string.teen_mode_verify_message);
        // Verification takes a single entry, so the confirmation field is hidden.
        confirmEt.setVisibility(View.GONE);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.teen_mode_verify_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.teen_mode_confirm, null)
                .create();
        // The positive button gets a listener only after show, replacing the builder's one that
        // would dismiss on any click, so bad input keeps the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String pin = pinEt.getText().toString();
            if (!TeenModePolicy.isValidPin(pin)) {
                WKToastUtils.getInstance().showToastFail(activity.getString(R.string.teen_mode_pin_invalid));
                return;
            }
            if (!verifyPin(pin)) {
                WKToastUtils.getInstance().showToastFail(activity.getString(R.string.teen_mode_pin_wrong));
                // A wrong PIN clears the field for another try.
                pinEt.setText("");
                return;
            }
            dialog.dismiss();
            // Only a verified PIN reaches the write that turns the mode off.
            applyEnabled(activity, false, callback);
        }));
        dialog.setOnDismissListener(d -> notifyFinished(callback));
        dialog.show();
    }

    /**
     * onSetupSuccess runs only after both entries pass and the hash is saved; callback gets the
     * state on dismissal.
     */
    private void showSetPinDialog(Activity activity, Runnable onSetupSuccess, ToggleCallback callback) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_teen_mode_pin, null);
        TextView messageTv = view.findViewById(R.id.teenModePinMessageTv);
        EditText pinEt = view.findViewById(R.id.teenModePinEt);
        EditText confirmEt = view.findViewById(R.id.teenModePinConfirmEt);
        messageTv.setText(R.string.teen_mode_set_pin_message);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.teen_mode_set_pin_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.teen_mode_confirm, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String pin = pinEt.getText().toString();
            String confirmPin = confirmEt.getText().toString();
            if (!TeenModePolicy.isValidPin(pin)) {
                WKToastUtils.getInstance().showToastFail(activity.getString(R.string.teen_mode_pin_invalid));
                return;
            }
            // Confirmation must match exactly; for example "1234" and "1243" fail here.
            if (!TeenModePolicy.isValidConfirmation(pin, confirmPin)) {
                WKToastUtils.getInstance().showToastFail(activity.getString(R.string.teen_mode_pin_mismatch));
                return;
            }
            // With no uid savePin writes nothing, yet onSetupSuccess still runs.
            savePin(pin);
            dialog.dismiss();
            if (onSetupSuccess != null) {
                onSetupSuccess.run();
            }
        }));
        dialog.setOnDismissListener(d -> notifyFinished(callback));
        dialog.show();
    }

    private void applyEnabled(Activity activity, boolean enabled, ToggleCallback callback) {
        setEnabled(enabled);
        // The toast reflects the requested value, while the callback reads back the stored one.
        WKToastUtils.getInstance().showToastNormal(activity.getString(enabled ? R.string.teen_mode_enabled_toast : R.string.teen_mode_disabled_toast));
        notifyFinished(callback);
    }

    private void notifyFinished(ToggleCallback callback) {
        if (callback != null) {
            // Re-reads isEnabled, so the callback sees what was stored, not what was asked for.
            callback.onFinished(isEnabled());
        }
    }

    private void setEnabled(boolean enabled) {
        String uid = currentUid();
        if (TextUtils.isEmpty(uid)) return;
        // Without a uid nothing is written and isEnabled stays false.
        WKSharedPreferencesUtil.getInstance().putBoolean(storageKey(uid, ENABLED_KEY), enabled);
    }

    private void savePin(String pin) {
        String uid = currentUid();
        if (TextUtils.isEmpty(uid)) return;
        // Only the salted hash is stored, never the PIN itself.
        WKSharedPreferencesUtil.getInstance().putSP(storageKey(uid, PIN_HASH_KEY), TeenModePolicy.hashPin(pin, uid));
    }

    private void showBlockedDialog(Activity activity, String action) {
        if (activity == null || activity.isFinishing() || isDestroyed(activity)) return;
        String message = blockedReason(activity, action);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.teen_mode_blocked_title)
                .setMessage(message == null ? activity.getString(R.string.teen_mode_blocked_message_default) : message)
                .setPositiveButton(R.string.teen_mode_known, null)
                .show();
    }

    private static boolean isDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    private static String currentUid() {
        return WKConfig.getInstance().getUid();
    }

    // Preferences are kept per user by prefixing the key with the uid.
    private static String storageKey(String uid, String key) {
        // For example uid "42" and ENABLED_KEY give "42_teen_mode_enabled_v1".
        return uid + "_" + key;
    }

    /**
     * Receives the flag read back from preferences after a toggle flow step.
     */
    public interface ToggleCallback {
        void onFinished(boolean enabled);
    }

    private static class TeenModeBinder {
        private static final TeenModeManager INSTANCE = new TeenModeManager();
    }
}
