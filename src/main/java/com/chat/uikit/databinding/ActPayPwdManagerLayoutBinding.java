/*
 * Binds the views of act_pay_pwd_manager_layout into one object: either inflate path builds the
 * layout tree and hands its root to bind, which finds five required children by ID and keeps them
 * as final fields. Callers then use getRoot as the content view and reach each child directly,
 * with no further lookups. If any of the five IDs is absent below the root, no binding is built
 * and bind throws instead.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ActPayPwdManagerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText confirmPwdEt;

  @NonNull
  public final TextInputEditText newPwdEt;

  @NonNull
  public final Button sendCodeBtn;

  @NonNull
  public final EditText smsCodeEt;

  @NonNull
  public final MaterialButton sureBtn;

  private ActPayPwdManagerLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText confirmPwdEt, @NonNull TextInputEditText newPwdEt,
      @NonNull Button sendCodeBtn, @NonNull EditText smsCodeEt,
      @NonNull MaterialButton sureBtn) {
    this.rootView = rootView;
    this.confirmPwdEt = confirmPwdEt;
    this.newPwdEt = newPwdEt;
    this.sendCodeBtn = sendCodeBtn;
    this.smsCodeEt = smsCodeEt;
    this.sureBtn = sureBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActPayPwdManagerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActPayPwdManagerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here: a given parent only lets the root take layout params from it.
    // Attaching is done by hand below so that the returned root is the inflated view and not the
    // parent, which is what inflate returns when it attaches.
    View root = inflater.inflate(R.layout.act_pay_pwd_manager_layout, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which needs a non-null parent; the one-argument
      // inflate avoids this by passing null with false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActPayPwdManagerLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error.
    int id;
    missingId: {
      id = R.id.confirmPwdEt;
      // findChildViewById is generic, so the result is cast at this assignment; a view with this
      // ID that is not a TextInputEditText throws ClassCastException rather than breaking out.
      TextInputEditText confirmPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (confirmPwdEt == null) {
        break missingId;
      }

      id = R.id.newPwdEt;
      TextInputEditText newPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (newPwdEt == null) {
        break missingId;
      }

      id = R.id.sendCodeBtn;
      Button sendCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendCodeBtn == null) {
        break missingId;
      }

      id = R.id.smsCodeEt;
      EditText smsCodeEt = ViewBindings.findChildViewById(rootView, id);
      if (smsCodeEt == null) {
        break missingId;
      }

      id = R.id.sureBtn;
      MaterialButton sureBtn = ViewBindings.findChildViewById(rootView, id);
      if (sureBtn == null) {
        break missingId;
      }

      return new ActPayPwdManagerLayoutBinding((LinearLayout) rootView, confirmPwdEt,
          newPwdEt, sendCodeBtn, smsCodeEt, sureBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown message carries the resource name looked up from the failing ID, not its bare
    // integer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
