/*
 * Binds the span empty view layout, whose only held view is its RelativeLayout root. inflate
 * builds it from R.layout.chat_item_span_empty_view and hands the root to bind, which only checks
 * and casts it.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.chat.uikit.R;

public final class ChatItemSpanEmptyViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ChatItemSpanEmptyViewBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemSpanEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays unattached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemSpanEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_item_span_empty_view, parent, false);
    // parent must not be null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemSpanEmptyViewBinding bind(@NonNull View rootView) {
    // With no child ids to resolve, a null root is rejected explicitly. The message "rootView"
    // names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a RelativeLayout.
    return new ChatItemSpanEmptyViewBinding((RelativeLayout) rootView);
  }
}
