/*
 * Binds the views of the act_login_auth_layout layout to typed final fields: a FrameLayout root
 * holding three LinearLayout rows used as buttons and three TextViews. Both inflate overloads
 * funnel into bind, which checks that every id is present under the root before the private
 * constructor is called. The fields are final, so each binding stays tied to the one view
 * hierarchy it was created from.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.login.R;

public final class ActLoginAuthLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * codeAuthBtn, loginAuthBtn and smsAuthBtn are typed as LinearLayout, so callers get container
   * views rather than Button widgets.
   */
  @NonNull
  public final LinearLayout codeAuthBtn;

  @NonNull
  public final LinearLayout loginAuthBtn;

  @NonNull
  public final TextView loginAuthDescTv;

  @NonNull
  public final TextView phoneNumTv;

  @NonNull
  public final LinearLayout smsAuthBtn;

  @NonNull
  public final TextView smsMethodDescTv;

  /**
   * Private; bind is the only caller and passes only views it has already found.
   */
  private ActLoginAuthLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout codeAuthBtn, @NonNull LinearLayout loginAuthBtn,
      @NonNull TextView loginAuthDescTv, @NonNull TextView phoneNumTv,
      @NonNull LinearLayout smsAuthBtn, @NonNull TextView smsMethodDescTv) {
    this.rootView = rootView;
    this.codeAuthBtn = codeAuthBtn;
    this.loginAuthBtn = loginAuthBtn;
    this.loginAuthDescTv = loginAuthDescTv;
    this.phoneNumTv = phoneNumTv;
    this.smsAuthBtn = smsAuthBtn;
    this.smsMethodDescTv = smsMethodDescTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActLoginAuthLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root is inflated with no parent layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActLoginAuthLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and attaching happens through addView only when asked. Passing
    // attachToParent as true requires a non-null parent.
    View root = inflater.inflate(R.layout.act_login_auth_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActLoginAuthLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order. id always holds the id of the view just searched, so the first
    // null result breaks out with id naming the missing view. For example, if phoneNumTv is
    // absent, the first three lookups succeed and the exception reports phoneNumTv.
    missingId: {
      id = R.id.codeAuthBtn;
      LinearLayout codeAuthBtn = ViewBindings.findChildViewById(rootView, id);
      if (codeAuthBtn == null) {
        break missingId;
      }

      id = R.id.loginAuthBtn;
      LinearLayout loginAuthBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginAuthBtn == null) {
        break missingId;
      }

      id = R.id.loginAuthDescTv;
      TextView loginAuthDescTv = ViewBindings.findChildViewById(rootView, id);
      if (loginAuthDescTv == null) {
        break missingId;
      }

      id = R.id.phoneNumTv;
      TextView phoneNumTv = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumTv == null) {
        break missingId;
      }

      id = R.id.smsAuthBtn;
      LinearLayout smsAuthBtn = ViewBindings.findChildViewById(rootView, id);
      if (smsAuthBtn == null) {
        break missingId;
      }

      id = R.id.smsMethodDescTv;
      TextView smsMethodDescTv = ViewBindings.findChildViewById(rootView, id);
      if (smsMethodDescTv == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The root must be a FrameLayout, otherwise the
      // cast throws ClassCastException.
      return new ActLoginAuthLayoutBinding((FrameLayout) rootView, codeAuthBtn, loginAuthBtn,
          loginAuthDescTv, phoneNumTv, smsAuthBtn, smsMethodDescTv);
    }
    // The numeric id is turned into its resource name, so the failure message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
