/*
 * Binds the live-highlight item layout: a cover image and four text views for host, initial,
 * status and title. inflate builds the view tree and forwards its root to bind. bind finds each
 * child in turn and either constructs the binding or throws a NullPointerException naming the
 * missing id. The binding stores only these references, fixed at construction, and returns the
 * root through getRoot.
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

import com.chat.uikit.R;

public final class ItemLiveHighlightBinding implements ViewBinding {
    /**
     * Private; callers reach the root LinearLayout through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView liveHighlightCover;
    @NonNull
    public final TextView liveHighlightHost;
    @NonNull
    public final TextView liveHighlightInitial;
    @NonNull
    public final TextView liveHighlightStatus;
    @NonNull
    public final TextView liveHighlightTitle;

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemLiveHighlightBinding inflate(@NonNull LayoutInflater inflater) {
        // The unqualified calls here and below resolve to this class's own static overloads.
        return inflate(inflater, null, false);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemLiveHighlightBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false at this point. The root is attached in the next step only
        // when the caller asks for it.
        View root = inflater.inflate(R.layout.item_live_highlight, parent, false);
        // With attachToParent true, a null parent fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        // Any missing child makes bind throw, so the inflated view is discarded by the caller's
        // failure.
        return bind(root);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemLiveHighlightBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each step records the id first, so a break from this block leaves id on the view that
        // failed.
        missingId: {
            // The cover must resolve to an ImageView, and every other child to a TextView.
            id = R.id.liveHighlightCover;
            ImageView liveHighlightCover = ViewBindings.findChildViewById(rootView, id);
            if (liveHighlightCover == null) {
                break missingId;
            }

            id = R.id.liveHighlightHost;
            TextView liveHighlightHost = ViewBindings.findChildViewById(rootView, id);
            if (liveHighlightHost == null) {
                break missingId;
            }

            id = R.id.liveHighlightInitial;
            TextView liveHighlightInitial = ViewBindings.findChildViewById(rootView, id);
            if (liveHighlightInitial == null) {
                break missingId;
            }

            id = R.id.liveHighlightStatus;
            TextView liveHighlightStatus = ViewBindings.findChildViewById(rootView, id);
            if (liveHighlightStatus == null) {
                break missingId;
            }

            id = R.id.liveHighlightTitle;
            TextView liveHighlightTitle = ViewBindings.findChildViewById(rootView, id);
            if (liveHighlightTitle == null) {
                break missingId;
            }

            // All five children were found, and the root is cast to LinearLayout for the private
            // field.
            return new ItemLiveHighlightBinding((LinearLayout) rootView, liveHighlightCover,
                liveHighlightHost, liveHighlightInitial, liveHighlightStatus, liveHighlightTitle);
        }
        // For example, if only liveHighlightStatus is missing, the first three lookups succeed,
        // the fourth breaks out, and the message carries that id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ItemLiveHighlightBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView liveHighlightCover, @NonNull TextView liveHighlightHost,
            @NonNull TextView liveHighlightInitial, @NonNull TextView liveHighlightStatus,
            @NonNull TextView liveHighlightTitle) {
        this.rootView = rootView;
        this.liveHighlightCover = liveHighlightCover;
        this.liveHighlightHost = liveHighlightHost;
        this.liveHighlightInitial = liveHighlightInitial;
        this.liveHighlightStatus = liveHighlightStatus;
        this.liveHighlightTitle = liveHighlightTitle;
    }

    /**
     * Returns the LinearLayout passed to bind, as the ViewBinding interface requires.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
