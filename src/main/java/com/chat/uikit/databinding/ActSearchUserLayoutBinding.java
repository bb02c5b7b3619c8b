/*
 * Binds the views of act_search_user_layout: inflate builds the tree and passes its root to bind,
 * which finds five required children by ID in field order. The resulting object keeps the root, an
 * image view and its container, a list view, a button and a text field as public final references
 * for the caller. If any ID is missing below the root, bind throws with that ID's resource name
 * and nothing is returned.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;
import com.google.android.material.button.MaterialButton;

public final class ActSearchUserLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView backIv;

  /**
   * backIv and backLayout are found by separate lookups, so each ID must exist on its own even if
   * the image sits inside the container.
   */
  @NonNull
  public final LinearLayout backLayout;

  /**
   * Typed as RecyclerView, so the view with this ID must be a RecyclerView or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialButton searchBtn;

  @NonNull
  public final AppCompatEditText searchEt;

  private ActSearchUserLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView backIv, @NonNull LinearLayout backLayout,
      @NonNull RecyclerView recyclerView, @NonNull MaterialButton searchBtn,
      @NonNull AppCompatEditText searchEt) {
    this.rootView = rootView;
    this.backIv = backIv;
    this.backLayout = backLayout;
    this.recyclerView = recyclerView;
    this.searchBtn = searchBtn;
    this.searchEt = searchEt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSearchUserLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSearchUserLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only for layout params here; attaching happens below so the
    // inflated root is what reaches bind.
    View root = inflater.inflate(R.layout.act_search_user_layout, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; the one-argument inflate always
      // passes null with false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSearchUserLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error.
    int id;
    // Lookups run in field order and stop at the first miss, so only one missing ID is reported
    // per failure even when several are absent.
    missingId: {
      id = R.id.backIv;
      AppCompatImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.backLayout;
      LinearLayout backLayout = ViewBindings.findChildViewById(rootView, id);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchBtn;
      MaterialButton searchBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBtn == null) {
        break missingId;
      }

      id = R.id.searchEt;
      AppCompatEditText searchEt = ViewBindings.findChildViewById(rootView, id);
      if (searchEt == null) {
        break missingId;
      }

      // Reached only after all five lookups returned non-null; the cast of rootView needs the top
      // element to be a LinearLayout.
      return new ActSearchUserLayoutBinding((LinearLayout) rootView, backIv, backLayout,
          recyclerView, searchBtn, searchEt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the ID left in id by the failed lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
