/*
 * Binds four views of act_device_manage_layout to public final fields, giving screens direct typed
 * access to them: a container, a description text, a switch and a recycler list. The inflate
 * overloads create the tree and pass its root to bind. bind resolves the four ids in order and
 * constructs the binding only when all are found. Otherwise it throws a NullPointerException
 * carrying the resource name of the missing id.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.SwitchView;
import com.chat.uikit.R;

public final class ActDeviceManageLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout deviceLayout;

  @NonNull
  public final TextView deviceLockDescTv;

  @NonNull
  public final SwitchView deviceSwitchView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Called only from bind, with every argument already checked to be non-null.
   */
  private ActDeviceManageLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout deviceLayout, @NonNull TextView deviceLockDescTv,
      @NonNull SwitchView deviceSwitchView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.deviceLayout = deviceLayout;
    this.deviceLockDescTv = deviceLockDescTv;
    this.deviceSwitchView = deviceSwitchView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActDeviceManageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container supplies layout params, and the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActDeviceManageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the root as the return value, so bind receives the layout's own top
    // view.
    View root = inflater.inflate(R.layout.act_device_manage_layout, parent, false);
    // A true flag with a null parent ends in NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActDeviceManageLayoutBinding bind(@NonNull View rootView) {
    // Any missing required view jumps out of the block to the error below.
    int id;
    // Order matters only for the error: with deviceSwitchView missing, id equals
    // R.id.deviceSwitchView at the break, and recyclerView is never looked up.
    missingId: {
      id = R.id.deviceLayout;
      LinearLayout deviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceLayout == null) {
        break missingId;
      }

      id = R.id.deviceLockDescTv;
      TextView deviceLockDescTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceLockDescTv == null) {
        break missingId;
      }

      id = R.id.deviceSwitchView;
      SwitchView deviceSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (deviceSwitchView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a LinearLayout.
      return new ActDeviceManageLayoutBinding((LinearLayout) rootView, deviceLayout,
          deviceLockDescTv, deviceSwitchView, recyclerView);
    }
    // Converts the failed numeric id into a readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
