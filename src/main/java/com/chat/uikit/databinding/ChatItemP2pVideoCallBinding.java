/*
 * Binds the one-to-one video call chat item layout to typed fields: a bubble container, a text
 * label and a type icon. inflate builds the tree from R.layout.chat_item_p2p_video_call and hands
 * its root to bind. bind resolves the three child ids in order and throws on the first one
 * missing. The root LinearLayout is also stored as contentLayout.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.views.BubbleLayout;
import com.chat.uikit.R;

public final class ChatItemP2pVideoCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BubbleLayout callView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final AppCompatImageView typeIv;

  private ChatItemP2pVideoCallBinding(@NonNull LinearLayout rootView,
      @NonNull BubbleLayout callView, @NonNull LinearLayout contentLayout,
      @NonNull TextView contentTv, @NonNull AppCompatImageView typeIv) {
    this.rootView = rootView;
    this.callView = callView;
    this.contentLayout = contentLayout;
    this.contentTv = contentTv;
    this.typeIv = typeIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemP2pVideoCallBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller is responsible for adding the returned root to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemP2pVideoCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns the layout root, which bind needs. Attaching is
    // done separately by addView.
    View root = inflater.inflate(R.layout.chat_item_p2p_video_call, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemP2pVideoCallBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to the id being searched, so a break makes the throw name that
    // view.
    missingId: {
      id = R.id.callView;
      BubbleLayout callView = ViewBindings.findChildViewById(rootView, id);
      if (callView == null) {
        break missingId;
      }

      // contentLayout is the root itself; this cast throws ClassCastException after callView is
      // found if the root is not a LinearLayout.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.contentTv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.typeIv;
      AppCompatImageView typeIv = ViewBindings.findChildViewById(rootView, id);
      if (typeIv == null) {
        break missingId;
      }

      return new ChatItemP2pVideoCallBinding((LinearLayout) rootView, callView, contentLayout,
          contentTv, typeIv);
    }
    // For example, a missing typeIv leaves id at R.id.typeIv, and the message shows that full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
