/*
 * Wraps the QR login screen: an image view for the code, a status text, and buttons to refresh and
 * to switch to another method. bind, reached from either inflate overload, finds these four
 * children by id in order and throws on the first one that is missing.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.login.R;
import com.google.android.material.button.MaterialButton;

public final class ActDeviceQrLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView qrIv;

  @NonNull
  public final TextView qrStatusTv;

  @NonNull
  public final MaterialButton refreshBtn;

  @NonNull
  public final MaterialButton switchMethodBtn;

  private ActDeviceQrLoginBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView qrIv,
      @NonNull TextView qrStatusTv, @NonNull MaterialButton refreshBtn,
      @NonNull MaterialButton switchMethodBtn) {
    this.rootView = rootView;
    this.qrIv = qrIv;
    this.qrStatusTv = qrStatusTv;
    this.refreshBtn = refreshBtn;
    this.switchMethodBtn = switchMethodBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActDeviceQrLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActDeviceQrLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root is the layout's own root; attaching afterwards requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.act_device_qr_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActDeviceQrLoginBinding bind(@NonNull View rootView) {
    // Set before each lookup, so whichever id is held when the block is left is the one reported.
    int id;
    missingId: {
      id = R.id.qrIv;
      AppCompatImageView qrIv = ViewBindings.findChildViewById(rootView, id);
      if (qrIv == null) {
        break missingId;
      }

      id = R.id.qrStatusTv;
      TextView qrStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (qrStatusTv == null) {
        break missingId;
      }

      id = R.id.refreshBtn;
      MaterialButton refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.switchMethodBtn;
      MaterialButton switchMethodBtn = ViewBindings.findChildViewById(rootView, id);
      if (switchMethodBtn == null) {
        break missingId;
      }

      // Reached only when qrIv, qrStatusTv, refreshBtn and switchMethodBtn were all found; the
      // cast requires a FrameLayout root.
      return new ActDeviceQrLoginBinding((FrameLayout) rootView, qrIv, qrStatusTv, refreshBtn,
          switchMethodBtn);
    }
    // Turns the numeric id into a readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
