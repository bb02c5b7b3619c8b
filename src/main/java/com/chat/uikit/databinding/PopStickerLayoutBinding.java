/*
 * Gives typed access to the add button, close and share icons, sticker list, title text and the
 * root container of the pop_sticker_layout layout. The inflate overloads pass the new view to
 * bind, which can also be called directly. bind searches for five children by ID and reuses the
 * root for rootLayout; any missing child stops it with an exception, so every field of a returned
 * binding is set.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

/**
 * The constructor is private and the seven fields are final, so instances come only from bind and
 * hold their views for good.
 */
public final class PopStickerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final RecyclerView rcyStickerPop;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView tvTitle;

  private PopStickerLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button btnAdd,
      @NonNull ImageView ivClose, @NonNull ImageView ivShare,
      @NonNull RecyclerView rcyStickerPop, @NonNull LinearLayout rootLayout,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.ivClose = ivClose;
    this.ivShare = ivShare;
    this.rcyStickerPop = rcyStickerPop;
    this.rootLayout = rootLayout;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopStickerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflation with no parent gives a root that is detached and has default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopStickerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params during inflation, and the root is added to it afterwards
    // when attachToParent is true. That case needs a non-null parent.
    View root = inflater.inflate(R.layout.pop_sticker_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopStickerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Children are checked in the order btnAdd, ivClose, ivShare, rcyStickerPop, tvTitle. The
      // first absent one ends the search, and id then holds its ID.
      id = R.id.btnAdd;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivShare;
      ImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.rcyStickerPop;
      RecyclerView rcyStickerPop = ViewBindings.findChildViewById(rootView, id);
      if (rcyStickerPop == null) {
        break missingId;
      }

      // rootLayout is the root itself rather than a child found by ID, so it needs no null check
      // and equals getRoot(). The cast throws ClassCastException if the top view is not a
      // LinearLayout.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new PopStickerLayoutBinding((LinearLayout) rootView, btnAdd, ivClose, ivShare,
          rcyStickerPop, rootLayout, tvTitle);
    }
    // getResourceName turns the missing ID into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
