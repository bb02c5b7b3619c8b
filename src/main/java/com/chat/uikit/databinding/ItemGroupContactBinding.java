/*
 * Binds the group-contact row layout, which has eight required children: the avatar, the name, the
 * member count and creator tag texts, an expand icon, and two nested layouts with a section title.
 * Callers get an instance either by inflating the layout through one of the inflate methods or by
 * passing an existing root to bind. bind checks the children one by one in a set sequence. If one
 * is missing, it throws before any binding exists, so a returned binding never holds a null view.
 * The fields are final, and the root stays private behind getRoot.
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

public final class ItemGroupContactBinding implements ViewBinding {
    /**
     * The whole row; bind requires it to be a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final AvatarView avatarView;
    @NonNull
    public final TextView creatorTagTv;
    @NonNull
    public final ImageView expandIcon;
    @NonNull
    public final LinearLayout groupLayout;
    @NonNull
    public final TextView memberCountTv;
    @NonNull
    public final TextView nameTv;
    @NonNull
    public final LinearLayout sectionLayout;
    @NonNull
    public final TextView sectionTitleTv;

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemGroupContactBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating with no container and no attachment; the caller takes the
        // returned root and places it.
        return ItemGroupContactBinding.inflate(inflater, null, false);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemGroupContactBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated detached. When a parent is given, it only supplies layout
        // parameters for the root.
        View root = inflater.inflate(R.layout.item_group_contact, parent, false);
        // Attaching by hand after inflating gives the same tree as letting the inflater attach,
        // but here parent must not be null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return ItemGroupContactBinding.bind(root);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemGroupContactBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // The labeled block lets any failed lookup skip the constructor call with one break,
        // leaving id on the view that failed.
        missingId: {
            // The checks follow the order avatarView, creatorTagTv, expandIcon, groupLayout,
            // memberCountTv, nameTv, sectionLayout, sectionTitleTv. When several views are absent,
            // the error names the earliest one in this sequence.
            id = R.id.avatarView;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.creatorTagTv;
            TextView creatorTagTv = ViewBindings.findChildViewById(rootView, id);
            if (creatorTagTv == null) {
                break missingId;
            }

            id = R.id.expandIcon;
            ImageView expandIcon = ViewBindings.findChildViewById(rootView, id);
            if (expandIcon == null) {
                break missingId;
            }

            id = R.id.groupLayout;
            // groupLayout and sectionLayout must both be LinearLayout instances, since the result
            // is assigned to that type.
            LinearLayout groupLayout = ViewBindings.findChildViewById(rootView, id);
            if (groupLayout == null) {
                break missingId;
            }

            id = R.id.memberCountTv;
            TextView memberCountTv = ViewBindings.findChildViewById(rootView, id);
            if (memberCountTv == null) {
                break missingId;
            }

            id = R.id.nameTv;
            TextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            id = R.id.sectionLayout;
            LinearLayout sectionLayout = ViewBindings.findChildViewById(rootView, id);
            if (sectionLayout == null) {
                break missingId;
            }

            id = R.id.sectionTitleTv;
            TextView sectionTitleTv = ViewBindings.findChildViewById(rootView, id);
            if (sectionTitleTv == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order exactly; swapping two
            // TextView arguments would still compile but bind the wrong views.
            return new ItemGroupContactBinding((LinearLayout) rootView, avatarView, creatorTagTv,
                expandIcon, groupLayout, memberCountTv, nameTv, sectionLayout, sectionTitleTv);
        }
        // Builds the exception message from the resource name of the id recorded in the failed
        // step.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ItemGroupContactBinding(@NonNull LinearLayout rootView, @NonNull AvatarView avatarView,
            @NonNull TextView creatorTagTv, @NonNull ImageView expandIcon,
            @NonNull LinearLayout groupLayout, @NonNull TextView memberCountTv,
            @NonNull TextView nameTv, @NonNull LinearLayout sectionLayout,
            @NonNull TextView sectionTitleTv) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.creatorTagTv = creatorTagTv;
        this.expandIcon = expandIcon;
        this.groupLayout = groupLayout;
        this.memberCountTv = memberCountTv;
        this.nameTv = nameTv;
        this.sectionLayout = sectionLayout;
        this.sectionTitleTv = sectionTitleTv;
    }

    /**
     * Satisfies ViewBinding and narrows the return type to LinearLayout.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
