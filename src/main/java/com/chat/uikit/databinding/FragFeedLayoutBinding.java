/*
 * Inflates frag_feed_layout and binds its LinearLayout root with four required children: emptyTv,
 * feedHeader, feedRv and refreshLayout. bind looks them up in that order and stops at the first
 * one that is missing, reporting its resource name. feedRoot needs no lookup because it is the
 * root view itself, so it and getRoot() return the same object.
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

import com.chat.uikit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Holds the views of frag_feed_layout. The root LinearLayout is itself bound as feedRoot.
 */
public final class FragFeedLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyTv;

  @NonNull
  public final TextView feedHeader;

  /**
   * The same object as getRoot(); both refer to the root LinearLayout.
   */
  @NonNull
  public final LinearLayout feedRoot;

  @NonNull
  public final RecyclerView feedRv;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  private FragFeedLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView emptyTv,
      @NonNull TextView feedHeader, @NonNull LinearLayout feedRoot, @NonNull RecyclerView feedRv,
      @NonNull SmartRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.emptyTv = emptyTv;
    this.feedHeader = feedHeader;
    this.feedRoot = feedRoot;
    this.feedRv = feedRv;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragFeedLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragFeedLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added below only when attachToParent is true; parent must
    // then not be null.
    View root = inflater.inflate(R.layout.frag_feed_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragFeedLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so at a break it names the first missing view. For
    // example, if feedHeader and feedRv are both missing, the message names feedHeader.
    missingId: {
      id = R.id.emptyTv;
      TextView emptyTv = ViewBindings.findChildViewById(rootView, id);
      if (emptyTv == null) {
        break missingId;
      }

      id = R.id.feedHeader;
      TextView feedHeader = ViewBindings.findChildViewById(rootView, id);
      if (feedHeader == null) {
        break missingId;
      }

      // The root becomes feedRoot without a lookup, so no missing-view error can name it. A root
      // that is not a LinearLayout throws ClassCastException here instead.
      LinearLayout feedRoot = (LinearLayout) rootView;

      id = R.id.feedRv;
      RecyclerView feedRv = ViewBindings.findChildViewById(rootView, id);
      if (feedRv == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      // The assigned type decides the cast of the found view, so a view with this id of another
      // type throws ClassCastException.
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      return new FragFeedLayoutBinding((LinearLayout) rootView, emptyTv, feedHeader, feedRoot,
          feedRv, refreshLayout);
    }
    // Only reached through a break; id still holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
