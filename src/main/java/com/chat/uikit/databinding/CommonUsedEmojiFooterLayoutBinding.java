/*
 * Wraps the root of the common_used_emoji_footer_layout layout, a LinearLayout with no child views
 * bound by id. inflate creates the root from the layout resource and forwards it to bind, which
 * only checks the root and casts it.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.chat.uikit.R;

public final class CommonUsedEmojiFooterLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private CommonUsedEmojiFooterLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonUsedEmojiFooterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is created detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonUsedEmojiFooterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.common_used_emoji_footer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonUsedEmojiFooterLayoutBinding bind(@NonNull View rootView) {
    // With no child lookups that could fail, this explicit check is what turns a null root into a
    // NullPointerException naming rootView. A root that is not a LinearLayout instead fails the
    // cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CommonUsedEmojiFooterLayoutBinding((LinearLayout) rootView);
  }
}
