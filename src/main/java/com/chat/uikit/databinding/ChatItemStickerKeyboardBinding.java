/*
 * Binds the sticker keyboard item layout to its Lottie image child and its LinearLayout root.
 * inflate builds the tree from R.layout.chat_item_sticker_keyboard and hands the root to bind.
 * bind resolves the stItem id and throws with that id's name if it is missing. The root is
 * returned by getRoot and also stored as stickerItemView, so both refer to the same view.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

import org.telegram.ui.Components.RLottieImageView;

public final class ChatItemStickerKeyboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RLottieImageView stItem;

  @NonNull
  public final LinearLayout stickerItemView;

  private ChatItemStickerKeyboardBinding(@NonNull LinearLayout rootView,
      @NonNull RLottieImageView stItem, @NonNull LinearLayout stickerItemView) {
    this.rootView = rootView;
    this.stItem = stItem;
    this.stickerItemView = stickerItemView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemStickerKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not placed in any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemStickerKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. addView below attaches the root, so the value passed
    // to bind is always the layout's root.
    View root = inflater.inflate(R.layout.chat_item_sticker_keyboard, parent, false);
    // The caller must pass a non-null parent when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemStickerKeyboardBinding bind(@NonNull View rootView) {
    int id;
    // Only one child is looked up, so a break always means stItem was absent.
    missingId: {
      id = R.id.stItem;
      RLottieImageView stItem = ViewBindings.findChildViewById(rootView, id);
      if (stItem == null) {
        break missingId;
      }

      // The cast runs only after stItem is found. It throws ClassCastException if the root is not
      // a LinearLayout.
      LinearLayout stickerItemView = (LinearLayout) rootView;

      return new ChatItemStickerKeyboardBinding((LinearLayout) rootView, stItem, stickerItemView);
    }
    // The full resource name of R.id.stItem becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
