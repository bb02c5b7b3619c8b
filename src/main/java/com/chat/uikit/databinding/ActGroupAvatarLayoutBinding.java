/*
 * Binds the image view and save button of act_group_avatar_layout to public final fields. inflate
 * builds the tree and forwards its root to bind. bind looks up avatarIv, then saveBtn, and
 * constructs the binding only if both exist; otherwise it throws a NullPointerException with the
 * missing resource name.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActGroupAvatarLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView avatarIv;

  @NonNull
  public final Button saveBtn;

  private ActGroupAvatarLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView avatarIv, @NonNull Button saveBtn) {
    this.rootView = rootView;
    this.avatarIv = avatarIv;
    this.saveBtn = saveBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActGroupAvatarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: no container layout params are applied, and the root stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActGroupAvatarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the root for bind; any attaching is done just below.
    View root = inflater.inflate(R.layout.act_group_avatar_layout, parent, false);
    if (attachToParent) {
      // NullPointerException here if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActGroupAvatarLayoutBinding bind(@NonNull View rootView) {
    // Any missing required view jumps out of the block to the error below.
    int id;
    // If avatarIv is missing, the block is left before saveBtn is tried, so only avatarIv is named
    // even when both are absent.
    missingId: {
      id = R.id.avatarIv;
      AppCompatImageView avatarIv = ViewBindings.findChildViewById(rootView, id);
      if (avatarIv == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      // Declared as Button, so the view with this id must be a Button or a subclass; the generic
      // result of findChildViewById is cast at this assignment.
      Button saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      // The cast needs the layout's top view to be a LinearLayout.
      return new ActGroupAvatarLayoutBinding((LinearLayout) rootView, avatarIv, saveBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
