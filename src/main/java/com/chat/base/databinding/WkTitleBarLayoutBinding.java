/*
 * Inflates or wraps the wk_title_bar_layout layout and exposes fifteen of its views as typed
 * fields: plain views, image views, text views, layouts, a MaterialButton and a
 * RadialProgressView. The inflate overloads create the view tree and pass it to bind. Bind looks
 * up each child in a fixed order and constructs the binding only when all fifteen are present. The
 * first absent child stops the lookups and is reported by resource name in a NullPointerException.
 */
package com.chat.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.R;
import com.chat.base.ui.components.RadialProgressView;
import com.google.android.material.button.MaterialButton;

public final class WkTitleBarLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView backIv;

    /**
     * Typed as a plain View, so callers get no widget-specific methods without a cast;
     * titleBottomLinView below is typed the same way.
     */
    @NonNull
    public final View statusBarView;

    @NonNull
    public final TextView subtitleTv;

    @NonNull
    public final RelativeLayout titleBarLayout;

    @NonNull
    public final View titleBottomLinView;

    @NonNull
    public final LinearLayout titleCenterLayout;

    @NonNull
    public final TextView titleCenterTv;

    @NonNull
    public final LinearLayout titleEndView;

    @NonNull
    public final MaterialButton titleRightBtn;

    @NonNull
    public final AppCompatImageView titleRightIv;

    @NonNull
    public final AppCompatImageView titleRightIvLeft;

    @NonNull
    public final LinearLayout titleRightLayout;

    @NonNull
    public final RadialProgressView titleRightLoadingIv;

    /**
     * titleRightTV and titleRightTv are separate fields bound to two ids that differ only in
     * letter case. Each is a distinct lookup in bind, so changing one does not affect the other.
     */
    @NonNull
    public final TextView titleRightTV;

    @NonNull
    public final TextView titleRightTv;

    /**
     * Private, and bind is its only caller, passing the views in the same order as these
     * parameters; adding a view means updating the field list, this signature and the call in bind
     * together.
     */
    private WkTitleBarLayoutBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView backIv,
            @NonNull View statusBarView, @NonNull TextView subtitleTv, @NonNull RelativeLayout titleBarLayout,
            @NonNull View titleBottomLinView, @NonNull LinearLayout titleCenterLayout, @NonNull TextView titleCenterTv,
            @NonNull LinearLayout titleEndView, @NonNull MaterialButton titleRightBtn,
            @NonNull AppCompatImageView titleRightIv, @NonNull AppCompatImageView titleRightIvLeft,
            @NonNull LinearLayout titleRightLayout, @NonNull RadialProgressView titleRightLoadingIv,
            @NonNull TextView titleRightTV, @NonNull TextView titleRightTv) {
        this.rootView = rootView;
        this.backIv = backIv;
        this.statusBarView = statusBarView;
        this.subtitleTv = subtitleTv;
        this.titleBarLayout = titleBarLayout;
        this.titleBottomLinView = titleBottomLinView;
        this.titleCenterLayout = titleCenterLayout;
        this.titleCenterTv = titleCenterTv;
        this.titleEndView = titleEndView;
        this.titleRightBtn = titleRightBtn;
        this.titleRightIv = titleRightIv;
        this.titleRightIvLeft = titleRightIvLeft;
        this.titleRightLayout = titleRightLayout;
        this.titleRightLoadingIv = titleRightLoadingIv;
        this.titleRightTV = titleRightTV;
        this.titleRightTv = titleRightTv;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the root typed as LinearLayout, narrowing the View return type of
        // ViewBinding.getRoot.
        return rootView;
    }

    @NonNull
    public static WkTitleBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's XML layout_ attributes are not applied and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WkTitleBarLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent with attach set to false gives the root the parent's layout
        // params. The addView below attaches only on request and needs parent to be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.wk_title_bar_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WkTitleBarLayoutBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // The block holds fifteen lookups in field order, and any null breaks out with id still
        // naming that view. For example, if titleRightBtn is missing, the eight lookups before it
        // have succeeded, the error reports titleRightBtn, and the later views are never searched.
        missingId: {
            id = R.id.backIv;
            AppCompatImageView backIv = ViewBindings.findChildViewById(rootView, id);
            if (backIv == null) {
                break missingId;
            }

            id = R.id.statusBarView;
            View statusBarView = ViewBindings.findChildViewById(rootView, id);
            if (statusBarView == null) {
                break missingId;
            }

            id = R.id.subtitleTv;
            TextView subtitleTv = ViewBindings.findChildViewById(rootView, id);
            if (subtitleTv == null) {
                break missingId;
            }

            id = R.id.titleBarLayout;
            RelativeLayout titleBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleBarLayout == null) {
                break missingId;
            }

            id = R.id.titleBottomLinView;
            View titleBottomLinView = ViewBindings.findChildViewById(rootView, id);
            if (titleBottomLinView == null) {
                break missingId;
            }

            id = R.id.titleCenterLayout;
            LinearLayout titleCenterLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleCenterLayout == null) {
                break missingId;
            }

            id = R.id.titleCenterTv;
            TextView titleCenterTv = ViewBindings.findChildViewById(rootView, id);
            if (titleCenterTv == null) {
                break missingId;
            }

            id = R.id.titleEndView;
            LinearLayout titleEndView = ViewBindings.findChildViewById(rootView, id);
            if (titleEndView == null) {
                break missingId;
            }

            id = R.id.titleRightBtn;
            MaterialButton titleRightBtn = ViewBindings.findChildViewById(rootView, id);
            if (titleRightBtn == null) {
                break missingId;
            }

            id = R.id.titleRightIv;
            AppCompatImageView titleRightIv = ViewBindings.findChildViewById(rootView, id);
            if (titleRightIv == null) {
                break missingId;
            }

            id = R.id.titleRightIvLeft;
            AppCompatImageView titleRightIvLeft = ViewBindings.findChildViewById(rootView, id);
            if (titleRightIvLeft == null) {
                break missingId;
            }

            id = R.id.titleRightLayout;
            LinearLayout titleRightLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleRightLayout == null) {
                break missingId;
            }

            id = R.id.titleRightLoadingIv;
            RadialProgressView titleRightLoadingIv = ViewBindings.findChildViewById(rootView, id);
            if (titleRightLoadingIv == null) {
                break missingId;
            }

            // This lookup and the next use ids that differ only by case, so the layout must define
            // both for bind to succeed.
            id = R.id.titleRightTV;
            TextView titleRightTV = ViewBindings.findChildViewById(rootView, id);
            if (titleRightTV == null) {
                break missingId;
            }

            id = R.id.titleRightTv;
            TextView titleRightTv = ViewBindings.findChildViewById(rootView, id);
            if (titleRightTv == null) {
                break missingId;
            }

            // All fifteen checks have passed; the root cast requires the layout's top element to
            // be a LinearLayout, otherwise it throws ClassCastException.
            return new WkTitleBarLayoutBinding((LinearLayout) rootView, backIv, statusBarView, subtitleTv,
                    titleBarLayout, titleBottomLinView, titleCenterLayout, titleCenterTv, titleEndView, titleRightBtn,
                    titleRightIv, titleRightIvLeft, titleRightLayout, titleRightLoadingIv, titleRightTV, titleRightTv);
        }
        // Only reachable through a break, so id is the first view that was not found;
        // getResourceName turns it into a readable name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
