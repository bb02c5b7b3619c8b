package com.chat.base.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the message status view that chat rows include as msgTimeView; nothing reads a view inside
 * it, so it wraps the included root alone.
 */
public final class WkMsgStatusLayoutBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private WkMsgStatusLayoutBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static WkMsgStatusLayoutBinding bind(@NonNull View rootView) {
        // Looks up no child views, so any view binds and a changed layout cannot make this fail.
        return new WkMsgStatusLayoutBinding(rootView);
    }
}
