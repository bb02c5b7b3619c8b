/*
 * Gives typed access to the add button, description and name texts, content container and sticker
 * title view of the item_sticker_store_layout layout. The inflate overloads create the layout and
 * pass it to bind, while callers that already hold the view call bind themselves. bind checks five
 * required children in a fixed order and throws on the first one that is absent, so every field of
 * a returned binding points at a live view.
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
import com.chat.uikit.chat.sticker.views.StickerView;
import com.google.android.material.button.MaterialButton;

/**
 * The constructor is private and every field is final, so instances exist only through bind and
 * stay tied to one inflated tree.
 */
public final class ItemStickerStoreLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addBtn;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final LinearLayout llyContent;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final StickerView stickerTitle;

  private ItemStickerStoreLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addBtn, @NonNull TextView descTv, @NonNull LinearLayout llyContent,
      @NonNull TextView nameTv, @NonNull StickerView stickerTitle) {
    this.rootView = rootView;
    this.addBtn = addBtn;
    this.descTv = descTv;
    this.llyContent = llyContent;
    this.nameTv = nameTv;
    this.stickerTitle = stickerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStickerStoreLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root with default layout params and detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStickerStoreLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach set to false makes the root use the parent's layout
    // params while leaving the caller to decide on attaching. A true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.item_sticker_store_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStickerStoreLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Children are checked in the order addBtn, descTv, llyContent, nameTv, stickerTitle. If two
    // are missing, say descTv and nameTv, only descTv is reported, because id stops changing at
    // the first break.
    missingId: {
      id = R.id.addBtn;
      MaterialButton addBtn = ViewBindings.findChildViewById(rootView, id);
      if (addBtn == null) {
        break missingId;
      }

      id = R.id.descTv;
      TextView descTv = ViewBindings.findChildViewById(rootView, id);
      if (descTv == null) {
        break missingId;
      }

      id = R.id.llyContent;
      // llyContent is a LinearLayout found below the root, so it is a different view from the root
      // even though both have the same type.
      LinearLayout llyContent = ViewBindings.findChildViewById(rootView, id);
      if (llyContent == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.stickerTitle;
      StickerView stickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (stickerTitle == null) {
        break missingId;
      }

      // A ClassCastException comes from this cast if the layout's top element is not a
      // LinearLayout.
      return new ItemStickerStoreLayoutBinding((LinearLayout) rootView, addBtn, descTv, llyContent,
          nameTv, stickerTitle);
    }
    // The resource name has the form package:type/entry, so the message shows which ID in the
    // layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
