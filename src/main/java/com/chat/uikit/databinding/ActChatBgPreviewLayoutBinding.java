/*
 * Binds act_chat_bg_preview_layout and exposes its image view and inner layout as typed, non-null
 * fields. inflate builds the tree and passes it to bind, which looks up both IDs in order and
 * builds the binding only when both are found.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActChatBgPreviewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBgPreview;

  @NonNull
  public final LinearLayout llyChatBgSet;

  /**
   * Private, so instances come only from bind, after both views have passed their null checks.
   */
  private ActChatBgPreviewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivBgPreview, @NonNull LinearLayout llyChatBgSet) {
    this.rootView = rootView;
    this.ivBgPreview = ivBgPreview;
    this.llyChatBgSet = llyChatBgSet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActChatBgPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActChatBgPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_chat_bg_preview_layout, parent, false);
    // attachToParent true needs a non-null parent, or addView throws; the view is attached before
    // bind can fail.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActChatBgPreviewLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves this block with id set to the lookup that failed, skipping the constructor.
    missingId: {
      id = R.id.ivBgPreview;
      ImageView ivBgPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivBgPreview == null) {
        break missingId;
      }

      id = R.id.llyChatBgSet;
      LinearLayout llyChatBgSet = ViewBindings.findChildViewById(rootView, id);
      if (llyChatBgSet == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActChatBgPreviewLayoutBinding((LinearLayout) rootView, ivBgPreview, llyChatBgSet);
    }
    // For example, if ivBgPreview is missing, id stays at R.id.ivBgPreview and llyChatBgSet is
    // never searched, so the message names only the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
