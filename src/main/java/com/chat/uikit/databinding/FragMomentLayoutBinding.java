/*
 * Inflates frag_moment_layout and binds its FrameLayout root plus eight children. These are an
 * empty-state layout with title and action texts, a loading spinner, the moment list, a publish
 * card with its text, and a refresh layout. bind looks each child up from the root in the order
 * the fields are declared and throws at the first one missing, naming it. inflate attaches the
 * root to the parent only when asked, and then hands off to bind.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Holds the views of frag_moment_layout.
 */
public final class FragMomentLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView emptyActionTv;

  /**
   * emptyTitleTv and emptyActionTv are found by searching from the root, not from inside this
   * layout.
   */
  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final TextView emptyTitleTv;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final RecyclerView momentRv;

  @NonNull
  public final LinearLayout publishCard;

  @NonNull
  public final TextView publishTv;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  /**
   * Private: only bind creates instances, after all eight children have been found, so every
   * NonNull field holds.
   */
  private FragMomentLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView emptyActionTv,
      @NonNull LinearLayout emptyLayout, @NonNull TextView emptyTitleTv,
      @NonNull ProgressBar loadingView, @NonNull RecyclerView momentRv,
      @NonNull LinearLayout publishCard, @NonNull TextView publishTv,
      @NonNull SmartRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.emptyActionTv = emptyActionTv;
    this.emptyLayout = emptyLayout;
    this.emptyTitleTv = emptyTitleTv;
    this.loadingView = loadingView;
    this.momentRv = momentRv;
    this.publishCard = publishCard;
    this.publishTv = publishTv;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragMomentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragMomentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added below only when attachToParent is true; parent must
    // then not be null.
    View root = inflater.inflate(R.layout.frag_moment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragMomentLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break reports the first missing view. For example, if
    // loadingView and publishTv are both absent, the message names loadingView.
    missingId: {
      id = R.id.emptyActionTv;
      TextView emptyActionTv = ViewBindings.findChildViewById(rootView, id);
      if (emptyActionTv == null) {
        break missingId;
      }

      id = R.id.emptyLayout;
      // The type of the variable decides the cast of the found view, so a view with this id that
      // is not a LinearLayout throws ClassCastException.
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.emptyTitleTv;
      TextView emptyTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitleTv == null) {
        break missingId;
      }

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

      id = R.id.publishCard;
      LinearLayout publishCard = ViewBindings.findChildViewById(rootView, id);
      if (publishCard == null) {
        break missingId;
      }

      id = R.id.publishTv;
      TextView publishTv = ViewBindings.findChildViewById(rootView, id);
      if (publishTv == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The cast assumes a FrameLayout root; any other root type throws ClassCastException.
      return new FragMomentLayoutBinding((FrameLayout) rootView, emptyActionTv, emptyLayout,
          emptyTitleTv, loadingView, momentRv, publishCard, publishTv, refreshLayout);
    }
    // Only reached through a break; the resource name of the missing id goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
