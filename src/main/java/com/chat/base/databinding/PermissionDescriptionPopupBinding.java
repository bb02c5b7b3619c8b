/*
 * Inflates or wraps the permission_description_popup layout, whose root is a FrameLayout, and
 * exposes its title and message text views. The inflate overloads hand the inflated root to bind.
 * Bind checks the message view and then the title view, and constructs the binding only when both
 * exist; otherwise it throws with the missing view's resource name.
 */
package com.chat.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.R;

public final class PermissionDescriptionPopupBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView tvPermissionDescriptionMessage;

    @NonNull
    public final TextView tvPermissionDescriptionTitle;

    /**
     * Only bind calls this, with both text views already checked as non-null.
     */
    private PermissionDescriptionPopupBinding(@NonNull FrameLayout rootView,
            @NonNull TextView tvPermissionDescriptionMessage, @NonNull TextView tvPermissionDescriptionTitle) {
        this.rootView = rootView;
        this.tvPermissionDescriptionMessage = tvPermissionDescriptionMessage;
        this.tvPermissionDescriptionTitle = tvPermissionDescriptionTitle;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PermissionDescriptionPopupBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so nothing is attached and the root's XML layout_ attributes go
        // unapplied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PermissionDescriptionPopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params, but attaching is left to the addView below, which
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.permission_description_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PermissionDescriptionPopupBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // The message is checked before the title, so if both are missing the error names
        // tv_permission_description_message.
        missingId: {
            id = R.id.tv_permission_description_message;
            TextView tvPermissionDescriptionMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvPermissionDescriptionMessage == null) {
                break missingId;
            }

            id = R.id.tv_permission_description_title;
            TextView tvPermissionDescriptionTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPermissionDescriptionTitle == null) {
                break missingId;
            }

            // The cast requires the layout's root element to be a FrameLayout; any other type
            // throws ClassCastException.
            return new PermissionDescriptionPopupBinding((FrameLayout) rootView, tvPermissionDescriptionMessage,
                    tvPermissionDescriptionTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
