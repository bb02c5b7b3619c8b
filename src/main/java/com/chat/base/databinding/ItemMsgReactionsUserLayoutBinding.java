/*
 * Inflates or wraps the item_msg_reactions_user_layout layout and exposes its avatar, animated
 * image and name text as typed fields. Both inflate overloads finish in bind. Bind finds the three
 * children in order and builds the binding, or throws a NullPointerException carrying the resource
 * name of the first one that is missing.
 */
package com.chat.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.R;
import com.chat.base.ui.components.AvatarView;

import org.telegram.ui.Components.RLottieImageView;

public final class ItemMsgReactionsUserLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final RLottieImageView imageView;

    @NonNull
    public final TextView nameTv;

    /**
     * Private, so every instance is built by bind with all three views already found.
     */
    private ItemMsgReactionsUserLayoutBinding(@NonNull LinearLayout rootView, @NonNull AvatarView avatarView,
            @NonNull RLottieImageView imageView, @NonNull TextView nameTv) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.imageView = imageView;
        this.nameTv = nameTv;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMsgReactionsUserLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to the three-argument form with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMsgReactionsUserLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated unattached and added afterwards only when asked, so a true flag
        // needs a non-null parent; the parent still supplies layout params during inflation.
        View root = inflater.inflate(R.layout.item_msg_reactions_user_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMsgReactionsUserLayoutBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // Each failed lookup breaks out here with id left at that view. For example, a missing
        // nameTv reaches the throw with id set to R.id.nameTv after avatarView and imageView were
        // found.
        missingId: {
            id = R.id.avatarView;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.imageView;
            RLottieImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.nameTv;
            TextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            // Casting the root fails with ClassCastException if the layout's top element is not a
            // LinearLayout.
            return new ItemMsgReactionsUserLayoutBinding((LinearLayout) rootView, avatarView, imageView, nameTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
