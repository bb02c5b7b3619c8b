/*
 * Binds the pinned-message detail layout's list and its clear text view to fields. inflate builds
 * the tree and passes it to bind, which checks recyclerView and then tvPinnedClear. bind throws,
 * naming whichever view is missing first. bind on its own serves a tree inflated elsewhere.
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

public final class ActGroupPinnedMsgDetailLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvPinnedClear;

  private ActGroupPinnedMsgDetailLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvPinnedClear) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.tvPinnedClear = tvPinnedClear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActGroupPinnedMsgDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no parent layout params. Add getRoot() to a container yourself if
    // it must be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActGroupPinnedMsgDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, so a null parent with attachToParent set to true
    // fails at addView.
    View root = inflater.inflate(R.layout.act_group_pinned_msg_detail_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActGroupPinnedMsgDetailLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvPinnedClear;
      TextView tvPinnedClear = ViewBindings.findChildViewById(rootView, id);
      if (tvPinnedClear == null) {
        break missingId;
      }

      return new ActGroupPinnedMsgDetailLayoutBinding((LinearLayout) rootView, recyclerView,
          tvPinnedClear);
    }
    // getResourceName turns the numeric id into its resource name for the message. For example,
    // when only tvPinnedClear is absent, the exception names that id and not recyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
