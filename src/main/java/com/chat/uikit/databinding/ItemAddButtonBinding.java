/*
 * Binds the item_add_button layout, whose FrameLayout root also serves as itemButtonAdd. The one
 * child, ivAdd, is looked up by id in bind, which both inflate methods call after inflating.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ItemAddButtonBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout itemButtonAdd;

    @NonNull
    public final AppCompatImageView ivAdd;

    private ItemAddButtonBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout itemButtonAdd, @NonNull AppCompatImageView ivAdd) {
        this.rootView = rootView;
        this.itemButtonAdd = itemButtonAdd;
        this.ivAdd = ivAdd;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAddButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAddButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching makes bind receive the layout's root. The root is added to
        // parent afterwards only when asked, which requires a non-null parent.
        View root = inflater.inflate(R.layout.item_add_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAddButtonBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The root is reused rather than searched for, so itemButtonAdd and rootView are the
            // same object. The cast throws ClassCastException if the root is not a FrameLayout.
            FrameLayout itemButtonAdd = (FrameLayout) rootView;

            id = R.id.ivAdd;
            AppCompatImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
            if (ivAdd == null) {
                break missingId;
            }

            return new ItemAddButtonBinding((FrameLayout) rootView, itemButtonAdd, ivAdd);
        }
        // Reached only when ivAdd is absent. id still holds that resource id, which is converted
        // to its readable name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
