/*
 * Binds the single button of R.layout.act_reset_password_success to a field under a LinearLayout
 * root. Either inflate method ends in bind, which throws a NullPointerException when the button is
 * absent.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.login.R;
import com.google.android.material.button.MaterialButton;

public final class ActResetPasswordSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton returnLoginBtn;

  private ActResetPasswordSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton returnLoginBtn) {
    this.rootView = rootView;
    this.returnLoginBtn = returnLoginBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActResetPasswordSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActResetPasswordSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params here. Attaching happens below and requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.act_reset_password_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With only one view to check there is no labeled block: the lookup is tested directly and the
   * exception is built in place.
   */
  @NonNull
  public static ActResetPasswordSuccessBinding bind(@NonNull View rootView) {
    int id = R.id.returnLoginBtn;
    MaterialButton returnLoginBtn = ViewBindings.findChildViewById(rootView, id);
    if (returnLoginBtn == null) {
      // The message names the missing view through its resource name, which ends in
      // returnLoginBtn.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // A root that is not a LinearLayout throws ClassCastException here, after the button was
    // found.
    return new ActResetPasswordSuccessBinding((LinearLayout) rootView, returnLoginBtn);
  }
}
