/*
 * Binds the views of the act_input_login_auth_verify_code layout to typed final fields: a
 * FrameLayout root holding six digit TextViews, a NestedScrollView, two buttons, a hint TextView
 * and the verfiEt edit field. Both inflate overloads end in bind, which resolves every id under
 * the root and only then calls the private constructor. A caller can also skip inflation and pass
 * an already inflated root straight to bind. The fields are set once, so a binding always refers
 * to the views of the single hierarchy it was built from.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class ActInputLoginAuthVerifyCodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * codeDigit1 through codeDigit6 are six separate TextViews, each found by its own id in bind and
   * passed to the constructor in that order.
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
  public final NestedScrollView contentScroll;

  @NonNull
  public final Button getVerifyCodeBtn;

  @NonNull
  public final MaterialButton sureBtn;

  @NonNull
  public final TextView tvSendCodeHint;

  @NonNull
  public final AppCompatEditText verfiEt;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling it.
   */
  private ActInputLoginAuthVerifyCodeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView codeDigit1, @NonNull TextView codeDigit2, @NonNull TextView codeDigit3,
      @NonNull TextView codeDigit4, @NonNull TextView codeDigit5, @NonNull TextView codeDigit6,
      @NonNull NestedScrollView contentScroll, @NonNull Button getVerifyCodeBtn,
      @NonNull MaterialButton sureBtn, @NonNull TextView tvSendCodeHint,
      @NonNull AppCompatEditText verfiEt) {
    this.rootView = rootView;
    this.codeDigit1 = codeDigit1;
    this.codeDigit2 = codeDigit2;
    this.codeDigit3 = codeDigit3;
    this.codeDigit4 = codeDigit4;
    this.codeDigit5 = codeDigit5;
    this.codeDigit6 = codeDigit6;
    this.contentScroll = contentScroll;
    this.getVerifyCodeBtn = getVerifyCodeBtn;
    this.sureBtn = sureBtn;
    this.tvSendCodeHint = tvSendCodeHint;
    this.verfiEt = verfiEt;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActInputLoginAuthVerifyCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the inflated root gets no layout params from a parent and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActInputLoginAuthVerifyCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; a non-null parent still supplies layout params, and
    // attaching is done separately by addView. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.act_input_login_auth_verify_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActInputLoginAuthVerifyCodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the id before searching, and the first null result breaks out of this
    // labeled block with id still naming that view. For example, if codeDigit3 is absent,
    // codeDigit1 and codeDigit2 are found, the break happens with id equal to R.id.codeDigit3, and
    // the exception below names that view.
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

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.getVerifyCodeBtn;
      Button getVerifyCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (getVerifyCodeBtn == null) {
        break missingId;
      }

      id = R.id.sureBtn;
      MaterialButton sureBtn = ViewBindings.findChildViewById(rootView, id);
      if (sureBtn == null) {
        break missingId;
      }

      id = R.id.tvSendCodeHint;
      TextView tvSendCodeHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSendCodeHint == null) {
        break missingId;
      }

      id = R.id.verfiEt;
      AppCompatEditText verfiEt = ViewBindings.findChildViewById(rootView, id);
      if (verfiEt == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The cast requires the layout's root to be a
      // FrameLayout; any other root type throws ClassCastException here.
      return new ActInputLoginAuthVerifyCodeBinding((FrameLayout) rootView, codeDigit1, codeDigit2,
          codeDigit3, codeDigit4, codeDigit5, codeDigit6, contentScroll, getVerifyCodeBtn, sureBtn,
          tvSendCodeHint, verfiEt);
    }
    // Converts the numeric id of the first missing view into its resource name, so the message
    // identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
