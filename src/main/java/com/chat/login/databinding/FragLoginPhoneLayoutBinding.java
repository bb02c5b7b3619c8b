/*
 * Binds the phone-login form layout and exposes its views as typed fields: the chooseCodeTv row,
 * codeTv, the edtPhone and edtVerifyCode inputs, and the getVerCodeBtn button. inflate creates the
 * tree from R.layout.frag_login_phone_layout and passes it to bind. bind looks up the five
 * children in order, stops at the first one that is absent and throws with its resource name;
 * otherwise it builds the binding. The root is stored twice, as rootView and as llyLoginPhone, so
 * both fields refer to the same LinearLayout.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.login.R;
import com.google.android.material.button.MaterialButton;

public final class FragLoginPhoneLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chooseCodeTv;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final AppCompatEditText edtPhone;

  @NonNull
  public final AppCompatEditText edtVerifyCode;

  @NonNull
  public final MaterialButton getVerCodeBtn;

  @NonNull
  public final LinearLayout llyLoginPhone;

  private FragLoginPhoneLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chooseCodeTv, @NonNull TextView codeTv,
      @NonNull AppCompatEditText edtPhone, @NonNull AppCompatEditText edtVerifyCode,
      @NonNull MaterialButton getVerCodeBtn, @NonNull LinearLayout llyLoginPhone) {
    this.rootView = rootView;
    this.chooseCodeTv = chooseCodeTv;
    this.codeTv = codeTv;
    this.edtPhone = edtPhone;
    this.edtVerifyCode = edtVerifyCode;
    this.getVerCodeBtn = getVerCodeBtn;
    this.llyLoginPhone = llyLoginPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragLoginPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment, so the root has no container layout
    // params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragLoginPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the new root itself for bind, while a non-null parent still
    // lends its layout params.
    View root = inflater.inflate(R.layout.frag_login_phone_layout, parent, false);
    // A null parent with attachToParent true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragLoginPhoneLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.chooseCodeTv;
      // findChildViewById searches only the views below rootView and returns null when no child
      // has the id; that null leads to the exception at the end.
      LinearLayout chooseCodeTv = ViewBindings.findChildViewById(rootView, id);
      if (chooseCodeTv == null) {
        break missingId;
      }

      id = R.id.codeTv;
      TextView codeTv = ViewBindings.findChildViewById(rootView, id);
      if (codeTv == null) {
        break missingId;
      }

      id = R.id.edtPhone;
      AppCompatEditText edtPhone = ViewBindings.findChildViewById(rootView, id);
      if (edtPhone == null) {
        break missingId;
      }

      id = R.id.edtVerifyCode;
      AppCompatEditText edtVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (edtVerifyCode == null) {
        break missingId;
      }

      id = R.id.getVerCodeBtn;
      MaterialButton getVerCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (getVerCodeBtn == null) {
        break missingId;
      }

      // The root is taken by casting rather than by id lookup, because the child search does not
      // match rootView itself. This cast also requires the root to be a LinearLayout.
      LinearLayout llyLoginPhone = (LinearLayout) rootView;

      return new FragLoginPhoneLayoutBinding((LinearLayout) rootView, chooseCodeTv, codeTv,
          edtPhone, edtVerifyCode, getVerCodeBtn, llyLoginPhone);
    }
    // Converts the failing id into its resource name for the exception message, for example
    // package:id/edtPhone when that input is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
