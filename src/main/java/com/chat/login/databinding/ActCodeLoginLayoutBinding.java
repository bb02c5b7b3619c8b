/*
 * Inflates or wraps the phone-code login layout and returns typed references to its logo, title,
 * area-code chooser, phone and verification fields, two buttons, agreement checkbox and policy
 * texts. The inflate overloads delegate to bind. bind resolves each required child by id, one
 * after another, and stops at the first absent one with an exception naming it. The
 * NestedScrollView root is stored twice: as the private root and as mainView, which is the root
 * itself rather than a looked-up child.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.CheckBox;
import com.chat.login.R;
import com.google.android.material.button.MaterialButton;

public final class ActCodeLoginLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the same object as mainView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final LinearLayout chooseCodeTv;

  @NonNull
  public final AppCompatImageView codeLoginBackIv;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final MaterialButton getVCodeBtn;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final MaterialButton loginBtn;

  @NonNull
  public final TextView loginTitleTv;

  /**
   * Not searched for in bind: it is rootView cast to NestedScrollView, so it always equals
   * getRoot() and can never be the missing view.
   */
  @NonNull
  public final NestedScrollView mainView;

  @NonNull
  public final TextView myTv;

  @NonNull
  public final FrameLayout otherView;

  @NonNull
  public final AppCompatEditText phoneEt;

  @NonNull
  public final TextView privacyPolicyTv;

  @NonNull
  public final TextView userAgreementTv;

  @NonNull
  public final AppCompatEditText verfiEt;

  private ActCodeLoginLayoutBinding(@NonNull NestedScrollView rootView, @NonNull CheckBox checkbox,
      @NonNull LinearLayout chooseCodeTv, @NonNull AppCompatImageView codeLoginBackIv,
      @NonNull TextView codeTv, @NonNull MaterialButton getVCodeBtn,
      @NonNull AppCompatImageView ivLogo, @NonNull MaterialButton loginBtn,
      @NonNull TextView loginTitleTv, @NonNull NestedScrollView mainView, @NonNull TextView myTv,
      @NonNull FrameLayout otherView, @NonNull AppCompatEditText phoneEt,
      @NonNull TextView privacyPolicyTv, @NonNull TextView userAgreementTv,
      @NonNull AppCompatEditText verfiEt) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.chooseCodeTv = chooseCodeTv;
    this.codeLoginBackIv = codeLoginBackIv;
    this.codeTv = codeTv;
    this.getVCodeBtn = getVCodeBtn;
    this.ivLogo = ivLogo;
    this.loginBtn = loginBtn;
    this.loginTitleTv = loginTitleTv;
    this.mainView = mainView;
    this.myTv = myTv;
    this.otherView = otherView;
    this.phoneEt = phoneEt;
    this.privacyPolicyTv = privacyPolicyTv;
    this.userAgreementTv = userAgreementTv;
    this.verfiEt = verfiEt;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActCodeLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so the result's root has no parent until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActCodeLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the returned view as the layout root even when a parent is given.
    // The parent still supplies layout params during inflation.
    View root = inflater.inflate(R.layout.act_code_login_layout, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, because addView is called
      // on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActCodeLoginLayoutBinding bind(@NonNull View rootView) {
    // Holds the id being resolved, so the error below names exactly the first view that was not
    // found.
    int id;
    // Lookups run in the written order. One null skips the remaining lookups and the constructor
    // call, and jumps past the block to the throw.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.chooseCodeTv;
      LinearLayout chooseCodeTv = ViewBindings.findChildViewById(rootView, id);
      if (chooseCodeTv == null) {
        break missingId;
      }

      id = R.id.codeLoginBackIv;
      AppCompatImageView codeLoginBackIv = ViewBindings.findChildViewById(rootView, id);
      if (codeLoginBackIv == null) {
        break missingId;
      }

      id = R.id.codeTv;
      TextView codeTv = ViewBindings.findChildViewById(rootView, id);
      if (codeTv == null) {
        break missingId;
      }

      id = R.id.getVCodeBtn;
      MaterialButton getVCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (getVCodeBtn == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      AppCompatImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.loginBtn;
      MaterialButton loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.loginTitleTv;
      TextView loginTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (loginTitleTv == null) {
        break missingId;
      }

      // The root serves as mainView, so a cast replaces the lookup. A root of another type throws
      // ClassCastException here, before the remaining views are checked.
      NestedScrollView mainView = (NestedScrollView) rootView;

      id = R.id.myTv;
      TextView myTv = ViewBindings.findChildViewById(rootView, id);
      if (myTv == null) {
        break missingId;
      }

      id = R.id.otherView;
      FrameLayout otherView = ViewBindings.findChildViewById(rootView, id);
      if (otherView == null) {
        break missingId;
      }

      id = R.id.phoneEt;
      AppCompatEditText phoneEt = ViewBindings.findChildViewById(rootView, id);
      if (phoneEt == null) {
        break missingId;
      }

      id = R.id.privacyPolicyTv;
      TextView privacyPolicyTv = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyTv == null) {
        break missingId;
      }

      id = R.id.userAgreementTv;
      TextView userAgreementTv = ViewBindings.findChildViewById(rootView, id);
      if (userAgreementTv == null) {
        break missingId;
      }

      id = R.id.verfiEt;
      AppCompatEditText verfiEt = ViewBindings.findChildViewById(rootView, id);
      if (verfiEt == null) {
        break missingId;
      }

      // Reached only once all fourteen looked-up views are non-null, which is what allows every
      // public field to be @NonNull.
      return new ActCodeLoginLayoutBinding((NestedScrollView) rootView, checkbox, chooseCodeTv,
          codeLoginBackIv, codeTv, getVCodeBtn, ivLogo, loginBtn, loginTitleTv, mainView, myTv,
          otherView, phoneEt, privacyPolicyTv, userAgreementTv, verfiEt);
    }
    // Converts the numeric id to its resource name for the message; the failure is reported as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
