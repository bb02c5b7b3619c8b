/*
 * Wraps the user-detail screen's view tree in one object with a typed, final, non-null field for
 * each of 26 named views. Callers either inflate the layout resource through one of the two
 * inflate methods, or hand an existing root to bind. Both inflate paths end in bind. bind looks up
 * every view by id in a fixed order and only then calls the private constructor. The first lookup
 * that comes back empty aborts the whole binding with a NullPointerException naming that id, so an
 * instance never exists with some of its fields unset.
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
import com.google.android.material.button.MaterialButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActUserDetailLayoutBinding implements ViewBinding {
    /**
     * The same object bind received, cast to LinearLayout. Every public field below was found by
     * searching under this view, so they all belong to one tree and share its lifetime.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Like each public field, this is assigned exactly once, in the private constructor. bind
     * reaches that constructor only after all 26 lookups returned non-null, so callers can
     * dereference these fields without null checks.
     */
    @NonNull
    public final MaterialButton accountDisabledBackBtn;

    @NonNull
    public final LinearLayout accountDisabledLayout;

    @NonNull
    public final TextView appIdNumLeftTv;

    @NonNull
    public final TextView appIdNumTv;

    @NonNull
    public final MaterialButton applyBtn;

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final TextView blacklistDescTv;

    @NonNull
    public final TextView blacklistTv;

    @NonNull
    public final LinearLayout complaintLayout;

    @NonNull
    public final LinearLayout deleteLayout;

    @NonNull
    public final LinearLayout fromLayout;

    @NonNull
    public final LinearLayout identityLayout;

    @NonNull
    public final LinearLayout inGroupNameLayout;

    @NonNull
    public final TextView inGroupNameTv;

    @NonNull
    public final LinearLayout joinGroupWayLayout;

    @NonNull
    public final TextView joinGroupWayTv;

    @NonNull
    public final TextView nameTv;

    @NonNull
    public final LinearLayout nickNameLayout;

    @NonNull
    public final TextView nickNameTv;

    @NonNull
    public final LinearLayout otherLayout;

    @NonNull
    public final LinearLayout pushBlackLayout;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final LinearLayout remarkLayout;

    @NonNull
    public final MaterialButton sendMsgBtn;

    @NonNull
    public final AppCompatImageView sexIv;

    @NonNull
    public final TextView sourceFromTv;

    /**
     * Private, so bind is the only way to build an instance, and every instance has passed the
     * full set of lookups. The constructor itself does no checking and just stores what it is
     * given.
     */
    private ActUserDetailLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton accountDisabledBackBtn, @NonNull LinearLayout accountDisabledLayout,
            @NonNull TextView appIdNumLeftTv, @NonNull TextView appIdNumTv, @NonNull MaterialButton applyBtn,
            @NonNull AvatarView avatarView, @NonNull TextView blacklistDescTv, @NonNull TextView blacklistTv,
            @NonNull LinearLayout complaintLayout, @NonNull LinearLayout deleteLayout,
            @NonNull LinearLayout fromLayout, @NonNull LinearLayout identityLayout,
            @NonNull LinearLayout inGroupNameLayout, @NonNull TextView inGroupNameTv,
            @NonNull LinearLayout joinGroupWayLayout, @NonNull TextView joinGroupWayTv, @NonNull TextView nameTv,
            @NonNull LinearLayout nickNameLayout, @NonNull TextView nickNameTv, @NonNull LinearLayout otherLayout,
            @NonNull LinearLayout pushBlackLayout, @NonNull SmartRefreshLayout refreshLayout,
            @NonNull LinearLayout remarkLayout, @NonNull MaterialButton sendMsgBtn, @NonNull AppCompatImageView sexIv,
            @NonNull TextView sourceFromTv) {
        this.rootView = rootView;
        this.accountDisabledBackBtn = accountDisabledBackBtn;
        this.accountDisabledLayout = accountDisabledLayout;
        this.appIdNumLeftTv = appIdNumLeftTv;
        this.appIdNumTv = appIdNumTv;
        this.applyBtn = applyBtn;
        this.avatarView = avatarView;
        this.blacklistDescTv = blacklistDescTv;
        this.blacklistTv = blacklistTv;
        this.complaintLayout = complaintLayout;
        this.deleteLayout = deleteLayout;
        this.fromLayout = fromLayout;
        this.identityLayout = identityLayout;
        this.inGroupNameLayout = inGroupNameLayout;
        this.inGroupNameTv = inGroupNameTv;
        this.joinGroupWayLayout = joinGroupWayLayout;
        this.joinGroupWayTv = joinGroupWayTv;
        this.nameTv = nameTv;
        this.nickNameLayout = nickNameLayout;
        this.nickNameTv = nickNameTv;
        this.otherLayout = otherLayout;
        this.pushBlackLayout = pushBlackLayout;
        this.refreshLayout = refreshLayout;
        this.remarkLayout = remarkLayout;
        this.sendMsgBtn = sendMsgBtn;
        this.sexIv = sexIv;
        this.sourceFromTv = sourceFromTv;
    }

    /**
     * Narrows ViewBinding's View return type to LinearLayout. Callers get the concrete root type
     * without casting, for example to pass it straight to setContentView or addView.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment. The root therefore gets no LayoutParams from a
     * parent, and the caller must place it in a hierarchy itself.
     */
    @NonNull
    public static ActUserDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Preconditions: when attachToParent is true, parent must be non-null, because parent.addView
     * is called on it directly; a null parent with true throws NullPointerException. When
     * attachToParent is false, parent may be null or not; if present, it only informs inflation
     * and is never modified.
     */
    @NonNull
    public static ActUserDetailLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed so the inflater can generate LayoutParams of the parent's type. The
        // attach flag is forced to false because LayoutInflater returns the parent rather than the
        // inflated root when attaching, and bind needs the root itself.
        View root = inflater.inflate(R.layout.act_user_detail_layout, parent, false);
        if (attachToParent) {
            // Attaching happens here, after inflation, so the view that bind receives is always
            // the layout's own root in both branches.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView must be the LinearLayout at the top of this layout, or the final cast
     * throws ClassCastException. Each lookup result is assigned to a variable of a concrete widget
     * type. A view whose id matches but whose class does not therefore fails with
     * ClassCastException at that step, not with the missing-view error.
     */
    @NonNull
    public static ActUserDetailLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Every break out of this labeled block skips the return and lands on the error code after
        // it. At that point id still holds the resource id of the lookup that failed. The only way
        // past the block without throwing is to succeed at all 26 lookups.
        missingId: {
            // The lookup order fixes which id gets reported. If both applyBtn and sexIv were
            // absent, the search stops at the fifth step, and the exception names applyBtn, never
            // sexIv.
            id = R.id.accountDisabledBackBtn;
            // findChildViewById returns null rather than throwing when nothing under rootView
            // carries the id. That null is what each following check turns into a break.
            MaterialButton accountDisabledBackBtn = ViewBindings.findChildViewById(rootView, id);
            if (accountDisabledBackBtn == null) {
                break missingId;
            }

            id = R.id.accountDisabledLayout;
            LinearLayout accountDisabledLayout = ViewBindings.findChildViewById(rootView, id);
            if (accountDisabledLayout == null) {
                break missingId;
            }

            id = R.id.appIdNumLeftTv;
            TextView appIdNumLeftTv = ViewBindings.findChildViewById(rootView, id);
            if (appIdNumLeftTv == null) {
                break missingId;
            }

            id = R.id.appIdNumTv;
            TextView appIdNumTv = ViewBindings.findChildViewById(rootView, id);
            if (appIdNumTv == null) {
                break missingId;
            }

            id = R.id.applyBtn;
            MaterialButton applyBtn = ViewBindings.findChildViewById(rootView, id);
            if (applyBtn == null) {
                break missingId;
            }

            id = R.id.avatarView;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.blacklistDescTv;
            TextView blacklistDescTv = ViewBindings.findChildViewById(rootView, id);
            if (blacklistDescTv == null) {
                break missingId;
            }

            id = R.id.blacklistTv;
            TextView blacklistTv = ViewBindings.findChildViewById(rootView, id);
            if (blacklistTv == null) {
                break missingId;
            }

            id = R.id.complaintLayout;
            LinearLayout complaintLayout = ViewBindings.findChildViewById(rootView, id);
            if (complaintLayout == null) {
                break missingId;
            }

            id = R.id.deleteLayout;
            LinearLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
            if (deleteLayout == null) {
                break missingId;
            }

            id = R.id.fromLayout;
            LinearLayout fromLayout = ViewBindings.findChildViewById(rootView, id);
            if (fromLayout == null) {
                break missingId;
            }

            id = R.id.identityLayout;
            LinearLayout identityLayout = ViewBindings.findChildViewById(rootView, id);
            if (identityLayout == null) {
                break missingId;
            }

            id = R.id.inGroupNameLayout;
            LinearLayout inGroupNameLayout = ViewBindings.findChildViewById(rootView, id);
            if (inGroupNameLayout == null) {
                break missingId;
            }

            id = R.id.inGroupNameTv;
            TextView inGroupNameTv = ViewBindings.findChildViewById(rootView, id);
            if (inGroupNameTv == null) {
                break missingId;
            }

            id = R.id.joinGroupWayLayout;
            LinearLayout joinGroupWayLayout = ViewBindings.findChildViewById(rootView, id);
            if (joinGroupWayLayout == null) {
                break missingId;
            }

            id = R.id.joinGroupWayTv;
            TextView joinGroupWayTv = ViewBindings.findChildViewById(rootView, id);
            if (joinGroupWayTv == null) {
                break missingId;
            }

            id = R.id.nameTv;
            TextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            id = R.id.nickNameLayout;
            LinearLayout nickNameLayout = ViewBindings.findChildViewById(rootView, id);
            if (nickNameLayout == null) {
                break missingId;
            }

            id = R.id.nickNameTv;
            TextView nickNameTv = ViewBindings.findChildViewById(rootView, id);
            if (nickNameTv == null) {
                break missingId;
            }

            id = R.id.otherLayout;
            LinearLayout otherLayout = ViewBindings.findChildViewById(rootView, id);
            if (otherLayout == null) {
                break missingId;
            }

            id = R.id.pushBlackLayout;
            LinearLayout pushBlackLayout = ViewBindings.findChildViewById(rootView, id);
            if (pushBlackLayout == null) {
                break missingId;
            }

            // The declared type here is the SmartRefreshLayout widget class, so the view carrying
            // this id must be that class or a subclass for the assignment to succeed.
            id = R.id.refreshLayout;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.remarkLayout;
            LinearLayout remarkLayout = ViewBindings.findChildViewById(rootView, id);
            if (remarkLayout == null) {
                break missingId;
            }

            id = R.id.sendMsgBtn;
            MaterialButton sendMsgBtn = ViewBindings.findChildViewById(rootView, id);
            if (sendMsgBtn == null) {
                break missingId;
            }

            id = R.id.sexIv;
            AppCompatImageView sexIv = ViewBindings.findChildViewById(rootView, id);
            if (sexIv == null) {
                break missingId;
            }

            id = R.id.sourceFromTv;
            TextView sourceFromTv = ViewBindings.findChildViewById(rootView, id);
            if (sourceFromTv == null) {
                break missingId;
            }

            // The root is cast only after every child lookup has succeeded. A wrong root type is
            // therefore reported only when all ids were found.
            return new ActUserDetailLayoutBinding((LinearLayout) rootView, accountDisabledBackBtn,
                    accountDisabledLayout, appIdNumLeftTv, appIdNumTv, applyBtn, avatarView, blacklistDescTv,
                    blacklistTv, complaintLayout, deleteLayout, fromLayout, identityLayout, inGroupNameLayout,
                    inGroupNameTv, joinGroupWayLayout, joinGroupWayTv, nameTv, nickNameLayout, nickNameTv,
                    otherLayout, pushBlackLayout, refreshLayout, remarkLayout, sendMsgBtn, sexIv, sourceFromTv);
        }
        // getResourceName turns the numeric id into its full "package:id/name" form, so the
        // message shows a readable name instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        // The error is deliberately a NullPointerException, matching the @NonNull guarantee that
        // the fields would otherwise break. Callers catching a different exception type will not
        // intercept it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
