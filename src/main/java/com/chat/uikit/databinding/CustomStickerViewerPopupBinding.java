/*
 * Binds the custom_sticker_viewer_popup layout, whose root is a FrameLayout and which exposes no
 * child views. inflate creates the tree from the resource, and bind only checks the root and casts
 * it.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.chat.uikit.R;

public final class CustomStickerViewerPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private CustomStickerViewerPopupBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomStickerViewerPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomStickerViewerPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_sticker_viewer_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomStickerViewerPopupBinding bind(@NonNull View rootView) {
    // The explicit null check is needed because no lookup exists that would otherwise fail on a
    // null root. The cast below throws ClassCastException for a root that is not a FrameLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CustomStickerViewerPopupBinding((FrameLayout) rootView);
  }
}
