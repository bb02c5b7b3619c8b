/*
 * Binds the invite/verification-code screen, exposing 21 views as final, non-null fields under a
 * LinearLayout root. One extra field, topLayout, holds a nested WkTitleBarLayoutBinding rather
 * than a raw view. Inflation goes through the two inflate overloads into bind. bind looks up each
 * id in order and wraps the topLayout view in its own binding as it goes. Any absent id aborts
 * with a NullPointerException naming it, so no partly filled instance is ever returned.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.databinding.WkTitleBarLayoutBinding;
import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;

public final class ActVercodeLayoutBinding implements ViewBinding {
    /**
     * The LinearLayout passed to bind; every field below, including the nested title-bar binding,
     * was resolved from within it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final TextView backgroundLoadingTv;

    @NonNull
    public final TextView backgroundNameTv;

    @NonNull
    public final AppCompatButton copyLinkBtn;

    @NonNull
    public final TextView copyTV;

    @NonNull
    public final LinearLayout inviteContent;

    @NonNull
    public final ScrollView inviteScrollView;

    @NonNull
    public final TextView jzTV;

    @NonNull
    public final TextView nameTv;

    @NonNull
    public final ImageView posterBackgroundIv;

    @NonNull
    public final TextView posterCodeTv;

    @NonNull
    public final FrameLayout posterView;

    @NonNull
    public final ImageView qrIv;

    @NonNull
    public final AppCompatButton savePosterBtn;

    @NonNull
    public final AppCompatButton shareInviteBtn;

    @NonNull
    public final TextView themeCommunityTv;

    @NonNull
    public final TextView themeCustomTv;

    @NonNull
    public final TextView themeDawnTv;

    @NonNull
    public final TextView themeLakeTv;

    /**
     * Unlike the other fields, this is a binding object, not a widget. It is built by
     * WkTitleBarLayoutBinding.bind from the view carrying the topLayout id, so its own fields are
     * reached through it rather than through this class.
     */
    @NonNull
    public final WkTitleBarLayoutBinding topLayout;

    @NonNull
    public final TextView vercodeTv;

    private ActVercodeLayoutBinding(@NonNull LinearLayout rootView, @NonNull AvatarView avatarView,
            @NonNull TextView backgroundLoadingTv, @NonNull TextView backgroundNameTv,
            @NonNull AppCompatButton copyLinkBtn, @NonNull TextView copyTV, @NonNull LinearLayout inviteContent,
            @NonNull ScrollView inviteScrollView, @NonNull TextView jzTV, @NonNull TextView nameTv,
            @NonNull ImageView posterBackgroundIv, @NonNull TextView posterCodeTv, @NonNull FrameLayout posterView,
            @NonNull ImageView qrIv, @NonNull AppCompatButton savePosterBtn,
            @NonNull AppCompatButton shareInviteBtn, @NonNull TextView themeCommunityTv,
            @NonNull TextView themeCustomTv, @NonNull TextView themeDawnTv, @NonNull TextView themeLakeTv,
            @NonNull WkTitleBarLayoutBinding topLayout, @NonNull TextView vercodeTv) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.backgroundLoadingTv = backgroundLoadingTv;
        this.backgroundNameTv = backgroundNameTv;
        this.copyLinkBtn = copyLinkBtn;
        this.copyTV = copyTV;
        this.inviteContent = inviteContent;
        this.inviteScrollView = inviteScrollView;
        this.jzTV = jzTV;
        this.nameTv = nameTv;
        this.posterBackgroundIv = posterBackgroundIv;
        this.posterCodeTv = posterCodeTv;
        this.posterView = posterView;
        this.qrIv = qrIv;
        this.savePosterBtn = savePosterBtn;
        this.shareInviteBtn = shareInviteBtn;
        this.themeCommunityTv = themeCommunityTv;
        this.themeCustomTv = themeCustomTv;
        this.themeDawnTv = themeDawnTv;
        this.themeLakeTv = themeLakeTv;
        this.topLayout = topLayout;
        this.vercodeTv = vercodeTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActVercodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing true for attachToParent with a null parent throws NullPointerException when addView
     * is called.
     */
    @NonNull
    public static ActVercodeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflated detached, with the parent used only for LayoutParams, so bind receives
        // the layout's root and not the parent that LayoutInflater would return when attaching.
        View root = inflater.inflate(R.layout.act_vercode_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires rootView to be a LinearLayout containing every id below with the declared widget
     * types. A missing id ends in the NullPointerException at the bottom, and a mismatched type
     * fails with ClassCastException at the assignment.
     */
    @NonNull
    public static ActVercodeLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // A break carries control past the return to the error code, with id still holding the id
        // that was not found. Lookups run top to bottom, so, for example, a missing copyTV hides
        // any later missing id such as qrIv.
        missingId: {
            id = R.id.avatarView;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.backgroundLoadingTv;
            TextView backgroundLoadingTv = ViewBindings.findChildViewById(rootView, id);
            if (backgroundLoadingTv == null) {
                break missingId;
            }

            id = R.id.backgroundNameTv;
            TextView backgroundNameTv = ViewBindings.findChildViewById(rootView, id);
            if (backgroundNameTv == null) {
                break missingId;
            }

            id = R.id.copyLinkBtn;
            AppCompatButton copyLinkBtn = ViewBindings.findChildViewById(rootView, id);
            if (copyLinkBtn == null) {
                break missingId;
            }

            id = R.id.copyTV;
            TextView copyTV = ViewBindings.findChildViewById(rootView, id);
            if (copyTV == null) {
                break missingId;
            }

            id = R.id.inviteContent;
            LinearLayout inviteContent = ViewBindings.findChildViewById(rootView, id);
            if (inviteContent == null) {
                break missingId;
            }

            id = R.id.inviteScrollView;
            ScrollView inviteScrollView = ViewBindings.findChildViewById(rootView, id);
            if (inviteScrollView == null) {
                break missingId;
            }

            id = R.id.jzTV;
            TextView jzTV = ViewBindings.findChildViewById(rootView, id);
            if (jzTV == null) {
                break missingId;
            }

            id = R.id.nameTv;
            TextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            id = R.id.posterBackgroundIv;
            ImageView posterBackgroundIv = ViewBindings.findChildViewById(rootView, id);
            if (posterBackgroundIv == null) {
                break missingId;
            }

            id = R.id.posterCodeTv;
            TextView posterCodeTv = ViewBindings.findChildViewById(rootView, id);
            if (posterCodeTv == null) {
                break missingId;
            }

            id = R.id.posterView;
            FrameLayout posterView = ViewBindings.findChildViewById(rootView, id);
            if (posterView == null) {
                break missingId;
            }

            id = R.id.qrIv;
            ImageView qrIv = ViewBindings.findChildViewById(rootView, id);
            if (qrIv == null) {
                break missingId;
            }

            id = R.id.savePosterBtn;
            AppCompatButton savePosterBtn = ViewBindings.findChildViewById(rootView, id);
            if (savePosterBtn == null) {
                break missingId;
            }

            id = R.id.shareInviteBtn;
            AppCompatButton shareInviteBtn = ViewBindings.findChildViewById(rootView, id);
            if (shareInviteBtn == null) {
                break missingId;
            }

            id = R.id.themeCommunityTv;
            TextView themeCommunityTv = ViewBindings.findChildViewById(rootView, id);
            if (themeCommunityTv == null) {
                break missingId;
            }

            id = R.id.themeCustomTv;
            TextView themeCustomTv = ViewBindings.findChildViewById(rootView, id);
            if (themeCustomTv == null) {
                break missingId;
            }

            id = R.id.themeDawnTv;
            TextView themeDawnTv = ViewBindings.findChildViewById(rootView, id);
            if (themeDawnTv == null) {
                break missingId;
            }

            id = R.id.themeLakeTv;
            TextView themeLakeTv = ViewBindings.findChildViewById(rootView, id);
            if (themeLakeTv == null) {
                break missingId;
            }

            id = R.id.topLayout;
            // Looked up as a plain View because only its presence is checked here; its structure
            // is handled by the nested binding's own bind on the next line.
            View topLayout = ViewBindings.findChildViewById(rootView, id);
            if (topLayout == null) {
                break missingId;
            }
            // The nested bind runs in the middle of the sequence. Any exception it raises
            // propagates out of this method immediately, before vercodeTv is looked up and without
            // reaching the missing-id message below.
            WkTitleBarLayoutBinding binding_topLayout = WkTitleBarLayoutBinding.bind(topLayout);

            id = R.id.vercodeTv;
            TextView vercodeTv = ViewBindings.findChildViewById(rootView, id);
            if (vercodeTv == null) {
                break missingId;
            }

            // The root is cast only after all lookups and the nested bind have succeeded. The
            // nested binding, not the raw topLayout view, is what the constructor stores.
            return new ActVercodeLayoutBinding((LinearLayout) rootView, avatarView, backgroundLoadingTv,
                    backgroundNameTv, copyLinkBtn, copyTV, inviteContent, inviteScrollView, jzTV, nameTv,
                    posterBackgroundIv, posterCodeTv, posterView, qrIv, savePosterBtn, shareInviteBtn,
                    themeCommunityTv, themeCustomTv, themeDawnTv, themeLakeTv, binding_topLayout, vercodeTv);
        }
        // Turns the numeric id into its "package:id/name" form, so the exception names the first
        // view that was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
