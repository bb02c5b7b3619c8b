/*
 * Wraps the screen that shows an authorization code with its countdown, the device's name and
 * model, and a done button. inflate feeds its inflated root to bind. bind resolves these five
 * children by id in order and throws on the first one absent, naming it.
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

public final class ActDeviceAuthCodeDisplayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final TextView countdownTv;

  @NonNull
  public final TextView deviceModelTv;

  @NonNull
  public final TextView deviceNameTv;

  @NonNull
  public final MaterialButton doneBtn;

  private ActDeviceAuthCodeDisplayBinding(@NonNull FrameLayout rootView, @NonNull TextView codeTv,
      @NonNull TextView countdownTv, @NonNull TextView deviceModelTv,
      @NonNull TextView deviceNameTv, @NonNull MaterialButton doneBtn) {
    this.rootView = rootView;
    this.codeTv = codeTv;
    this.countdownTv = countdownTv;
    this.deviceModelTv = deviceModelTv;
    this.deviceNameTv = deviceNameTv;
    this.doneBtn = doneBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActDeviceAuthCodeDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the caller attaches getRoot() later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActDeviceAuthCodeDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater, so bind always receives the layout root, not the
    // parent.
    View root = inflater.inflate(R.layout.act_device_auth_code_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActDeviceAuthCodeDisplayBinding bind(@NonNull View rootView) {
    // Tracks the id currently being resolved, for the failure message below.
    int id;
    missingId: {
      id = R.id.codeTv;
      TextView codeTv = ViewBindings.findChildViewById(rootView, id);
      if (codeTv == null) {
        break missingId;
      }

      id = R.id.countdownTv;
      TextView countdownTv = ViewBindings.findChildViewById(rootView, id);
      if (countdownTv == null) {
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

      id = R.id.doneBtn;
      MaterialButton doneBtn = ViewBindings.findChildViewById(rootView, id);
      if (doneBtn == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; the root must be a FrameLayout or the cast
      // throws.
      return new ActDeviceAuthCodeDisplayBinding((FrameLayout) rootView, codeTv, countdownTv,
          deviceModelTv, deviceNameTv, doneBtn);
    }
    // Any of the five breaks lands here, and the id left in place names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
