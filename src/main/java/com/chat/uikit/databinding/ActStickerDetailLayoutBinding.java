/*
 * Binds act_sticker_detail_layout to typed fields: a MaterialButton, two TextViews and a
 * RecyclerView found by ID, plus the LinearLayout root under two names. inflate builds the tree
 * and passes its root to bind. bind checks the four children in order and throws, naming the first
 * missing one, so a returned binding has no null fields.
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
import com.google.android.material.button.MaterialButton;

public final class ActStickerDetailLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addBtn;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final RecyclerView rcyStickerDetail;

  /**
   * Same reference as rootView, filled by a cast rather than a lookup.
   */
  @NonNull
  public final LinearLayout rootLayout;

  private ActStickerDetailLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addBtn, @NonNull TextView descTv, @NonNull TextView nameTv,
      @NonNull RecyclerView rcyStickerDetail, @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.addBtn = addBtn;
    this.descTv = descTv;
    this.nameTv = nameTv;
    this.rcyStickerDetail = rcyStickerDetail;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActStickerDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActStickerDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_sticker_detail_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActStickerDetailLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.addBtn;
      // A view with this ID that is not a MaterialButton fails with a ClassCastException at this
      // assignment, not through the missing-view path.
      MaterialButton addBtn = ViewBindings.findChildViewById(rootView, id);
      if (addBtn == null) {
        break missingId;
      }

      id = R.id.descTv;
      TextView descTv = ViewBindings.findChildViewById(rootView, id);
      if (descTv == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.rcyStickerDetail;
      RecyclerView rcyStickerDetail = ViewBindings.findChildViewById(rootView, id);
      if (rcyStickerDetail == null) {
        break missingId;
      }

      // The root cannot be found by findChildViewById, which looks only at descendants, so it is
      // cast directly. It is taken after the last lookup, so id still names the RecyclerView if
      // something later fails.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new ActStickerDetailLayoutBinding((LinearLayout) rootView, addBtn, descTv, nameTv,
          rcyStickerDetail, rootLayout);
    }
    // The resulting name looks like package:id/entry, for example ending in id/descTv when only
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
