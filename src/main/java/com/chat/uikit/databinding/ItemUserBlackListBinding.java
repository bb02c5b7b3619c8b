/*
 * Gives typed access to the avatar, delete icon and name text of the item_user_black_list layout.
 * A caller inflates the layout through either inflate overload or passes an existing view to bind,
 * and both routes share the same lookup. bind needs all three children; it throws on the first one
 * missing rather than return a partial binding.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;

/**
 * The private constructor and final fields mean a binding is built once by bind and always refers
 * to the same views.
 */
public final class ItemUserBlackListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final ImageView ivActionDel;

  @NonNull
  public final TextView tvName;

  private ItemUserBlackListBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarView avatarView, @NonNull ImageView ivActionDel, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.ivActionDel = ivActionDel;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserBlackListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is detached and gets default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserBlackListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is kept false here so the root can take parent's layout params, and addView adds it
    // only on request. With attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.item_user_black_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserBlackListBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is avatarView, ivActionDel, tvName. id is reassigned before each search, so
    // after a break it names the first view that was not found.
    missingId: {
      id = R.id.avatarView;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.ivActionDel;
      ImageView ivActionDel = ViewBindings.findChildViewById(rootView, id);
      if (ivActionDel == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's outer view is not a
      // LinearLayout.
      return new ItemUserBlackListBinding((LinearLayout) rootView, avatarView, ivActionDel, tvName);
    }
    // The message uses the full package:type/entry resource name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
