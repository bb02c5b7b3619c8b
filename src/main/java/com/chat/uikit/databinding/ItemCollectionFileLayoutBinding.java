/*
 * Binds the item_collection_file_layout layout: an avatar, a file-type container with its icon,
 * text views for file name, size, sender name and time, and the LinearLayout root, also exposed as
 * itemRoot. Both inflate methods inflate the layout and hand its root to bind. bind resolves the
 * children by id in a fixed order and throws on the first one missing. The private constructor
 * runs only after every lookup succeeds, so no field is ever null.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;

public final class ItemCollectionFileLayoutBinding implements ViewBinding {
    /**
     * Returns the LinearLayout root, the same object held in itemRoot.
     */
    @NonNull
    public final LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final FrameLayout fryFileType;

    @NonNull
    public final LinearLayout itemRoot;

    @NonNull
    public final ImageView ivFileType;

    @NonNull
    public final TextView tvFileName;

    @NonNull
    public final TextView tvFileSize;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvTime;

    /**
     * itemRoot and rootView receive the same object from bind, so either field reaches the root
     * view.
     */
    private ItemCollectionFileLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull AvatarView avatarView, @NonNull FrameLayout fryFileType,
            @NonNull LinearLayout itemRoot, @NonNull ImageView ivFileType,
            @NonNull TextView tvFileName, @NonNull TextView tvFileSize, @NonNull TextView tvName,
            @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.fryFileType = fryFileType;
        this.itemRoot = itemRoot;
        this.ivFileType = ivFileType;
        this.tvFileName = tvFileName;
        this.tvFileSize = tvFileSize;
        this.tvName = tvName;
        this.tvTime = tvTime;
    }

    private final LinearLayout rootView;

    @NonNull
    public static ItemCollectionFileLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that bind always sees the layout's root. The root is added
        // to parent afterwards only if asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.item_collection_file_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCollectionFileLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCollectionFileLayoutBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup so that a break leaves the failed id in place for the
        // message.
        int id;
        // Order is avatarView, fryFileType, ivFileType, tvFileName, tvFileSize, tvName, tvTime.
        // For example, if tvFileSize is absent, the first four children are found, id stays at
        // R.id.tvFileSize, and tvName and tvTime are never searched.
        missingId: {
            id = R.id.avatarView;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.fryFileType;
            FrameLayout fryFileType = ViewBindings.findChildViewById(rootView, id);
            if (fryFileType == null) {
                break missingId;
            }

            // Not searched for: the root itself is cast to LinearLayout and used as itemRoot. A
            // root of any other type fails here with ClassCastException before the remaining
            // lookups run.
            LinearLayout itemRoot = (LinearLayout) rootView;

            id = R.id.ivFileType;
            ImageView ivFileType = ViewBindings.findChildViewById(rootView, id);
            if (ivFileType == null) {
                break missingId;
            }

            id = R.id.tvFileName;
            TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
            if (tvFileName == null) {
                break missingId;
            }

            id = R.id.tvFileSize;
            TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
            if (tvFileSize == null) {
                break missingId;
            }

            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tvTime;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            // The root is passed both as rootView and as itemRoot, so the instance exposes it
            // under two names.
            return new ItemCollectionFileLayoutBinding((LinearLayout) rootView, avatarView,
                    fryFileType, itemRoot, ivFileType, tvFileName, tvFileSize, tvName, tvTime);
        }
        // Reached only through a break. getResourceName turns the stored numeric id into its
        // package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
