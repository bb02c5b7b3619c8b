/*
 * Binds act_chat_bg_setting_layout and exposes its inner layout and RecyclerView as typed,
 * non-null fields. inflate builds the tree and passes it to bind, which looks up both IDs in a
 * fixed order and throws with the first missing one's resource name.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActChatBgSettingLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chooseFromAlbum;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so only bind creates instances, after checking each view for null.
   */
  private ActChatBgSettingLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chooseFromAlbum, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.chooseFromAlbum = chooseFromAlbum;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActChatBgSettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActChatBgSettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root instead of parent; a given parent still lends it
    // layout parameters.
    View root = inflater.inflate(R.layout.act_chat_bg_setting_layout, parent, false);
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActChatBgSettingLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this block with id holding that ID, so the constructor is
    // skipped.
    missingId: {
      id = R.id.chooseFromAlbum;
      LinearLayout chooseFromAlbum = ViewBindings.findChildViewById(rootView, id);
      if (chooseFromAlbum == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActChatBgSettingLayoutBinding((LinearLayout) rootView, chooseFromAlbum,
          recyclerView);
    }
    // For example, if chooseFromAlbum is found but recyclerView is not, id is R.id.recyclerView
    // and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
