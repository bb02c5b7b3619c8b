/*
 * Gives callers ready references to the four required children of the find-list item layout.
 * Either inflate overload builds the view tree and hands its root to bind. bind can also wrap a
 * tree that was inflated elsewhere. bind looks up each child by id and passes the results to the
 * private constructor, so a binding exists only when every lookup succeeded. After construction
 * the fields never change, and the class holds no other state.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ItemFindListLayoutBinding implements ViewBinding {
    /**
     * The root passed to bind, cast to LinearLayout; it is reachable only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final ImageView imageIV;
    @NonNull
    public final AppCompatImageView selectAccountIV;
    @NonNull
    public final TextView titleTV;

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemFindListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the container's layout parameters cannot be applied to the root, so
        // callers that know the parent should use the three-argument overload.
        return ItemFindListLayoutBinding.inflate(inflater, null, false);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemFindListLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here keeps attaching separate from inflating, while the parent still lets
        // the root's layout attributes resolve.
        View root = inflater.inflate(R.layout.item_find_list_layout, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return ItemFindListLayoutBinding.bind(root);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemFindListLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id is assigned before each search, so a break out of this block leaves id holding the
        // exact view that was not found.
        missingId: {
            id = R.id.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.imageIV;
            ImageView imageIV = ViewBindings.findChildViewById(rootView, id);
            if (imageIV == null) {
                break missingId;
            }

            id = R.id.selectAccountIV;
            AppCompatImageView selectAccountIV = ViewBindings.findChildViewById(rootView, id);
            if (selectAccountIV == null) {
                break missingId;
            }

            id = R.id.titleTV;
            TextView titleTV = ViewBindings.findChildViewById(rootView, id);
            if (titleTV == null) {
                break missingId;
            }

            // A root that is not a LinearLayout makes this cast throw ClassCastException.
            return new ItemFindListLayoutBinding((LinearLayout) rootView, contentLayout, imageIV,
                selectAccountIV, titleTV);
        }
        // For example, if imageIV and titleTV are both absent, the checks stop at imageIV, and
        // only that name reaches the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ItemFindListLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout contentLayout, @NonNull ImageView imageIV,
            @NonNull AppCompatImageView selectAccountIV, @NonNull TextView titleTV) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.imageIV = imageIV;
        this.selectAccountIV = selectAccountIV;
        this.titleTV = titleTV;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
