/*
 * Binds the lock-screen password entry layout: a text view plus a NumPwdView for the digits.
 * inflate builds the tree and calls bind, which requires both children. bind checks
 * lockScreenPwdTv first and throws naming the first view that is missing.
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

import com.chat.base.views.pwdview.NumPwdView;
import com.chat.uikit.R;

public final class ActInputLockScreenPwdLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lockScreenPwdTv;

  /**
   * The lookup result is assigned to this custom type. A view of another class under pwdView would
   * fail with a ClassCastException in bind.
   */
  @NonNull
  public final NumPwdView pwdView;

  private ActInputLockScreenPwdLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lockScreenPwdTv, @NonNull NumPwdView pwdView) {
    this.rootView = rootView;
    this.lockScreenPwdTv = lockScreenPwdTv;
    this.pwdView = pwdView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActInputLockScreenPwdLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActInputLockScreenPwdLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added afterwards only when asked, so parent may be null
    // unless attachToParent is true.
    View root = inflater.inflate(R.layout.act_input_lock_screen_pwd_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActInputLockScreenPwdLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.lockScreenPwdTv;
      TextView lockScreenPwdTv = ViewBindings.findChildViewById(rootView, id);
      if (lockScreenPwdTv == null) {
        break missingId;
      }

      id = R.id.pwdView;
      NumPwdView pwdView = ViewBindings.findChildViewById(rootView, id);
      if (pwdView == null) {
        break missingId;
      }

      return new ActInputLockScreenPwdLayoutBinding((LinearLayout) rootView, lockScreenPwdTv,
          pwdView);
    }
    // Reached only through a break, with id holding the missing view. For example, id is
    // R.id.pwdView when the text view was found but the password view was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
