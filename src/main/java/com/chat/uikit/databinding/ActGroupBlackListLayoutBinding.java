/*
 * Binds the RecyclerView and SmartRefreshLayout of act_group_black_list_layout to public final
 * fields. inflate creates the tree and passes its root to bind. bind resolves recyclerView, then
 * refreshLayout, and builds the binding only when both are present; a missing one leads to a
 * NullPointerException naming its resource.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActGroupBlackListLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  /**
   * Called only from bind, after both lookups returned non-null views.
   */
  private ActGroupBlackListLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull SmartRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActGroupBlackListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without any container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActGroupBlackListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A fixed false keeps the inflater's return value as the root; a given parent still shapes the
    // layout params.
    View root = inflater.inflate(R.layout.act_group_black_list_layout, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActGroupBlackListLayoutBinding bind(@NonNull View rootView) {
    // Any missing required view jumps out of the block to the error below.
    int id;
    // id keeps the last id tried, so after a break it points at the view that was absent.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a LinearLayout, otherwise it throws
      // ClassCastException.
      return new ActGroupBlackListLayoutBinding((LinearLayout) rootView, recyclerView,
          refreshLayout);
    }
    // getResourceName yields the package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
