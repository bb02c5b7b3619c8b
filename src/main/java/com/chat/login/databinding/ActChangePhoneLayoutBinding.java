/*
 * View binding for the act_change_phone_layout layout. inflate creates the view tree and
 * optionally attaches it, then delegates to bind. bind looks up thirteen required children by id,
 * including a TabLayout and a CheckBox, and keeps them in final public fields beside the
 * LinearLayout root. If any child is absent, bind throws and no binding is returned, so callers
 * either get a complete set of references or an exception. Layout changes that remove or retype
 * one of these ids break bind at runtime.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.login.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public final class ActChangePhoneLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chooseCodeTv;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final MaterialButton getVCodeBtn;

  @NonNull
  public final TextView hintTv;

  @NonNull
  public final LinearLayout llyChangePhoneNamePwd;

  @NonNull
  public final LinearLayout llyChangePhoneVerify;

  @NonNull
  public final AppCompatEditText phoneEt;

  @NonNull
  public final MaterialButton sureBtn;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final CheckBox userNamePwdCheckBox;

  @NonNull
  public final AppCompatEditText userPwdEt;

  @NonNull
  public final AppCompatEditText usernameEt;

  @NonNull
  public final AppCompatEditText verifyEt;

  /**
   * Private so that instances come only from bind, after every child has been confirmed present.
   */
  private ActChangePhoneLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chooseCodeTv, @NonNull TextView codeTv,
      @NonNull MaterialButton getVCodeBtn, @NonNull TextView hintTv,
      @NonNull LinearLayout llyChangePhoneNamePwd, @NonNull LinearLayout llyChangePhoneVerify,
      @NonNull AppCompatEditText phoneEt, @NonNull MaterialButton sureBtn,
      @NonNull TabLayout tabLayout, @NonNull CheckBox userNamePwdCheckBox,
      @NonNull AppCompatEditText userPwdEt, @NonNull AppCompatEditText usernameEt,
      @NonNull AppCompatEditText verifyEt) {
    this.rootView = rootView;
    this.chooseCodeTv = chooseCodeTv;
    this.codeTv = codeTv;
    this.getVCodeBtn = getVCodeBtn;
    this.hintTv = hintTv;
    this.llyChangePhoneNamePwd = llyChangePhoneNamePwd;
    this.llyChangePhoneVerify = llyChangePhoneVerify;
    this.phoneEt = phoneEt;
    this.sureBtn = sureBtn;
    this.tabLayout = tabLayout;
    this.userNamePwdCheckBox = userNamePwdCheckBox;
    this.userPwdEt = userPwdEt;
    this.usernameEt = usernameEt;
    this.verifyEt = verifyEt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActChangePhoneLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActChangePhoneLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching so that parent only sets its layout params. With
    // attachToParent true and a null parent, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.act_change_phone_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActChangePhoneLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported below.
    int id;
    // The thirteen lookups run in field order. The first null one breaks out with id still set to
    // that child, so only one missing view is ever reported even when several are absent.
    missingId: {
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

      id = R.id.hintTv;
      TextView hintTv = ViewBindings.findChildViewById(rootView, id);
      if (hintTv == null) {
        break missingId;
      }

      id = R.id.llyChangePhoneNamePwd;
      LinearLayout llyChangePhoneNamePwd = ViewBindings.findChildViewById(rootView, id);
      if (llyChangePhoneNamePwd == null) {
        break missingId;
      }

      id = R.id.llyChangePhoneVerify;
      LinearLayout llyChangePhoneVerify = ViewBindings.findChildViewById(rootView, id);
      if (llyChangePhoneVerify == null) {
        break missingId;
      }

      id = R.id.phoneEt;
      AppCompatEditText phoneEt = ViewBindings.findChildViewById(rootView, id);
      if (phoneEt == null) {
        break missingId;
      }

      id = R.id.sureBtn;
      MaterialButton sureBtn = ViewBindings.findChildViewById(rootView, id);
      if (sureBtn == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      // The declared type must match the view in the layout; if tabLayout is bound to some other
      // widget class, the assignment fails with a ClassCastException rather than taking the
      // missing-view path.
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.userNamePwdCheckBox;
      // userNamePwdCheckBox is typed as the platform CheckBox, so the layout may use that class or
      // any subclass of it under this id.
      CheckBox userNamePwdCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (userNamePwdCheckBox == null) {
        break missingId;
      }

      id = R.id.userPwdEt;
      AppCompatEditText userPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (userPwdEt == null) {
        break missingId;
      }

      id = R.id.usernameEt;
      AppCompatEditText usernameEt = ViewBindings.findChildViewById(rootView, id);
      if (usernameEt == null) {
        break missingId;
      }

      id = R.id.verifyEt;
      AppCompatEditText verifyEt = ViewBindings.findChildViewById(rootView, id);
      if (verifyEt == null) {
        break missingId;
      }

      // Reached only after all thirteen children are found. The cast requires the layout's root
      // element to be a LinearLayout.
      return new ActChangePhoneLayoutBinding((LinearLayout) rootView, chooseCodeTv, codeTv,
          getVCodeBtn, hintTv, llyChangePhoneNamePwd, llyChangePhoneVerify, phoneEt, sureBtn,
          tabLayout, userNamePwdCheckBox, userPwdEt, usernameEt, verifyEt);
    }
    // For example, if everything through sureBtn resolves but tabLayout does not, id is
    // R.id.tabLayout, and its full resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
