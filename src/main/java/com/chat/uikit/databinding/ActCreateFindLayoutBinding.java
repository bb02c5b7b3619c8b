/*
 * Binds four children of act_create_find_layout to public final fields: an image view, two edit
 * texts and a save button. inflate builds the tree and forwards its root to bind. bind resolves
 * each id in turn and either builds the binding or throws a NullPointerException naming the first
 * id that was not found.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;
import com.google.android.material.button.MaterialButton;

public final class ActCreateFindLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addImageIV;

  @NonNull
  public final AppCompatEditText addressET;

  @NonNull
  public final AppCompatEditText nameET;

  @NonNull
  public final MaterialButton saveBtn;

  /**
   * Called only from bind, once all four views have been found.
   */
  private ActCreateFindLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView addImageIV, @NonNull AppCompatEditText addressET,
      @NonNull AppCompatEditText nameET, @NonNull MaterialButton saveBtn) {
    this.rootView = rootView;
    this.addImageIV = addImageIV;
    this.addressET = addressET;
    this.nameET = nameET;
    this.saveBtn = saveBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActCreateFindLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActCreateFindLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so that the call returns the root itself, which bind needs;
    // the parent still supplies layout params, and attaching happens as a separate step.
    View root = inflater.inflate(R.layout.act_create_find_layout, parent, false);
    if (attachToParent) {
      // A true flag with a null parent ends in NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActCreateFindLayoutBinding bind(@NonNull View rootView) {
    // Any missing required view jumps out of the block to the error below.
    int id;
    // Lookups run addImageIV, addressET, nameET, saveBtn; if nameET and saveBtn are both absent,
    // the message names nameET, the first miss.
    missingId: {
      id = R.id.addImageIV;
      ImageView addImageIV = ViewBindings.findChildViewById(rootView, id);
      if (addImageIV == null) {
        break missingId;
      }

      id = R.id.addressET;
      AppCompatEditText addressET = ViewBindings.findChildViewById(rootView, id);
      if (addressET == null) {
        break missingId;
      }

      id = R.id.nameET;
      AppCompatEditText nameET = ViewBindings.findChildViewById(rootView, id);
      if (nameET == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      MaterialButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout, otherwise it throws
      // ClassCastException.
      return new ActCreateFindLayoutBinding((LinearLayout) rootView, addImageIV, addressET, nameET,
          saveBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name resolved from the failed id, not the raw number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
