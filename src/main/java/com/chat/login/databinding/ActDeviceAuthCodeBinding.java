/*
 * Wraps the device authorization code layout: six digit text views, an edit field for the code, a
 * scrollable content area, a status text, and resend and confirm buttons. inflate passes its
 * freshly inflated root to bind. bind checks for all eleven children by id in a fixed sequence and
 * fails with the name of the first one missing. The class only carries references and applies no
 * behaviour to the views.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.login.R;
import com.google.android.material.button.MaterialButton;

public final class ActDeviceAuthCodeBinding implements ViewBinding {
  /**
   * The FrameLayout root; contentScroll is a separate child found by id, not this view.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The six digit views are separate fields, each resolved on its own, so any single one missing
   * aborts the whole bind.
   */
  @NonNull
  public final TextView codeDigit1;

  @NonNull
  public final TextView codeDigit2;

  @NonNull
  public final TextView codeDigit3;

  @NonNull
  public final TextView codeDigit4;

  @NonNull
  public final TextView codeDigit5;

  @NonNull
  public final TextView codeDigit6;

  @NonNull
  public final AppCompatEditText codeEt;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final TextView requestStatusTv;

  @NonNull
  public final MaterialButton resendBtn;

  @NonNull
  public final MaterialButton sureBtn;

  private ActDeviceAuthCodeBinding(@NonNull FrameLayout rootView, @NonNull TextView codeDigit1,
      @NonNull TextView codeDigit2, @NonNull TextView codeDigit3, @NonNull TextView codeDigit4,
      @NonNull TextView codeDigit5, @NonNull TextView codeDigit6, @NonNull AppCompatEditText codeEt,
      @NonNull NestedScrollView contentScroll, @NonNull TextView requestStatusTv,
      @NonNull MaterialButton resendBtn, @NonNull MaterialButton sureBtn) {
    this.rootView = rootView;
    this.codeDigit1 = codeDigit1;
    this.codeDigit2 = codeDigit2;
    this.codeDigit3 = codeDigit3;
    this.codeDigit4 = codeDigit4;
    this.codeDigit5 = codeDigit5;
    this.codeDigit6 = codeDigit6;
    this.codeEt = codeEt;
    this.contentScroll = contentScroll;
    this.requestStatusTv = requestStatusTv;
    this.resendBtn = resendBtn;
    this.sureBtn = sureBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActDeviceAuthCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation, equivalent to passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActDeviceAuthCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false regardless of attachToParent, so the returned value is always
    // the layout root that bind expects.
    View root = inflater.inflate(R.layout.act_device_auth_code, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true fails here, before any binding happens.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActDeviceAuthCodeBinding bind(@NonNull View rootView) {
    // Assigned just before each lookup so that, when the block is left early, it identifies the
    // failing view.
    int id;
    // Breaking out of this label is the only route to the throw; a complete pass returns from
    // inside the block.
    missingId: {
      id = R.id.codeDigit1;
      TextView codeDigit1 = ViewBindings.findChildViewById(rootView, id);
      if (codeDigit1 == null) {
        break missingId;
      }

      id = R.id.codeDigit2;
      TextView codeDigit2 = ViewBindings.findChildViewById(rootView, id);
      if (codeDigit2 == null) {
        break missingId;
      }

      id = R.id.codeDigit3;
      TextView codeDigit3 = ViewBindings.findChildViewById(rootView, id);
      if (codeDigit3 == null) {
        break missingId;
      }

      id = R.id.codeDigit4;
      TextView codeDigit4 = ViewBindings.findChildViewById(rootView, id);
      if (codeDigit4 == null) {
        break missingId;
      }

      id = R.id.codeDigit5;
      TextView codeDigit5 = ViewBindings.findChildViewById(rootView, id);
      if (codeDigit5 == null) {
        break missingId;
      }

      id = R.id.codeDigit6;
      TextView codeDigit6 = ViewBindings.findChildViewById(rootView, id);
      if (codeDigit6 == null) {
        break missingId;
      }

      id = R.id.codeEt;
      AppCompatEditText codeEt = ViewBindings.findChildViewById(rootView, id);
      if (codeEt == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.requestStatusTv;
      TextView requestStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (requestStatusTv == null) {
        break missingId;
      }

      id = R.id.resendBtn;
      MaterialButton resendBtn = ViewBindings.findChildViewById(rootView, id);
      if (resendBtn == null) {
        break missingId;
      }

      id = R.id.sureBtn;
      MaterialButton sureBtn = ViewBindings.findChildViewById(rootView, id);
      if (sureBtn == null) {
        break missingId;
      }

      // The FrameLayout cast assumes bind was given the layout's root; any other root type throws
      // ClassCastException.
      return new ActDeviceAuthCodeBinding((FrameLayout) rootView, codeDigit1, codeDigit2,
          codeDigit3, codeDigit4, codeDigit5, codeDigit6, codeEt, contentScroll, requestStatusTv,
          resendBtn, sureBtn);
    }
    // The message carries the resource name, for example one ending in id/codeDigit4 if that digit
    // view were absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
