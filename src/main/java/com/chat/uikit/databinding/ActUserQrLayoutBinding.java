/*
 * Binds the user QR-code screen's layout: it finds six named views under a LinearLayout root and
 * exposes each as a final, non-null field. Both inflate overloads inflate the layout detached,
 * optionally add it to a parent, then pass the root to bind. bind checks the views in a fixed
 * order and throws a NullPointerException naming the first absent id.
 */
package com.chat.uikit.databinding;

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

import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;

public final class ActUserQrLayoutBinding implements ViewBinding {
    /**
     * The root view bind was given, cast to LinearLayout; the six public fields were all found
     * beneath it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final TextView identityTv;

    @NonNull
    public final TextView nameTv;

    @NonNull
    public final TextView qrDescTv;

    @NonNull
    public final AppCompatImageView qrIv;

    @NonNull
    public final LinearLayout shadowLayout;

    private ActUserQrLayoutBinding(@NonNull LinearLayout rootView, @NonNull AvatarView avatarView,
            @NonNull TextView identityTv, @NonNull TextView nameTv, @NonNull TextView qrDescTv,
            @NonNull AppCompatImageView qrIv, @NonNull LinearLayout shadowLayout) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.identityTv = identityTv;
        this.nameTv = nameTv;
        this.qrDescTv = qrDescTv;
        this.qrIv = qrIv;
        this.shadowLayout = shadowLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActUserQrLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent set to true with a null parent throws NullPointerException at parent.addView.
     */
    @NonNull
    public static ActUserQrLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation never attaches, so root is always the layout's own top view and not the
        // parent. LayoutInflater would return the parent if asked to attach.
        View root = inflater.inflate(R.layout.act_user_qr_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires rootView to be a LinearLayout whose subtree holds all six ids, each of the declared
     * widget type. Otherwise bind ends in NullPointerException for a missing id, or
     * ClassCastException for a wrong type.
     */
    @NonNull
    public static ActUserQrLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // A break leaves the block with id set to the failing lookup's id and skips the return.
        // For example, a missing qrIv stops the search before shadowLayout is checked.
        missingId: {
            id = R.id.avatarView;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.identityTv;
            TextView identityTv = ViewBindings.findChildViewById(rootView, id);
            if (identityTv == null) {
                break missingId;
            }

            id = R.id.nameTv;
            TextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            id = R.id.qrDescTv;
            TextView qrDescTv = ViewBindings.findChildViewById(rootView, id);
            if (qrDescTv == null) {
                break missingId;
            }

            id = R.id.qrIv;
            AppCompatImageView qrIv = ViewBindings.findChildViewById(rootView, id);
            if (qrIv == null) {
                break missingId;
            }

            id = R.id.shadowLayout;
            LinearLayout shadowLayout = ViewBindings.findChildViewById(rootView, id);
            if (shadowLayout == null) {
                break missingId;
            }

            return new ActUserQrLayoutBinding((LinearLayout) rootView, avatarView, identityTv, nameTv, qrDescTv,
                    qrIv, shadowLayout);
        }
        // Resolves the numeric id to its "package:id/name" form so the exception message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
