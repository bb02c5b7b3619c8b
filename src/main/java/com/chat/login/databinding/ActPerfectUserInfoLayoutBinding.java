/*
 * View binding for the profile-completion layout. inflate creates the layout and hands it to bind,
 * which finds the two child views by ID and wraps them together with the root. A binding is built
 * only when every view is found; otherwise bind throws and names the first ID it could not find.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.login.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binds R.layout.act_perfect_user_info_layout: a LinearLayout root with the name field and the
 * confirm button.
 */
public final class ActPerfectUserInfoLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText nameEt;

  @NonNull
  public final MaterialButton sureBtn;

  private ActPerfectUserInfoLayoutBinding(@NonNull LinearLayout rootView, @NonNull AppCompatEditText nameEt,
      @NonNull MaterialButton sureBtn) {
    this.rootView = rootView;
    this.nameEt = nameEt;
    this.sureBtn = sureBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActPerfectUserInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActPerfectUserInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the view afterwards still lets parent supply
    // the layout parameters. Passing attachToParent as true needs a non-null parent.
    View root = inflater.inflate(R.layout.act_perfect_user_info_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActPerfectUserInfoLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last ID looked up. A break out of this block therefore leaves it on the
    // view that was not found, which is the ID the exception message reports.
    missingId: {
      id = R.id.nameEt;
      AppCompatEditText nameEt = ViewBindings.findChildViewById(rootView, id);
      if (nameEt == null) {
        break missingId;
      }

      id = R.id.sureBtn;
      MaterialButton sureBtn = ViewBindings.findChildViewById(rootView, id);
      if (sureBtn == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActPerfectUserInfoLayoutBinding((LinearLayout) rootView, nameEt, sureBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
