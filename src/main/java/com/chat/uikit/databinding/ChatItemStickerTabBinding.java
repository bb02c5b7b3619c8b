/*
 * Binds the sticker tab item layout to its Lottie image child and its LinearLayout root. inflate
 * builds the tree from R.layout.chat_item_sticker_tab and passes the root to bind. bind looks up
 * stTabTitle by id and throws with that id's name if it is absent. The root is exposed both by
 * getRoot and as tabTitle.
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

public final class ChatItemStickerTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RLottieImageView stTabTitle;

  @NonNull
  public final LinearLayout tabTitle;

  private ChatItemStickerTabBinding(@NonNull LinearLayout rootView,
      @NonNull RLottieImageView stTabTitle, @NonNull LinearLayout tabTitle) {
    this.rootView = rootView;
    this.stTabTitle = stTabTitle;
    this.tabTitle = tabTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemStickerTabBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemStickerTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Attaching is done by addView, so bind
    // always gets the layout root rather than the parent.
    View root = inflater.inflate(R.layout.chat_item_sticker_tab, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemStickerTabBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a break here always means stTabTitle was not found.
    missingId: {
      id = R.id.stTabTitle;
      RLottieImageView stTabTitle = ViewBindings.findChildViewById(rootView, id);
      if (stTabTitle == null) {
        break missingId;
      }

      // tabTitle is the root itself; this cast throws ClassCastException if the root is not a
      // LinearLayout.
      LinearLayout tabTitle = (LinearLayout) rootView;

      return new ChatItemStickerTabBinding((LinearLayout) rootView, stTabTitle, tabTitle);
    }
    // The full resource name of R.id.stTabTitle becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
