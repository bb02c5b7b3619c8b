/*
 * Binds the item_collection_audio_layout layout: an avatar, three text views for duration, name
 * and time, and the LinearLayout root, which is also exposed as itemRoot. inflate creates the tree
 * and passes its root to bind. bind looks up each child by id and throws on the first one missing
 * before the private constructor stores the views.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;

public final class ItemCollectionAudioLayoutBinding implements ViewBinding {
    /**
     * Returns the LinearLayout root, the same object as itemRoot.
     */
    @NonNull
    @Override
    public final LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final LinearLayout itemRoot;

    @NonNull
    public final TextView tvAudioDuration;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvTime;

    /**
     * Receives the root twice, as rootView and as itemRoot, so both fields refer to one
     * LinearLayout.
     */
    private ItemCollectionAudioLayoutBinding(@NonNull LinearLayout rootView, @NonNull AvatarView avatarView, @NonNull LinearLayout itemRoot, @NonNull TextView tvAudioDuration, @NonNull TextView tvName, @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.itemRoot = itemRoot;
        this.tvAudioDuration = tvAudioDuration;
        this.tvName = tvName;
        this.tvTime = tvTime;
    }

    private final LinearLayout rootView;

    @NonNull
    public static ItemCollectionAudioLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that bind gets the root; it is added to parent only when
        // attachToParent is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.item_collection_audio_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCollectionAudioLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCollectionAudioLayoutBinding bind(@NonNull View rootView) {
        // Updated before each child lookup so that, after a break, it names the view that was not
        // found.
        int id;
        // Checks run avatarView, tvAudioDuration, tvName, tvTime. For example, a missing tvName
        // leaves id at R.id.tvName, so tvTime is never searched.
        missingId: {
            id = R.id.avatarView;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            // itemRoot is the root cast again, not a looked-up child. id is not changed here,
            // which has no effect because the next check sets id first.
            LinearLayout itemRoot = (LinearLayout) rootView;

            id = R.id.tvAudioDuration;
            TextView tvAudioDuration = ViewBindings.findChildViewById(rootView, id);
            if (tvAudioDuration == null) {
                break missingId;
            }

            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tvTime;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            // Casting the root to LinearLayout throws ClassCastException if the layout's root has
            // another type; the cast at itemRoot already fails in that case.
            return new ItemCollectionAudioLayoutBinding((LinearLayout) rootView, avatarView, itemRoot,
                    tvAudioDuration, tvName, tvTime);
        }
        // Converts the id of the first missing view into its resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
