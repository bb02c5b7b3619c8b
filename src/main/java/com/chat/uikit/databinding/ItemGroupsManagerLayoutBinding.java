/*
 * Binds the groups-manager item layout, whose root doubles as its content layout. bind needs only
 * two lookups, for the avatar and the name text. It reuses the root view itself for the content
 * layout field. As in the other bindings, a missing child aborts with a NullPointerException that
 * names its id, and the inflate overloads simply feed a freshly inflated root into bind.
 */
package com.chat.uikit.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;

public final class ItemGroupsManagerLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final AvatarView avatarView;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final TextView nameTv;

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemGroupsManagerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attachment.
        return ItemGroupsManagerLayoutBinding.inflate(inflater, null, false);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemGroupsManagerLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when non-null, only shapes the root's layout parameters; attachToRoot stays
        // false.
        View root = inflater.inflate(R.layout.item_groups_manager_layout, parent, false);
        // If attachToParent is true, parent must not be null.
        if (attachToParent) {
            parent.addView(root);
        }
        return ItemGroupsManagerLayoutBinding.bind(root);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemGroupsManagerLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id tracks the current lookup so the error path can name the view that was missing.
        missingId: {
            id = R.id.avatarView;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            // No lookup is made for contentLayout because it is the root itself, so this step can
            // never fail; it only requires the root to be a LinearLayout.
            LinearLayout contentLayout = (LinearLayout) rootView;

            id = R.id.nameTv;
            TextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            // rootView and contentLayout are the same object, so getRoot() and contentLayout
            // return one instance.
            return new ItemGroupsManagerLayoutBinding((LinearLayout) rootView, avatarView,
                contentLayout, nameTv);
        }
        // Reached only when avatarView or nameTv was not found; id holds whichever failed first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ItemGroupsManagerLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull AvatarView avatarView, @NonNull LinearLayout contentLayout,
            @NonNull TextView nameTv) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.contentLayout = contentLayout;
        this.nameTv = nameTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
