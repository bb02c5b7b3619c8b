/*
 * Inflates or wraps the item_find_list_layout layout and holds its avatar, title, selection icon
 * and two layouts as typed fields. The inflate overloads pass the new root to bind. Bind looks up
 * the five children in a fixed order and builds the binding only when all of them are found. The
 * first missing child ends the lookups and is reported by resource name in a NullPointerException.
 */
package com.chat.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.R;
import com.chat.base.ui.components.AvatarView;

public final class ItemFindListLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AvatarView findIV;

    @NonNull
    public final LinearLayout findItemLayout;

    @NonNull
    public final TextView findTitle;

    @NonNull
    public final AppCompatImageView selectAccountIV;

    @NonNull
    public final LinearLayout selectAccountLayout;

    /**
     * Private, and bind is its only caller, so each field set here is a non-null child found under
     * rootView.
     */
    private ItemFindListLayoutBinding(@NonNull LinearLayout rootView, @NonNull AvatarView findIV,
            @NonNull LinearLayout findItemLayout, @NonNull TextView findTitle,
            @NonNull AppCompatImageView selectAccountIV, @NonNull LinearLayout selectAccountLayout) {
        this.rootView = rootView;
        this.findIV = findIV;
        this.findItemLayout = findItemLayout;
        this.findTitle = findTitle;
        this.selectAccountIV = selectAccountIV;
        this.selectAccountLayout = selectAccountLayout;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFindListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root's layout_ attributes from the XML are not applied
        // and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFindListLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is applied by the addView below rather than by inflate, so layout params
        // still come from parent; a true flag with a null parent is not allowed.
        View root = inflater.inflate(R.layout.item_find_list_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFindListLayoutBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // A break from this block skips the return and leaves id set to the lookup that failed.
        // For example, if findTitle is absent, findIV and findItemLayout were already found and
        // the error names findTitle.
        missingId: {
            id = R.id.findIV;
            AvatarView findIV = ViewBindings.findChildViewById(rootView, id);
            if (findIV == null) {
                break missingId;
            }

            id = R.id.findItemLayout;
            LinearLayout findItemLayout = ViewBindings.findChildViewById(rootView, id);
            if (findItemLayout == null) {
                break missingId;
            }

            id = R.id.findTitle;
            TextView findTitle = ViewBindings.findChildViewById(rootView, id);
            if (findTitle == null) {
                break missingId;
            }

            id = R.id.selectAccountIV;
            AppCompatImageView selectAccountIV = ViewBindings.findChildViewById(rootView, id);
            if (selectAccountIV == null) {
                break missingId;
            }

            id = R.id.selectAccountLayout;
            LinearLayout selectAccountLayout = ViewBindings.findChildViewById(rootView, id);
            if (selectAccountLayout == null) {
                break missingId;
            }

            // The root cast assumes the layout's top element is a LinearLayout; any other type
            // throws ClassCastException.
            return new ItemFindListLayoutBinding((LinearLayout) rootView, findIV, findItemLayout, findTitle,
                    selectAccountIV, selectAccountLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
