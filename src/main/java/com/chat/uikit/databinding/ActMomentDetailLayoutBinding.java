/*
 * Wraps the act_moment_detail_layout layout's root LinearLayout together with a ProgressBar and a
 * RecyclerView found inside it. inflate builds the tree and calls bind, which checks that both
 * views exist before constructing the object, so neither field is ever null.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActMomentDetailLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final RecyclerView momentRv;

  private ActMomentDetailLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar loadingView, @NonNull RecyclerView momentRv) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.momentRv = momentRv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActMomentDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActMomentDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here lets the inflater create LayoutParams for the root without attaching it;
    // the new root, not parent, then goes to bind.
    View root = inflater.inflate(R.layout.act_moment_detail_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActMomentDetailLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order: if loadingView is missing, momentRv is never searched and the
    // exception names loadingView; if only momentRv is missing, id ends as R.id.momentRv.
    missingId: {
      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.momentRv;
      RecyclerView momentRv = ViewBindings.findChildViewById(rootView, id);
      if (momentRv == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a LinearLayout.
      return new ActMomentDetailLayoutBinding((LinearLayout) rootView, loadingView, momentRv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
