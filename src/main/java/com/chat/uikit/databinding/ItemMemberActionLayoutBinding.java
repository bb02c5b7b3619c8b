/*
 * Binds the member-action row layout: an avatar, a delete icon, and name and role texts. The two
 * inflate methods create the row and pass its root to bind. bind looks up the four children in
 * order, and if any is absent it throws a NullPointerException naming the id. Otherwise it passes
 * the found views to the private constructor, which stores them in final fields.
 */
package com.chat.uikit.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;

public final class ItemMemberActionLayoutBinding implements ViewBinding {
    /**
     * The row's root, stored as given to bind; getRoot hands it out.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final AvatarView avatarView;
    @NonNull
    public final ImageView ivActionDel;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvRole;

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemMemberActionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflating with no parent and no attachment.
        return ItemMemberActionLayoutBinding.inflate(inflater, null, false);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemMemberActionLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating detached first and attaching afterwards lets bind run on the same tree in both
        // cases.
        View root = inflater.inflate(R.layout.item_member_action_layout, parent, false);
        // parent may be null only when attachToParent is false, because addView is called on it
        // otherwise.
        if (attachToParent) {
            parent.addView(root);
        }
        return ItemMemberActionLayoutBinding.bind(root);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemMemberActionLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // A failed lookup breaks out here with id still naming the missing view, which skips the
        // constructor.
        missingId: {
            id = R.id.avatarView;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            // ivActionDel must be an ImageView, so a widget of another class with this id fails at
            // the assignment.
            id = R.id.ivActionDel;
            ImageView ivActionDel = ViewBindings.findChildViewById(rootView, id);
            if (ivActionDel == null) {
                break missingId;
            }

            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tvRole;
            TextView tvRole = ViewBindings.findChildViewById(rootView, id);
            if (tvRole == null) {
                break missingId;
            }

            // The root is cast without a lookup; a non-LinearLayout root throws ClassCastException
            // here rather than the missing-view error.
            return new ItemMemberActionLayoutBinding((LinearLayout) rootView, avatarView,
                ivActionDel, tvName, tvRole);
        }
        // Converts the failing id to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ItemMemberActionLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull AvatarView avatarView, @NonNull ImageView ivActionDel,
            @NonNull TextView tvName, @NonNull TextView tvRole) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.ivActionDel = ivActionDel;
        this.tvName = tvName;
        this.tvRole = tvRole;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the same root that bind received.
        return rootView;
    }
}
