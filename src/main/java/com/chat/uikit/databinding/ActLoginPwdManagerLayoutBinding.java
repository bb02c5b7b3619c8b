/*
 * Binds the login password management layout. It has three container rows (formLayout, smsLayout,
 * successLayout), alongside password and SMS-code text fields, a phone text view and three
 * MaterialButtons. inflate creates the tree and calls bind, which resolves all twelve children in
 * field order and fails on the first absent id. The binding stores the views only. Choosing which
 * row is visible, reading field text and handling button clicks all happen in its caller.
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

import com.chat.uikit.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActLoginPwdManagerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText confirmPwdEt;

  @NonNull
  public final TextInputEditText currentPwdEt;

  /**
   * The only TextInputLayout bound here. The new and confirm password fields are reachable only
   * through their TextInputEditText.
   */
  @NonNull
  public final TextInputLayout currentPwdLayout;

  @NonNull
  public final LinearLayout formLayout;

  @NonNull
  public final TextInputEditText newPwdEt;

  @NonNull
  public final MaterialButton sendSmsBtn;

  @NonNull
  public final TextInputEditText smsCodeEt;

  @NonNull
  public final LinearLayout smsLayout;

  @NonNull
  public final TextView smsPhoneTv;

  @NonNull
  public final MaterialButton successBtn;

  @NonNull
  public final LinearLayout successLayout;

  @NonNull
  public final MaterialButton sureBtn;

  /**
   * Twelve view arguments in field order, all already null-checked by bind, so no field is ever
   * null.
   */
  private ActLoginPwdManagerLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText confirmPwdEt, @NonNull TextInputEditText currentPwdEt,
      @NonNull TextInputLayout currentPwdLayout, @NonNull LinearLayout formLayout,
      @NonNull TextInputEditText newPwdEt, @NonNull MaterialButton sendSmsBtn,
      @NonNull TextInputEditText smsCodeEt, @NonNull LinearLayout smsLayout,
      @NonNull TextView smsPhoneTv, @NonNull MaterialButton successBtn,
      @NonNull LinearLayout successLayout, @NonNull MaterialButton sureBtn) {
    this.rootView = rootView;
    this.confirmPwdEt = confirmPwdEt;
    this.currentPwdEt = currentPwdEt;
    this.currentPwdLayout = currentPwdLayout;
    this.formLayout = formLayout;
    this.newPwdEt = newPwdEt;
    this.sendSmsBtn = sendSmsBtn;
    this.smsCodeEt = smsCodeEt;
    this.smsLayout = smsLayout;
    this.smsPhoneTv = smsPhoneTv;
    this.successBtn = successBtn;
    this.successLayout = successLayout;
    this.sureBtn = sureBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActLoginPwdManagerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached root with no parent layout params. The caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActLoginPwdManagerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent without attaching, so it gets parent's layout params.
    // The add below requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.act_login_pwd_manager_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActLoginPwdManagerLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Twelve lookups run in a fixed order, each overwriting id before its search. Whatever id
    // holds when the block is left is the missing view.
    missingId: {
      id = R.id.confirmPwdEt;
      TextInputEditText confirmPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (confirmPwdEt == null) {
        break missingId;
      }

      id = R.id.currentPwdEt;
      TextInputEditText currentPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (currentPwdEt == null) {
        break missingId;
      }

      id = R.id.currentPwdLayout;
      TextInputLayout currentPwdLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentPwdLayout == null) {
        break missingId;
      }

      id = R.id.formLayout;
      LinearLayout formLayout = ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.newPwdEt;
      TextInputEditText newPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (newPwdEt == null) {
        break missingId;
      }

      id = R.id.sendSmsBtn;
      MaterialButton sendSmsBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendSmsBtn == null) {
        break missingId;
      }

      id = R.id.smsCodeEt;
      TextInputEditText smsCodeEt = ViewBindings.findChildViewById(rootView, id);
      if (smsCodeEt == null) {
        break missingId;
      }

      id = R.id.smsLayout;
      LinearLayout smsLayout = ViewBindings.findChildViewById(rootView, id);
      if (smsLayout == null) {
        break missingId;
      }

      id = R.id.smsPhoneTv;
      TextView smsPhoneTv = ViewBindings.findChildViewById(rootView, id);
      if (smsPhoneTv == null) {
        break missingId;
      }

      id = R.id.successBtn;
      MaterialButton successBtn = ViewBindings.findChildViewById(rootView, id);
      if (successBtn == null) {
        break missingId;
      }

      id = R.id.successLayout;
      LinearLayout successLayout = ViewBindings.findChildViewById(rootView, id);
      if (successLayout == null) {
        break missingId;
      }

      id = R.id.sureBtn;
      MaterialButton sureBtn = ViewBindings.findChildViewById(rootView, id);
      if (sureBtn == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed. The cast requires the layout root to be a
      // LinearLayout, or a ClassCastException is thrown here.
      return new ActLoginPwdManagerLayoutBinding((LinearLayout) rootView, confirmPwdEt,
          currentPwdEt, currentPwdLayout, formLayout, newPwdEt, sendSmsBtn, smsCodeEt, smsLayout,
          smsPhoneTv, successBtn, successLayout, sureBtn);
    }
    // Example: if smsLayout is missing, the seven earlier lookups succeed and id holds
    // R.id.smsLayout, so the exception names it. smsPhoneTv and the later views are never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
