/*
 * Inflates or wraps the item_msg_reaction_popup layout, exposing its content layout, count text
 * and animated image view. inflate creates the view tree and hands it to bind. Bind checks the
 * three children in order and either constructs the binding or throws naming the first absent id.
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

import org.telegram.ui.Components.RLottieImageView;

public final class ItemMsgReactionPopupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView countTv;

    @NonNull
    public final RLottieImageView imageView;

    /**
     * Only bind calls this, after confirming that all three views exist.
     */
    private ItemMsgReactionPopupBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
            @NonNull TextView countTv, @NonNull RLottieImageView imageView) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.countTv = countTv;
        this.imageView = imageView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMsgReactionPopupBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the root gets no parent-derived layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMsgReactionPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false here and calling addView afterwards keeps the layout params from parent
        // while attaching only on request; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.item_msg_reaction_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMsgReactionPopupBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // Lookups run in the order contentLayout, countTv, imageView. If both countTv and
        // imageView were missing, only countTv would be reported, because the block exits at the
        // first null.
        missingId: {
            id = R.id.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.countTv;
            TextView countTv = ViewBindings.findChildViewById(rootView, id);
            if (countTv == null) {
                break missingId;
            }

            id = R.id.imageView;
            RLottieImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            return new ItemMsgReactionPopupBinding((LinearLayout) rootView, contentLayout, countTv, imageView);
        }
        // Reached only through a break, so id names the view that was not found, and
        // getResourceName turns it into a readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
