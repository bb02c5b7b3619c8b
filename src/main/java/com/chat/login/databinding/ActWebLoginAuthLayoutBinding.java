/*
 * Binds the four views of R.layout.act_web_login_auth_layout to final fields under a FrameLayout
 * root. The inflate methods create the root and pass it to bind. bind looks up each id in the
 * order written and throws a NullPointerException naming the first view it cannot find, so a
 * returned binding always holds all four views.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.login.R;
import com.google.android.material.button.MaterialButton;

public final class ActWebLoginAuthLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton closeTv;

  @NonNull
  public final TextView deviceModelTv;

  @NonNull
  public final TextView deviceNameTv;

  @NonNull
  public final MaterialButton loginBtn;

  /**
   * The constructor is private and is reached only from bind, once all four views are found.
   */
  private ActWebLoginAuthLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton closeTv, @NonNull TextView deviceModelTv,
      @NonNull TextView deviceNameTv, @NonNull MaterialButton loginBtn) {
    this.rootView = rootView;
    this.closeTv = closeTv;
    this.deviceModelTv = deviceModelTv;
    this.deviceNameTv = deviceNameTv;
    this.loginBtn = loginBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActWebLoginAuthLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActWebLoginAuthLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the FrameLayout root; parent, if given, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.act_web_login_auth_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActWebLoginAuthLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If deviceNameTv is absent, closeTv and deviceModelTv are already found, id is
    // R.id.deviceNameTv at the break, and loginBtn is never searched.
    missingId: {
      id = R.id.closeTv;
      MaterialButton closeTv = ViewBindings.findChildViewById(rootView, id);
      if (closeTv == null) {
        break missingId;
      }

      id = R.id.deviceModelTv;
      TextView deviceModelTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceModelTv == null) {
        break missingId;
      }

      id = R.id.deviceNameTv;
      TextView deviceNameTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTv == null) {
        break missingId;
      }

      id = R.id.loginBtn;
      MaterialButton loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      // The root is cast only after all lookups, so a root that is not a FrameLayout throws
      // ClassCastException here.
      return new ActWebLoginAuthLayoutBinding((FrameLayout) rootView, closeTv, deviceModelTv,
          deviceNameTv, loginBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
