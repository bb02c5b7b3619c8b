/*
 * Gives typed access to the thirteen child views of the item_chat_conv_layout layout, from the
 * avatar and name text to the counter, time and status views. inflate creates the tree, then bind
 * resolves each child by id in a fixed order and throws on the first one missing. Only when all
 * thirteen are found does bind call the private constructor, which stores them in final fields
 * next to the LinearLayout root.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.AvatarView;
import com.chat.base.ui.components.CounterView;
import com.chat.uikit.R;
import com.github.ybq.android.spinkit.SpinKitView;

import org.telegram.ui.Components.RLottieImageView;

public final class ItemChatConvLayoutBinding implements ViewBinding {
    /**
     * Returns the LinearLayout root given to bind, the view to attach when this item is shown.
     */
    @NonNull
    public final LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final LinearLayout categoryLayout;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView contentTv;

    @NonNull
    public final AppCompatImageView forbiddenIv;

    @NonNull
    public final AppCompatImageView groupIV;

    @NonNull
    public final CounterView msgCountTv;

    @NonNull
    public final TextView nameTv;

    @NonNull
    public final FrameLayout otherLayout;

    @NonNull
    public final LinearLayout remindLayout;

    @NonNull
    public final SpinKitView spinKit;

    @NonNull
    public final RLottieImageView statusIV;

    @NonNull
    public final TextView timeTv;

    /**
     * Private so that every instance comes from bind, after all thirteen lookups have returned
     * non-null views.
     */
    private ItemChatConvLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull AvatarView avatarView, @NonNull LinearLayout categoryLayout,
            @NonNull LinearLayout contentLayout, @NonNull TextView contentTv,
            @NonNull AppCompatImageView forbiddenIv, @NonNull AppCompatImageView groupIV,
            @NonNull CounterView msgCountTv, @NonNull TextView nameTv,
            @NonNull FrameLayout otherLayout, @NonNull LinearLayout remindLayout,
            @NonNull SpinKitView spinKit, @NonNull RLottieImageView statusIV,
            @NonNull TextView timeTv) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.categoryLayout = categoryLayout;
        this.contentLayout = contentLayout;
        this.contentTv = contentTv;
        this.forbiddenIv = forbiddenIv;
        this.groupIV = groupIV;
        this.msgCountTv = msgCountTv;
        this.nameTv = nameTv;
        this.otherLayout = otherLayout;
        this.remindLayout = remindLayout;
        this.spinKit = spinKit;
        this.statusIV = statusIV;
        this.timeTv = timeTv;
    }

    private final LinearLayout rootView;

    @NonNull
    public static ItemChatConvLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false lets parent provide layout parameters without attaching. The manual
        // addView below then keeps bind working on the layout's root rather than on parent.
        View root = inflater.inflate(R.layout.item_chat_conv_layout, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemChatConvLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach, leaving the root without container layout
        // parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemChatConvLayoutBinding bind(@NonNull View rootView) {
        // Kept outside the labeled block so its last value survives a break and identifies the
        // failed lookup.
        int id;
        // The checks go from avatarView to timeTv. For example, if otherLayout is absent, the
        // first eight lookups pass, id is left at R.id.otherLayout, and remindLayout, spinKit,
        // statusIV and timeTv are never searched.
        missingId: {
            id = R.id.avatarView;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.categoryLayout;
            LinearLayout categoryLayout = ViewBindings.findChildViewById(rootView, id);
            if (categoryLayout == null) {
                break missingId;
            }

            id = R.id.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.contentTv;
            TextView contentTv = ViewBindings.findChildViewById(rootView, id);
            if (contentTv == null) {
                break missingId;
            }

            id = R.id.forbiddenIv;
            AppCompatImageView forbiddenIv = ViewBindings.findChildViewById(rootView, id);
            if (forbiddenIv == null) {
                break missingId;
            }

            id = R.id.groupIV;
            AppCompatImageView groupIV = ViewBindings.findChildViewById(rootView, id);
            if (groupIV == null) {
                break missingId;
            }

            id = R.id.msgCountTv;
            CounterView msgCountTv = ViewBindings.findChildViewById(rootView, id);
            if (msgCountTv == null) {
                break missingId;
            }

            id = R.id.nameTv;
            TextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            id = R.id.otherLayout;
            FrameLayout otherLayout = ViewBindings.findChildViewById(rootView, id);
            if (otherLayout == null) {
                break missingId;
            }

            id = R.id.remindLayout;
            LinearLayout remindLayout = ViewBindings.findChildViewById(rootView, id);
            if (remindLayout == null) {
                break missingId;
            }

            id = R.id.spinKit;
            SpinKitView spinKit = ViewBindings.findChildViewById(rootView, id);
            if (spinKit == null) {
                break missingId;
            }

            id = R.id.statusIV;
            RLottieImageView statusIV = ViewBindings.findChildViewById(rootView, id);
            if (statusIV == null) {
                break missingId;
            }

            id = R.id.timeTv;
            TextView timeTv = ViewBindings.findChildViewById(rootView, id);
            if (timeTv == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a LinearLayout; any other root type raises
            // ClassCastException here rather than the missing-id error.
            return new ItemChatConvLayoutBinding((LinearLayout) rootView, avatarView, categoryLayout,
                    contentLayout, contentTv, forbiddenIv, groupIV, msgCountTv, nameTv, otherLayout,
                    remindLayout, spinKit, statusIV, timeTv);
        }
        // Reached only by a break. getResourceName maps the stored id to its package:type/entry
        // name so the message says which view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
