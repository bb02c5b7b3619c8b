/*
 * Gives typed access to the avatar, reaction animation view and name text of the
 * item_reaction_detail layout. Both inflate overloads end in bind, and a view that is already
 * inflated can be passed to bind directly. bind looks up each required child by ID and throws as
 * soon as one is absent, so a binding it returns never holds a null view.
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

import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;

import org.telegram.ui.Components.RLottieImageView;

/**
 * Each field is final and the constructor is private, so bind is the only way to get an instance
 * and its views never change afterwards.
 */
public final class ItemReactionDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final RLottieImageView ivReaction;

  @NonNull
  public final TextView nameTv;

  private ItemReactionDetailBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarView avatarView, @NonNull RLottieImageView ivReaction,
      @NonNull TextView nameTv) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.ivReaction = ivReaction;
    this.nameTv = nameTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReactionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReactionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets that container's layout params, and the view is
    // attached by hand afterwards. If attachToParent is true, parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.item_reaction_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReactionDetailBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the most recent ID looked up, so a break leaves it set to the first missing
    // child. For example, if avatarView is found but ivReaction is not, the error names ivReaction
    // and nameTv is never searched.
    missingId: {
      id = R.id.avatarView;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.ivReaction;
      RLottieImageView ivReaction = ViewBindings.findChildViewById(rootView, id);
      if (ivReaction == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a LinearLayout, even
      // when all three children were found.
      return new ItemReactionDetailBinding((LinearLayout) rootView, avatarView, ivReaction,
          nameTv);
    }
    // getResourceName gives the full package:type/entry name, which points straight at the missing
    // view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
