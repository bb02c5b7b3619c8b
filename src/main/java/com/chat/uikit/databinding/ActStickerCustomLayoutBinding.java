/*
 * Binds act_sticker_custom_layout to typed fields: a RecyclerView, a RelativeLayout and two
 * TextViews found by ID, plus the LinearLayout root under two names. inflate builds the tree and
 * passes its root to bind. bind throws a NullPointerException naming the first missing ID, so a
 * returned binding always has every field set.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActStickerCustomLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rcyStickerCustom;

  @NonNull
  public final RelativeLayout rlyManager;

  /**
   * Holds the same reference as rootView; bind fills it by casting the root, not by searching.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView tvAddTop;

  @NonNull
  public final TextView tvDelete;

  private ActStickerCustomLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rcyStickerCustom, @NonNull RelativeLayout rlyManager,
      @NonNull LinearLayout rootLayout, @NonNull TextView tvAddTop, @NonNull TextView tvDelete) {
    this.rootView = rootView;
    this.rcyStickerCustom = rcyStickerCustom;
    this.rlyManager = rlyManager;
    this.rootLayout = rootLayout;
    this.tvAddTop = tvAddTop;
    this.tvDelete = tvDelete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActStickerCustomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActStickerCustomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is kept false so that the returned view is the layout's own root; adding it to
    // the parent is a separate step.
    View root = inflater.inflate(R.layout.act_sticker_custom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActStickerCustomLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rcyStickerCustom;
      RecyclerView rcyStickerCustom = ViewBindings.findChildViewById(rootView, id);
      if (rcyStickerCustom == null) {
        break missingId;
      }

      id = R.id.rlyManager;
      RelativeLayout rlyManager = ViewBindings.findChildViewById(rootView, id);
      if (rlyManager == null) {
        break missingId;
      }

      // findChildViewById looks only below rootView and would never match the root itself, so the
      // root is cast directly. This step leaves id unchanged and cannot trigger the missing-view
      // exit.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.tvAddTop;
      TextView tvAddTop = ViewBindings.findChildViewById(rootView, id);
      if (tvAddTop == null) {
        break missingId;
      }

      id = R.id.tvDelete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      // rootView and rootLayout receive the same object.
      return new ActStickerCustomLayoutBinding((LinearLayout) rootView, rcyStickerCustom,
          rlyManager, rootLayout, tvAddTop, tvDelete);
    }
    // Reached only after a break, with id naming the first view that was not found, for example
    // one ending in id/tvAddTop.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
