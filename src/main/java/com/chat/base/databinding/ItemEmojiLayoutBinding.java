/*
 * Inflates or wraps the item_emoji_layout layout, giving typed access to its image view and to its
 * container. The inflate overloads feed bind, which looks up the one child, reuses the root as the
 * container, and throws with the resource name when the child is absent.
 */
package com.chat.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.R;
import com.chat.base.ui.components.FilterImageView;

public final class ItemEmojiLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FilterImageView emojiIv;

    /**
     * Same object as rootView, because bind assigns the root itself here rather than a looked-up
     * child.
     */
    @NonNull
    public final LinearLayout itemContainer;

    private ItemEmojiLayoutBinding(@NonNull LinearLayout rootView, @NonNull FilterImageView emojiIv,
            @NonNull LinearLayout itemContainer) {
        this.rootView = rootView;
        this.emojiIv = emojiIv;
        this.itemContainer = itemContainer;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemEmojiLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemEmojiLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against the parent without attaching lets the parent supply layout params;
        // when attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.item_emoji_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemEmojiLayoutBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.emojiIv;
            FilterImageView emojiIv = ViewBindings.findChildViewById(rootView, id);
            if (emojiIv != null) {
                // The container is the root itself, so it is taken from rootView by a cast instead
                // of a child lookup. A root that is not a LinearLayout throws ClassCastException
                // here.
                LinearLayout itemContainer = (LinearLayout) rootView;

                return new ItemEmojiLayoutBinding((LinearLayout) rootView, emojiIv, itemContainer);
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
