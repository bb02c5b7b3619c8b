/*
 * Binds the GIF chat item layout to typed view fields. inflate builds the view tree from
 * R.layout.chat_item_gif and passes its root to bind. bind looks up the frame and image children
 * by id and throws at the first one it cannot find. The root LinearLayout is returned by getRoot
 * and is also stored as contentLayout, so both refer to the same view.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ChatItemGifBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final FrameLayout gifLayout;

  @NonNull
  public final AppCompatImageView imageView;

  private ChatItemGifBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull FrameLayout gifLayout,
      @NonNull AppCompatImageView imageView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.gifLayout = gifLayout;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemGifBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent there is nothing to attach to, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemGifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params suited to it. Attaching happens
    // separately through addView, so bind always gets the layout's own root, not the parent.
    View root = inflater.inflate(R.layout.chat_item_gif, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemGifBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id looked up, so a break sends the throw below the exact view that
    // was absent.
    missingId: {
      // The root doubles as contentLayout; this cast throws ClassCastException if the layout's
      // root is not a LinearLayout.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.gifLayout;
      FrameLayout gifLayout = ViewBindings.findChildViewById(rootView, id);
      if (gifLayout == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      return new ChatItemGifBinding((LinearLayout) rootView, contentLayout, gifLayout, imageView);
    }
    // For example, if imageView is absent, id equals R.id.imageView and the message carries that
    // entry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
