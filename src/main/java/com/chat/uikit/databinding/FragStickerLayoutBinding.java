/*
 * Holds typed references to the views of the frag_sticker_layout layout so callers can reach them
 * without repeated id lookups. Both inflate methods inflate that layout and pass its root to bind.
 * bind resolves all nine child views by id and only then builds the instance, and it can also wrap
 * a root inflated elsewhere. Every reference is final and set once in the private constructor, so
 * an instance stays tied to the one view tree it was built from.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.chat.base.ui.components.FilterImageView;
import com.chat.uikit.R;

import org.telegram.ui.Components.RLottieImageView;

public final class FragStickerLayoutBinding implements ViewBinding {
    /**
     * Returns the LinearLayout passed to bind, which is the outermost view of the inflated tree
     * and the one to attach to a window or parent.
     */
    @NonNull
    public final LinearLayout getRoot() {
        return rootView;
    }

    public final AppCompatImageView addBtnIv;

    public final AppCompatImageView deleteIv;

    public final LinearLayout frgStickerBottom;

    public final FilterImageView ivDefaultEmoji;

    public final RLottieImageView ivLikeEmoji;

    public final LinearLayout llyDefaultEmoji;

    public final LinearLayout llyLike;

    public final RecyclerView stickTitlesList;

    public final ViewPager2 stickVP;

    /**
     * Private so that instances come only from bind, which has already checked that every argument
     * was found in the tree.
     */
    private FragStickerLayoutBinding(LinearLayout rootView, AppCompatImageView addBtnIv,
            AppCompatImageView deleteIv, LinearLayout frgStickerBottom,
            FilterImageView ivDefaultEmoji, RLottieImageView ivLikeEmoji,
            LinearLayout llyDefaultEmoji, LinearLayout llyLike, RecyclerView stickTitlesList,
            ViewPager2 stickVP) {
        this.rootView = rootView;
        this.addBtnIv = addBtnIv;
        this.deleteIv = deleteIv;
        this.frgStickerBottom = frgStickerBottom;
        this.ivDefaultEmoji = ivDefaultEmoji;
        this.ivLikeEmoji = ivLikeEmoji;
        this.llyDefaultEmoji = llyDefaultEmoji;
        this.llyLike = llyLike;
        this.stickTitlesList = stickTitlesList;
        this.stickVP = stickVP;
    }

    private final LinearLayout rootView;

    @NonNull
    public static FragStickerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false still lets parent supply layout parameters for the root. The view is then
        // added by hand so that bind always gets the layout's own root, not parent, which inflate
        // would return if it attached.
        View root = inflater.inflate(R.layout.frag_sticker_layout, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragStickerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means the root gets no layout parameters from a container until the caller
        // adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragStickerLayoutBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after any break, it still holds the id of
        // the lookup that failed.
        int id;
        // Lookups run in a fixed order, and the first missing view breaks out before the
        // constructor. For example, if deleteIv is absent, addBtnIv is found, id is left at
        // R.id.deleteIv, and the seven later views are never searched.
        missingId: {
            id = R.id.addBtnIv;
            AppCompatImageView addBtnIv = ViewBindings.findChildViewById(rootView, id);
            if (addBtnIv == null) {
                break missingId;
            }

            id = R.id.deleteIv;
            AppCompatImageView deleteIv = ViewBindings.findChildViewById(rootView, id);
            if (deleteIv == null) {
                break missingId;
            }

            id = R.id.frgStickerBottom;
            LinearLayout frgStickerBottom = ViewBindings.findChildViewById(rootView, id);
            if (frgStickerBottom == null) {
                break missingId;
            }

            id = R.id.ivDefaultEmoji;
            FilterImageView ivDefaultEmoji = ViewBindings.findChildViewById(rootView, id);
            if (ivDefaultEmoji == null) {
                break missingId;
            }

            id = R.id.ivLikeEmoji;
            RLottieImageView ivLikeEmoji = ViewBindings.findChildViewById(rootView, id);
            if (ivLikeEmoji == null) {
                break missingId;
            }

            id = R.id.llyDefaultEmoji;
            LinearLayout llyDefaultEmoji = ViewBindings.findChildViewById(rootView, id);
            if (llyDefaultEmoji == null) {
                break missingId;
            }

            id = R.id.llyLike;
            LinearLayout llyLike = ViewBindings.findChildViewById(rootView, id);
            if (llyLike == null) {
                break missingId;
            }

            id = R.id.stickTitlesList;
            RecyclerView stickTitlesList = ViewBindings.findChildViewById(rootView, id);
            if (stickTitlesList == null) {
                break missingId;
            }

            id = R.id.stickVP;
            ViewPager2 stickVP = ViewBindings.findChildViewById(rootView, id);
            if (stickVP == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a LinearLayout; any other root type fails here
            // with ClassCastException instead of the missing-id error.
            return new FragStickerLayoutBinding((LinearLayout) rootView, addBtnIv, deleteIv,
                    frgStickerBottom, ivDefaultEmoji, ivLikeEmoji, llyDefaultEmoji, llyLike,
                    stickTitlesList, stickVP);
        }
        // Reached only through a break. getResourceName turns the numeric id back into its
        // package:type/entry name so the message names the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
