/*
 * Binds the views of R.layout.act_reset_login_pwd_layout to final fields under a FrameLayout root.
 * Here the scroll view is a child, contentScroll, found by id like every other field, so only the
 * final constructor call casts the root. bind searches each id in the order written and throws a
 * NullPointerException naming the first view it cannot find. Otherwise it hands all the views to
 * the private constructor, and both inflate methods end in bind.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

import com.chat.login.R;
import com.google.android.material.button.MaterialButton;

/**
 * Each public field is non-null once a binding exists, because bind checks every view before
 * construction.
 */
public final class ActResetLoginPwdLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView backIv;

  @NonNull
  public final LinearLayout chooseCodeTv;

  @NonNull
  public final TextView codeTv;

  /**
   * Plain android.widget.CheckBox, imported directly since no other CheckBox type is used in this
   * class.
   */
  @NonNull
  public final CheckBox confirmPwdCheckBox;

  @NonNull
  public final AppCompatEditText confirmPwdEt;

  /**
   * A descendant found by id, not the root; getRoot returns the FrameLayout above it.
   */
  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final MaterialButton getVerCodeBtn;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final AppCompatEditText nameEt;

  @NonNull
  public final TextView phoneLabelTv;

  @NonNull
  public final CheckBox pwdCheckBox;

  @NonNull
  public final AppCompatEditText pwdEt;

  @NonNull
  public final TextView registerAppTv;

  @NonNull
  public final FrameLayout resetHeadLayout;

  @NonNull
  public final TextView resetLoginPwdTv;

  @NonNull
  public final MaterialButton sureBtn;

  @NonNull
  public final AppCompatEditText verfiEt;

  /**
   * The constructor is private, bind is its only caller, and the arguments are stored unchanged.
   */
  private ActResetLoginPwdLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView backIv, @NonNull LinearLayout chooseCodeTv,
      @NonNull TextView codeTv, @NonNull CheckBox confirmPwdCheckBox,
      @NonNull AppCompatEditText confirmPwdEt, @NonNull NestedScrollView contentScroll,
      @NonNull MaterialButton getVerCodeBtn, @NonNull AppCompatImageView ivLogo,
      @NonNull AppCompatEditText nameEt, @NonNull TextView phoneLabelTv,
      @NonNull CheckBox pwdCheckBox, @NonNull AppCompatEditText pwdEt,
      @NonNull TextView registerAppTv, @NonNull FrameLayout resetHeadLayout,
      @NonNull TextView resetLoginPwdTv, @NonNull MaterialButton sureBtn,
      @NonNull AppCompatEditText verfiEt) {
    this.rootView = rootView;
    this.backIv = backIv;
    this.chooseCodeTv = chooseCodeTv;
    this.codeTv = codeTv;
    this.confirmPwdCheckBox = confirmPwdCheckBox;
    this.confirmPwdEt = confirmPwdEt;
    this.contentScroll = contentScroll;
    this.getVerCodeBtn = getVerCodeBtn;
    this.ivLogo = ivLogo;
    this.nameEt = nameEt;
    this.phoneLabelTv = phoneLabelTv;
    this.pwdCheckBox = pwdCheckBox;
    this.pwdEt = pwdEt;
    this.registerAppTv = registerAppTv;
    this.resetHeadLayout = resetHeadLayout;
    this.resetLoginPwdTv = resetLoginPwdTv;
    this.sureBtn = sureBtn;
    this.verfiEt = verfiEt;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with a null parent and attachToParent set to false.
   */
  @NonNull
  public static ActResetLoginPwdLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActResetLoginPwdLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the new FrameLayout root, which bind needs,
    // instead of the parent.
    View root = inflater.inflate(R.layout.act_reset_login_pwd_layout, parent, false);
    // Adding the view by hand keeps the returned view as the root, so a true flag requires a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActResetLoginPwdLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the lookup in progress. For instance, if sureBtn is absent, the fifteen earlier
    // lookups succeed, id is R.id.sureBtn at the break, and verfiEt is never searched.
    missingId: {
      id = R.id.backIv;
      // Searches beneath rootView and returns null when no view has the id. A view of a different
      // class under this id fails the cast with ClassCastException.
      AppCompatImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.chooseCodeTv;
      LinearLayout chooseCodeTv = ViewBindings.findChildViewById(rootView, id);
      if (chooseCodeTv == null) {
        break missingId;
      }

      id = R.id.codeTv;
      TextView codeTv = ViewBindings.findChildViewById(rootView, id);
      if (codeTv == null) {
        break missingId;
      }

      id = R.id.confirmPwdCheckBox;
      CheckBox confirmPwdCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (confirmPwdCheckBox == null) {
        break missingId;
      }

      id = R.id.confirmPwdEt;
      AppCompatEditText confirmPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (confirmPwdEt == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.getVerCodeBtn;
      MaterialButton getVerCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (getVerCodeBtn == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      AppCompatImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.nameEt;
      AppCompatEditText nameEt = ViewBindings.findChildViewById(rootView, id);
      if (nameEt == null) {
        break missingId;
      }

      id = R.id.phoneLabelTv;
      TextView phoneLabelTv = ViewBindings.findChildViewById(rootView, id);
      if (phoneLabelTv == null) {
        break missingId;
      }

      id = R.id.pwdCheckBox;
      CheckBox pwdCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (pwdCheckBox == null) {
        break missingId;
      }

      id = R.id.pwdEt;
      AppCompatEditText pwdEt = ViewBindings.findChildViewById(rootView, id);
      if (pwdEt == null) {
        break missingId;
      }

      id = R.id.registerAppTv;
      TextView registerAppTv = ViewBindings.findChildViewById(rootView, id);
      if (registerAppTv == null) {
        break missingId;
      }

      id = R.id.resetHeadLayout;
      FrameLayout resetHeadLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetHeadLayout == null) {
        break missingId;
      }

      id = R.id.resetLoginPwdTv;
      TextView resetLoginPwdTv = ViewBindings.findChildViewById(rootView, id);
      if (resetLoginPwdTv == null) {
        break missingId;
      }

      id = R.id.sureBtn;
      MaterialButton sureBtn = ViewBindings.findChildViewById(rootView, id);
      if (sureBtn == null) {
        break missingId;
      }

      id = R.id.verfiEt;
      AppCompatEditText verfiEt = ViewBindings.findChildViewById(rootView, id);
      if (verfiEt == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a FrameLayout passes every lookup and
      // then throws ClassCastException.
      return new ActResetLoginPwdLayoutBinding((FrameLayout) rootView, backIv, chooseCodeTv, codeTv,
          confirmPwdCheckBox, confirmPwdEt, contentScroll, getVerCodeBtn, ivLogo, nameEt,
          phoneLabelTv, pwdCheckBox, pwdEt, registerAppTv, resetHeadLayout, resetLoginPwdTv,
          sureBtn, verfiEt);
    }
    // Reached only by a break; converts the failed id to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
