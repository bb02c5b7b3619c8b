/*
 * View binding for the act_bind_phone_layout layout. inflate builds the view tree from the layout
 * resource, attaches it to a parent only when asked, and passes the root to bind. bind resolves
 * eight required children by id and stores them in final public fields next to the LinearLayout
 * root. The first child it cannot find aborts the binding with an exception, so any instance a
 * caller receives has every field set.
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

public final class ActBindPhoneLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chooseCodeTv;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final MaterialButton getVCodeBtn;

  @NonNull
  public final LinearLayout llyLoginPhonePwd;

  @NonNull
  public final AppCompatEditText phoneEt;

  @NonNull
  public final MaterialButton sureBtn;

  @NonNull
  public final AppCompatEditText verfiEt;

  /**
   * Private so that bind is the only way to build one, which keeps the non-null guarantee on every
   * field.
   */
  private ActBindPhoneLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chooseCodeTv, @NonNull TextView codeTv, @NonNull TextView descTv,
      @NonNull MaterialButton getVCodeBtn, @NonNull LinearLayout llyLoginPhonePwd,
      @NonNull AppCompatEditText phoneEt, @NonNull MaterialButton sureBtn,
      @NonNull AppCompatEditText verfiEt) {
    this.rootView = rootView;
    this.chooseCodeTv = chooseCodeTv;
    this.codeTv = codeTv;
    this.descTv = descTv;
    this.getVCodeBtn = getVCodeBtn;
    this.llyLoginPhonePwd = llyLoginPhonePwd;
    this.phoneEt = phoneEt;
    this.sureBtn = sureBtn;
    this.verfiEt = verfiEt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActBindPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActBindPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout params without adding the
    // view twice. When attachToParent is true the view is added below, and a null parent then
    // fails in addView.
    View root = inflater.inflate(R.layout.act_bind_phone_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActBindPhoneLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported below.
    int id;
    // Lookups run in field order and stop at the first miss. For example, if chooseCodeTv and
    // codeTv resolve but descTv does not, the getVCodeBtn check and every later lookup are
    // skipped.
    missingId: {
      id = R.id.chooseCodeTv;
      // findChildViewById searches the descendants of rootView, so a child nested inside
      // llyLoginPhonePwd or chooseCodeTv is still found.
      LinearLayout chooseCodeTv = ViewBindings.findChildViewById(rootView, id);
      if (chooseCodeTv == null) {
        break missingId;
      }

      id = R.id.codeTv;
      TextView codeTv = ViewBindings.findChildViewById(rootView, id);
      if (codeTv == null) {
        break missingId;
      }

      id = R.id.descTv;
      TextView descTv = ViewBindings.findChildViewById(rootView, id);
      if (descTv == null) {
        break missingId;
      }

      id = R.id.getVCodeBtn;
      MaterialButton getVCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (getVCodeBtn == null) {
        break missingId;
      }

      id = R.id.llyLoginPhonePwd;
      LinearLayout llyLoginPhonePwd = ViewBindings.findChildViewById(rootView, id);
      if (llyLoginPhonePwd == null) {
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

      id = R.id.verfiEt;
      AppCompatEditText verfiEt = ViewBindings.findChildViewById(rootView, id);
      if (verfiEt == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned views. The cast needs the layout's root
      // element to be a LinearLayout, or a ClassCastException is thrown.
      return new ActBindPhoneLayoutBinding((LinearLayout) rootView, chooseCodeTv, codeTv, descTv,
          getVCodeBtn, llyLoginPhonePwd, phoneEt, sureBtn, verfiEt);
    }
    // getResourceName turns the failing id into its full package:type/name form for the message;
    // an id the resources cannot resolve makes this call itself throw.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
