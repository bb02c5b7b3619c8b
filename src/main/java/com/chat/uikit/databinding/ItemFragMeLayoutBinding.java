/*
 * Wraps the "me" item layout and exposes its four required child views as final fields. The
 * inflate overloads create the tree from the layout resource and pass the root to bind. bind
 * resolves each child in a fixed order and either builds the binding or throws naming the first id
 * it could not find. getRoot returns the LinearLayout that bind was given.
 */
package com.chat.uikit.databinding;

import android.annotation.SuppressLint;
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

import com.chat.uikit.R;

public final class ItemFragMeLayoutBinding implements ViewBinding {
    /**
     * Set once by the constructor; getRoot returns this same instance.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View bottomView;
    @NonNull
    public final TextView descTv;
    @NonNull
    public final AppCompatImageView imageView;
    @NonNull
    public final TextView nameTv;

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemFragMeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // The root is inflated detached and without a parent, so it still has to be added to a
        // container by the caller.
        return ItemFragMeLayoutBinding.inflate(inflater, null, false);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemFragMeLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false; attaching, if requested, is done on the next lines.
        View root = inflater.inflate(R.layout.item_frag_me_layout, parent, false);
        // Calling with attachToParent true and a null parent fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return ItemFragMeLayoutBinding.bind(root);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemFragMeLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Lookups run in field order; the first null result jumps past the return to the error
        // path with id still set.
        missingId: {
            // bottomView is declared as a plain View, so a widget of any class carrying this id
            // satisfies the check.
            id = R.id.bottomView;
            View bottomView = ViewBindings.findChildViewById(rootView, id);
            if (bottomView == null) {
                break missingId;
            }

            id = R.id.descTv;
            TextView descTv = ViewBindings.findChildViewById(rootView, id);
            if (descTv == null) {
                break missingId;
            }

            id = R.id.imageView;
            AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.nameTv;
            TextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            // Reached only when all four lookups returned non-null views.
            return new ItemFragMeLayoutBinding((LinearLayout) rootView, bottomView, descTv,
                imageView, nameTv);
        }
        // getResourceName turns the numeric id into its readable resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ItemFragMeLayoutBinding(@NonNull LinearLayout rootView, @NonNull View bottomView,
            @NonNull TextView descTv, @NonNull AppCompatImageView imageView,
            @NonNull TextView nameTv) {
        this.rootView = rootView;
        this.bottomView = bottomView;
        this.descTv = descTv;
        this.imageView = imageView;
        this.nameTv = nameTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
