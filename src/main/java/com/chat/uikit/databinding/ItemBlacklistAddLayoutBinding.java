/*
 * Wraps the item_blacklist_add_layout view tree with typed references to its icon, its action row
 * and its label. inflate creates the tree and hands its root to bind. bind finds the three
 * children by id and stops at the first one absent, and only then calls the private constructor,
 * so a built instance never holds a null view.
 */
package com.chat.uikit.databinding;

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

import com.chat.uikit.R;

public final class ItemBlacklistAddLayoutBinding implements ViewBinding {
    @NonNull
    public final LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public final ImageView ivActionAdd;

    @NonNull
    public final LinearLayout llyAction;

    @NonNull
    public final TextView tvActionAdd;

    private ItemBlacklistAddLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView ivActionAdd, @NonNull LinearLayout llyAction,
            @NonNull TextView tvActionAdd) {
        this.rootView = rootView;
        this.ivActionAdd = ivActionAdd;
        this.llyAction = llyAction;
        this.tvActionAdd = tvActionAdd;
    }

    private final LinearLayout rootView;

    @NonNull
    public static ItemBlacklistAddLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached so that bind always gets the layout's root; it is added
        // to parent afterwards only if attachToParent is true, and then parent must not be null.
        View root = inflater.inflate(R.layout.item_blacklist_add_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBlacklistAddLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, no layout parameters are applied to the root until the caller adds it
        // to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBlacklistAddLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run ivActionAdd, then llyAction, then tvActionAdd. id is updated before each
        // one, so a break leaves it on the view that was not found; for example, a missing
        // tvActionAdd puts its resource name in the message.
        missingId: {
            id = R.id.ivActionAdd;
            ImageView ivActionAdd = ViewBindings.findChildViewById(rootView, id);
            if (ivActionAdd == null) {
                break missingId;
            }

            id = R.id.llyAction;
            LinearLayout llyAction = ViewBindings.findChildViewById(rootView, id);
            if (llyAction == null) {
                break missingId;
            }

            id = R.id.tvActionAdd;
            TextView tvActionAdd = ViewBindings.findChildViewById(rootView, id);
            if (tvActionAdd == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so a layout with a different root type fails here
            // with ClassCastException.
            return new ItemBlacklistAddLayoutBinding((LinearLayout) rootView, ivActionAdd, llyAction,
                    tvActionAdd);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
