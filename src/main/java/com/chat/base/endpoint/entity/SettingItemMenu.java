package com.chat.base.endpoint.entity;

import android.app.Activity;
import android.view.View;

/**
 * A settings row handed to the module that fills it (e.g. "change_phone_view_handle").
 */
public class SettingItemMenu {
    public final Activity activity;
    /**
     * The row view the module fills in.
     */
    public final View view;

    public SettingItemMenu(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }
}
