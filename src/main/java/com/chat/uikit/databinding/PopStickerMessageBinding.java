/*
 * Gives typed access to the pop_sticker_message layout, whose single view is a RecyclerView. bind
 * finds no child by ID; it uses the root both as the root and as the list, so there is no
 * missing-child error path.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.chat.uikit.R;

/**
 * rootView and rcyStickerPopMessage always refer to the same RecyclerView, since bind passes the
 * one root for both.
 */
public final class PopStickerMessageBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView rcyStickerPopMessage;

  private PopStickerMessageBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView rcyStickerPopMessage) {
    this.rootView = rootView;
    this.rcyStickerPopMessage = rcyStickerPopMessage;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopStickerMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the list detached and with default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopStickerMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because the root is added by hand after
    // inflation.
    View root = inflater.inflate(R.layout.pop_sticker_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopStickerMessageBinding bind(@NonNull View rootView) {
    // The null case is checked by hand because no child lookup runs that would otherwise stop on a
    // missing view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the layout's root is not a RecyclerView.
    RecyclerView rcyStickerPopMessage = (RecyclerView) rootView;

    return new PopStickerMessageBinding((RecyclerView) rootView, rcyStickerPopMessage);
  }
}
