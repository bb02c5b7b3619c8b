/*
 * Gives typed access to the reaction animation view and the count text of the view_reaction_title
 * layout. Either inflate overload leads to bind, and bind also works on a view the caller has
 * already inflated. bind throws if either child is missing, so a binding it returns always has
 * both views.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

import org.telegram.ui.Components.RLottieImageView;

/**
 * Instances come only from bind, since the constructor is private, and the final fields keep the
 * same views for the binding's lifetime.
 */
public final class ViewReactionTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RLottieImageView ivReaction;

  @NonNull
  public final TextView tvNum;

  private ViewReactionTitleBinding(@NonNull LinearLayout rootView,
      @NonNull RLottieImageView ivReaction, @NonNull TextView tvNum) {
    this.rootView = rootView;
    this.ivReaction = ivReaction;
    this.tvNum = tvNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewReactionTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root is detached and uses default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewReactionTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives the root its layout params, and the root is added to it by hand only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.view_reaction_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewReactionTitleBinding bind(@NonNull View rootView) {
    int id;
    // ivReaction is checked before tvNum. If both are absent, the message names ivReaction,
    // because id keeps the ID at which the search stopped.
    missingId: {
      id = R.id.ivReaction;
      RLottieImageView ivReaction = ViewBindings.findChildViewById(rootView, id);
      if (ivReaction == null) {
        break missingId;
      }

      id = R.id.tvNum;
      TextView tvNum = ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException otherwise.
      return new ViewReactionTitleBinding((LinearLayout) rootView, ivReaction, tvNum);
    }
    // The missing ID is reported by its full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
