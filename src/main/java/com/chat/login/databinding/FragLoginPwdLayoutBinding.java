/*
 * Binds the password-login layout: a check box, the country-code row chooseCodeTv with its codeTv
 * text, and the nameEt and pwdEt inputs, plus the root itself as llyLoginPwd. inflate builds the
 * tree from R.layout.frag_login_pwd_layout and calls bind. bind resolves each child id in
 * declaration order and throws at the first one not found, naming it, so an exception means the
 * layout and this class list different views. rootView and llyLoginPwd end up pointing at the same
 * LinearLayout.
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

public final class FragLoginPwdLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final LinearLayout chooseCodeTv;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final LinearLayout llyLoginPwd;

  @NonNull
  public final AppCompatEditText nameEt;

  @NonNull
  public final AppCompatEditText pwdEt;

  private FragLoginPwdLayoutBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
      @NonNull LinearLayout chooseCodeTv, @NonNull TextView codeTv,
      @NonNull LinearLayout llyLoginPwd, @NonNull AppCompatEditText nameEt,
      @NonNull AppCompatEditText pwdEt) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.chooseCodeTv = chooseCodeTv;
    this.codeTv = codeTv;
    this.llyLoginPwd = llyLoginPwd;
    this.nameEt = nameEt;
    this.pwdEt = pwdEt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragLoginPwdLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so any layout params come from wherever the caller later
    // adds the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragLoginPwdLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the view and makes it return the root itself; a
    // given parent is still used for layout params.
    View root = inflater.inflate(R.layout.frag_login_pwd_layout, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragLoginPwdLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.checkBox;
      // Checks run in order and stop at the first failure, so if both checkBox and pwdEt are
      // missing, the message names only checkBox.
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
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

      // A cast cannot produce null, so placing it between the lookups does not change which
      // missing view is reported. A root that is not a LinearLayout throws ClassCastException
      // here.
      LinearLayout llyLoginPwd = (LinearLayout) rootView;

      id = R.id.nameEt;
      AppCompatEditText nameEt = ViewBindings.findChildViewById(rootView, id);
      if (nameEt == null) {
        break missingId;
      }

      id = R.id.pwdEt;
      AppCompatEditText pwdEt = ViewBindings.findChildViewById(rootView, id);
      if (pwdEt == null) {
        break missingId;
      }

      return new FragLoginPwdLayoutBinding((LinearLayout) rootView, checkBox, chooseCodeTv, codeTv,
          llyLoginPwd, nameEt, pwdEt);
    }
    // Builds the exception text from the resource name of the id that failed last.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
