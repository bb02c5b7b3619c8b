/*
 * Gives typed access to the reaction animation view and the length text of the
 * view_reactions_shape layout, whose root is a FrameLayout. Both inflate overloads finish in bind,
 * which can also bind an existing view. bind requires both children and throws on the first one
 * absent, so a returned binding never holds a null view.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

import org.telegram.ui.Components.RLottieImageView;

/**
 * getRoot returns a FrameLayout here, so any caller that treats the root as another layout type
 * will fail.
 */
public final class ViewReactionsShapeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RLottieImageView ivReaction1;

  @NonNull
  public final TextView tvLen;

  private ViewReactionsShapeBinding(@NonNull FrameLayout rootView,
      @NonNull RLottieImageView ivReaction1, @NonNull TextView tvLen) {
    this.rootView = rootView;
    this.ivReaction1 = ivReaction1;
    this.tvLen = tvLen;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewReactionsShapeBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a parent, so it is detached and has default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewReactionsShapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root that container's layout params. A
    // later addView runs only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_reactions_shape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewReactionsShapeBinding bind(@NonNull View rootView) {
    int id;
    // ivReaction1 is checked first, then tvLen. id holds the ID where the search stopped, which is
    // the ID named in the error.
    missingId: {
      id = R.id.ivReaction1;
      RLottieImageView ivReaction1 = ViewBindings.findChildViewById(rootView, id);
      if (ivReaction1 == null) {
        break missingId;
      }

      id = R.id.tvLen;
      TextView tvLen = ViewBindings.findChildViewById(rootView, id);
      if (tvLen == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a FrameLayout.
      return new ViewReactionsShapeBinding((FrameLayout) rootView, ivReaction1, tvLen);
    }
    // getResourceName gives the package:type/entry form of the missing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
