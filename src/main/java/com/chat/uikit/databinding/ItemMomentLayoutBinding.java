/*
 * Binds the moment-feed item layout, which has nineteen required children plus the root, which is
 * also stored as momentItemRoot. The children include author and content texts, an image
 * RecyclerView, a video area with cover, duration and play controls, like and comment controls
 * with their counters, and a visibility label. Both inflate overloads end in bind. bind resolves
 * each child in the order its field is declared and stops at the first one it cannot find. Only
 * when all lookups succeed does the private constructor run, storing every reference in a final
 * field. No other state is kept, so one instance always refers to the single view tree it was
 * built from.
 */
package com.chat.uikit.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ItemMomentLayoutBinding implements ViewBinding {
    /**
     * The item root. momentItemRoot holds this same object, and getRoot returns it.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView avatarIv;
    @NonNull
    public final TextView commentTv;
    @NonNull
    public final TextView commentsTv;
    @NonNull
    public final TextView contentTv;
    @NonNull
    public final TextView deleteTv;
    /**
     * Declared as a RecyclerView, so the view with this id must be a RecyclerView or a subclass.
     */
    @NonNull
    public final RecyclerView imagesRv;
    @NonNull
    public final LinearLayout interactionsLayout;
    @NonNull
    public final TextView likeTv;
    @NonNull
    public final TextView likesTv;
    @NonNull
    public final TextView locationTv;
    @NonNull
    public final TextView mediaExpiredTv;
    /**
     * Assigned from rootView rather than found by id, so it is identical to the value getRoot
     * returns.
     */
    @NonNull
    public final LinearLayout momentItemRoot;
    @NonNull
    public final TextView moreTv;
    @NonNull
    public final TextView nameTv;
    @NonNull
    public final TextView timeTv;
    @NonNull
    public final ImageView videoCoverIv;
    @NonNull
    public final TextView videoDurationTv;
    /**
     * The only FrameLayout among the children; bind needs the view with this id to be a
     * FrameLayout.
     */
    @NonNull
    public final FrameLayout videoLayout;
    @NonNull
    public final TextView videoPlayTv;
    @NonNull
    public final TextView visibilityTv;

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemMomentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and does not attach.
        return ItemMomentLayoutBinding.inflate(inflater, null, false);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemMomentLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. A non-null parent only helps resolve the root's
        // layout parameters.
        View root = inflater.inflate(R.layout.item_moment_layout, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return ItemMomentLayoutBinding.bind(root);
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings({"UnusedReturnValue", "unused", "deprecation"})
    @NonNull
    public static ItemMomentLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id is written before every lookup, so breaking out of this block leaves it on the view
        // that was missing.
        missingId: {
            // The checks run in field order. If avatarIv and visibilityTv are both missing, only
            // avatarIv is reported, because it is checked first.
            id = R.id.avatarIv;
            ImageView avatarIv = ViewBindings.findChildViewById(rootView, id);
            if (avatarIv == null) {
                break missingId;
            }

            id = R.id.commentTv;
            TextView commentTv = ViewBindings.findChildViewById(rootView, id);
            if (commentTv == null) {
                break missingId;
            }

            id = R.id.commentsTv;
            TextView commentsTv = ViewBindings.findChildViewById(rootView, id);
            if (commentsTv == null) {
                break missingId;
            }

            id = R.id.contentTv;
            TextView contentTv = ViewBindings.findChildViewById(rootView, id);
            if (contentTv == null) {
                break missingId;
            }

            id = R.id.deleteTv;
            TextView deleteTv = ViewBindings.findChildViewById(rootView, id);
            if (deleteTv == null) {
                break missingId;
            }

            // imagesRv comes back typed as a RecyclerView, so a view of another class with this id
            // fails at the assignment.
            id = R.id.imagesRv;
            RecyclerView imagesRv = ViewBindings.findChildViewById(rootView, id);
            if (imagesRv == null) {
                break missingId;
            }

            id = R.id.interactionsLayout;
            LinearLayout interactionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (interactionsLayout == null) {
                break missingId;
            }

            id = R.id.likeTv;
            TextView likeTv = ViewBindings.findChildViewById(rootView, id);
            if (likeTv == null) {
                break missingId;
            }

            id = R.id.likesTv;
            TextView likesTv = ViewBindings.findChildViewById(rootView, id);
            if (likesTv == null) {
                break missingId;
            }

            id = R.id.locationTv;
            TextView locationTv = ViewBindings.findChildViewById(rootView, id);
            if (locationTv == null) {
                break missingId;
            }

            id = R.id.mediaExpiredTv;
            TextView mediaExpiredTv = ViewBindings.findChildViewById(rootView, id);
            if (mediaExpiredTv == null) {
                break missingId;
            }

            // No lookup is needed because the field is the root itself. A root that is not a
            // LinearLayout throws ClassCastException here, before the remaining checks run.
            LinearLayout momentItemRoot = (LinearLayout) rootView;

            id = R.id.moreTv;
            TextView moreTv = ViewBindings.findChildViewById(rootView, id);
            if (moreTv == null) {
                break missingId;
            }

            id = R.id.nameTv;
            TextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            id = R.id.timeTv;
            TextView timeTv = ViewBindings.findChildViewById(rootView, id);
            if (timeTv == null) {
                break missingId;
            }

            id = R.id.videoCoverIv;
            ImageView videoCoverIv = ViewBindings.findChildViewById(rootView, id);
            if (videoCoverIv == null) {
                break missingId;
            }

            id = R.id.videoDurationTv;
            TextView videoDurationTv = ViewBindings.findChildViewById(rootView, id);
            if (videoDurationTv == null) {
                break missingId;
            }

            // videoLayout must be a FrameLayout, unlike the other containers, which are
            // LinearLayouts.
            id = R.id.videoLayout;
            FrameLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
            if (videoLayout == null) {
                break missingId;
            }

            id = R.id.videoPlayTv;
            TextView videoPlayTv = ViewBindings.findChildViewById(rootView, id);
            if (videoPlayTv == null) {
                break missingId;
            }

            // This is the last check; passing it means all nineteen looked-up children exist.
            id = R.id.visibilityTv;
            TextView visibilityTv = ViewBindings.findChildViewById(rootView, id);
            if (visibilityTv == null) {
                break missingId;
            }

            // The arguments are in constructor parameter order. Many are TextViews, so two swapped
            // names would still compile but bind the wrong views.
            return new ItemMomentLayoutBinding((LinearLayout) rootView, avatarIv, commentTv,
                commentsTv, contentTv, deleteTv, imagesRv, interactionsLayout, likeTv, likesTv,
                locationTv, mediaExpiredTv, momentItemRoot, moreTv, nameTv, timeTv, videoCoverIv,
                videoDurationTv, videoLayout, videoPlayTv, visibilityTv);
        }
        // getResourceName turns the failing id into a readable name, so the exception identifies
        // the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Private, so bind is the only way to build an instance, and every argument has already been
     * checked as non-null.
     */
    private ItemMomentLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatarIv,
            @NonNull TextView commentTv, @NonNull TextView commentsTv, @NonNull TextView contentTv,
            @NonNull TextView deleteTv, @NonNull RecyclerView imagesRv,
            @NonNull LinearLayout interactionsLayout, @NonNull TextView likeTv,
            @NonNull TextView likesTv, @NonNull TextView locationTv,
            @NonNull TextView mediaExpiredTv, @NonNull LinearLayout momentItemRoot,
            @NonNull TextView moreTv, @NonNull TextView nameTv, @NonNull TextView timeTv,
            @NonNull ImageView videoCoverIv, @NonNull TextView videoDurationTv,
            @NonNull FrameLayout videoLayout, @NonNull TextView videoPlayTv,
            @NonNull TextView visibilityTv) {
        this.rootView = rootView;
        this.avatarIv = avatarIv;
        this.commentTv = commentTv;
        this.commentsTv = commentsTv;
        this.contentTv = contentTv;
        this.deleteTv = deleteTv;
        this.imagesRv = imagesRv;
        this.interactionsLayout = interactionsLayout;
        this.likeTv = likeTv;
        this.likesTv = likesTv;
        this.locationTv = locationTv;
        this.mediaExpiredTv = mediaExpiredTv;
        // momentItemRoot receives the same object as rootView in every instance, because bind
        // passes the root for both.
        this.momentItemRoot = momentItemRoot;
        this.moreTv = moreTv;
        this.nameTv = nameTv;
        this.timeTv = timeTv;
        this.videoCoverIv = videoCoverIv;
        this.videoDurationTv = videoDurationTv;
        this.videoLayout = videoLayout;
        this.videoPlayTv = videoPlayTv;
        this.visibilityTv = visibilityTv;
    }

    /**
     * Satisfies ViewBinding with the LinearLayout root given to bind.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
