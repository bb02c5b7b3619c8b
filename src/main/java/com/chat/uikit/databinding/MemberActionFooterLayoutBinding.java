/*
 * Gives typed access to the delete icon, add text and action row of the
 * member_action_footer_layout layout. The inflate overloads hand the freshly inflated view to
 * bind, which searches for the two children it looks up by ID and reuses the root for the row. It
 * throws on the first missing child, so a binding it returns has no null fields.
 */
package com.chat.uikit.databinding;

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

/**
 * Instances come only from bind because the constructor is private, and the final fields fix the
 * views for the binding's lifetime.
 */
public final class MemberActionFooterLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivActionDel;

  @NonNull
  public final LinearLayout llyAction;

  @NonNull
  public final TextView tvActionAdd;

  private MemberActionFooterLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivActionDel, @NonNull LinearLayout llyAction,
      @NonNull TextView tvActionAdd) {
    this.rootView = rootView;
    this.ivActionDel = ivActionDel;
    this.llyAction = llyAction;
    this.tvActionAdd = tvActionAdd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberActionFooterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root that has default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemberActionFooterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only parent's layout params are used during inflation, and the view is attached afterwards
    // when attachToParent is true. That case needs a non-null parent.
    View root = inflater.inflate(R.layout.member_action_footer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberActionFooterLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If ivActionDel is missing, the check stops here and tvActionAdd is never searched, so only
      // the first absent ID is reported.
      id = R.id.ivActionDel;
      ImageView ivActionDel = ViewBindings.findChildViewById(rootView, id);
      if (ivActionDel == null) {
        break missingId;
      }

      // llyAction is the root view itself, not a child found by ID. It needs no null check, and
      // llyAction and getRoot() return the same object. A non-LinearLayout root fails this cast
      // with ClassCastException.
      LinearLayout llyAction = (LinearLayout) rootView;

      id = R.id.tvActionAdd;
      TextView tvActionAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvActionAdd == null) {
        break missingId;
      }

      return new MemberActionFooterLayoutBinding((LinearLayout) rootView, ivActionDel, llyAction,
          tvActionAdd);
    }
    // id still holds the last ID tried, which is the missing one, and getResourceName turns it
    // into package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
