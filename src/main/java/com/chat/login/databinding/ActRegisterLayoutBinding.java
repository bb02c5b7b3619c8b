/*
 * Binds the views of R.layout.act_register_layout to typed final fields so callers need no
 * repeated lookups or casts. Both inflate methods end in bind, and a caller can also pass an
 * already inflated root straight to bind. bind looks up every required child by id, stops at the
 * first one it cannot find and throws an exception naming it, and otherwise passes all the views
 * to the private constructor. The root must be a NestedScrollView, and the same object also fills
 * the mainView field.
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

/**
 * Instances come only from bind, which checks every view before calling the private constructor,
 * so each public field is non-null for the life of the binding.
 */
public final class ActRegisterLayoutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CheckBox authCheckBox;

  /**
   * This type is written with its full package name because the simple name CheckBox already means
   * the imported com.chat.base.ui.components type, which authCheckBox holds.
   */
  @NonNull
  public final android.widget.CheckBox checkBox;

  @NonNull
  public final LinearLayout chooseCodeTv;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final MaterialButton getVCodeBtn;

  @NonNull
  public final AppCompatEditText inviteCodeEt;

  @NonNull
  public final LinearLayout inviteCodeLay;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final TextView loginTv;

  /**
   * This is the same object that getRoot returns, not a separate child view.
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
  public final AppCompatEditText pwdEt;

  @NonNull
  public final TextView registerAppTv;

  @NonNull
  public final AppCompatImageView registerBackIv;

  @NonNull
  public final MaterialButton registerBtn;

  @NonNull
  public final LinearLayout registerPhoneLay;

  @NonNull
  public final LinearLayout registerUsernameLay;

  @NonNull
  public final TextView userAgreementTv;

  @NonNull
  public final AppCompatEditText usernameEt;

  @NonNull
  public final AppCompatEditText verfiEt;

  /**
   * The constructor is private so that bind is the only way to create a binding, and it stores the
   * arguments as given without checking them again.
   */
  private ActRegisterLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull CheckBox authCheckBox, @NonNull android.widget.CheckBox checkBox,
      @NonNull LinearLayout chooseCodeTv,
      @NonNull TextView codeTv, @NonNull MaterialButton getVCodeBtn,
      @NonNull AppCompatEditText inviteCodeEt, @NonNull LinearLayout inviteCodeLay,
      @NonNull AppCompatImageView ivLogo, @NonNull TextView loginTv,
      @NonNull NestedScrollView mainView, @NonNull TextView myTv, @NonNull FrameLayout otherView,
      @NonNull AppCompatEditText phoneEt, @NonNull TextView privacyPolicyTv,
      @NonNull AppCompatEditText pwdEt, @NonNull TextView registerAppTv,
      @NonNull AppCompatImageView registerBackIv, @NonNull MaterialButton registerBtn,
      @NonNull LinearLayout registerPhoneLay, @NonNull LinearLayout registerUsernameLay,
      @NonNull TextView userAgreementTv, @NonNull AppCompatEditText usernameEt,
      @NonNull AppCompatEditText verfiEt) {
    this.rootView = rootView;
    this.authCheckBox = authCheckBox;
    this.checkBox = checkBox;
    this.chooseCodeTv = chooseCodeTv;
    this.codeTv = codeTv;
    this.getVCodeBtn = getVCodeBtn;
    this.inviteCodeEt = inviteCodeEt;
    this.inviteCodeLay = inviteCodeLay;
    this.ivLogo = ivLogo;
    this.loginTv = loginTv;
    this.mainView = mainView;
    this.myTv = myTv;
    this.otherView = otherView;
    this.phoneEt = phoneEt;
    this.privacyPolicyTv = privacyPolicyTv;
    this.pwdEt = pwdEt;
    this.registerAppTv = registerAppTv;
    this.registerBackIv = registerBackIv;
    this.registerBtn = registerBtn;
    this.registerPhoneLay = registerPhoneLay;
    this.registerUsernameLay = registerUsernameLay;
    this.userAgreementTv = userAgreementTv;
    this.usernameEt = usernameEt;
    this.verfiEt = verfiEt;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root is built without
   * a parent to supply its layout params.
   */
  @NonNull
  public static ActRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but always false lets the parent supply layout params while inflate returns
    // the new root. With true, inflate would return the parent, and bind would search the wrong
    // view.
    View root = inflater.inflate(R.layout.act_register_layout, parent, false);
    // Attaching is done by hand after inflating, so a true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere, as long as it is a NestedScrollView holding every id below.
   * The lookups run in the order written, and the first missing view ends the search.
   */
  @NonNull
  public static ActRegisterLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the lookup in progress. For example, if phoneEt is absent, id equals
    // R.id.phoneEt when the break runs, and later views such as pwdEt are never looked up.
    missingId: {
      id = R.id.authCheckBox;
      // findChildViewById searches beneath rootView and returns null when no view there has the
      // id. A view of another class under this id fails the implicit cast with ClassCastException.
      CheckBox authCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (authCheckBox == null) {
        break missingId;
      }

      id = R.id.checkBox;
      android.widget.CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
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

      id = R.id.getVCodeBtn;
      MaterialButton getVCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (getVCodeBtn == null) {
        break missingId;
      }

      id = R.id.inviteCodeEt;
      AppCompatEditText inviteCodeEt = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeEt == null) {
        break missingId;
      }

      id = R.id.inviteCodeLay;
      LinearLayout inviteCodeLay = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeLay == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      AppCompatImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.loginTv;
      TextView loginTv = ViewBindings.findChildViewById(rootView, id);
      if (loginTv == null) {
        break missingId;
      }

      // The root itself fills mainView instead of a lookup, so this cast runs partway through. A
      // root that is not a NestedScrollView throws ClassCastException here, even though the later
      // views have not been checked yet.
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

      id = R.id.registerBackIv;
      AppCompatImageView registerBackIv = ViewBindings.findChildViewById(rootView, id);
      if (registerBackIv == null) {
        break missingId;
      }

      id = R.id.registerBtn;
      MaterialButton registerBtn = ViewBindings.findChildViewById(rootView, id);
      if (registerBtn == null) {
        break missingId;
      }

      id = R.id.registerPhoneLay;
      LinearLayout registerPhoneLay = ViewBindings.findChildViewById(rootView, id);
      if (registerPhoneLay == null) {
        break missingId;
      }

      id = R.id.registerUsernameLay;
      LinearLayout registerUsernameLay = ViewBindings.findChildViewById(rootView, id);
      if (registerUsernameLay == null) {
        break missingId;
      }

      id = R.id.userAgreementTv;
      TextView userAgreementTv = ViewBindings.findChildViewById(rootView, id);
      if (userAgreementTv == null) {
        break missingId;
      }

      id = R.id.usernameEt;
      AppCompatEditText usernameEt = ViewBindings.findChildViewById(rootView, id);
      if (usernameEt == null) {
        break missingId;
      }

      id = R.id.verfiEt;
      AppCompatEditText verfiEt = ViewBindings.findChildViewById(rootView, id);
      if (verfiEt == null) {
        break missingId;
      }

      // This line is reached only when every lookup has succeeded, and the one cast root serves as
      // both rootView and mainView.
      return new ActRegisterLayoutBinding((NestedScrollView) rootView, authCheckBox, checkBox,
          chooseCodeTv, codeTv, getVCodeBtn, inviteCodeEt, inviteCodeLay, ivLogo, loginTv,
          mainView, myTv, otherView, phoneEt, privacyPolicyTv, pwdEt, registerAppTv,
          registerBackIv, registerBtn, registerPhoneLay, registerUsernameLay, userAgreementTv,
          usernameEt, verfiEt);
    }
    // Reached only through a break; getResourceName turns the numeric id left in id into its
    // resource name, so the message identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
