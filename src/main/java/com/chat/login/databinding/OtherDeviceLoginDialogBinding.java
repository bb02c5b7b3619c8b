/*
 * Binds a dialog layout holding two text views, contentTv and sureTv, under a LinearLayout root.
 * inflate creates the tree from R.layout.other_device_login_dialog and passes it to bind. bind
 * looks up both views in order and throws a NullPointerException with the resource name of the
 * first one missing; otherwise it returns a binding that keeps all three views.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.login.R;

public final class OtherDeviceLoginDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final TextView sureTv;

  private OtherDeviceLoginDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contentTv, @NonNull TextView sureTv) {
    this.rootView = rootView;
    this.contentTv = contentTv;
    this.sureTv = sureTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OtherDeviceLoginDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OtherDeviceLoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the dialog root itself, while a given parent still supplies layout
    // params.
    View root = inflater.inflate(R.layout.other_device_login_dialog, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtherDeviceLoginDialogBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.contentTv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.sureTv;
      // If contentTv is also missing, the message names contentTv instead, because the check above
      // breaks first.
      TextView sureTv = ViewBindings.findChildViewById(rootView, id);
      if (sureTv == null) {
        break missingId;
      }

      // The dialog's root must be a LinearLayout, or this cast throws ClassCastException.
      return new OtherDeviceLoginDialogBinding((LinearLayout) rootView, contentTv, sureTv);
    }
    // Maps the failing id to its full resource name so the error points at the exact view the
    // layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
