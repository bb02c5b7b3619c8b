/*
 * Gives typed access to the views of the chat_item_video_call layout. inflate builds the view tree
 * from that layout resource and hands its root to bind. bind looks up six required descendants by
 * id, wraps the msgTimeView child in its own WkMsgStatusLayoutBinding, and stores the results in
 * final fields. Callers use inflate, or bind on a root that is already inflated; either one
 * returns a fully populated instance or throws.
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

import com.chat.base.databinding.WkMsgStatusLayoutBinding;
import com.chat.base.views.BubbleLayout;
import com.chat.uikit.R;

/**
 * Instances come only from bind, because the constructor is private, so every field is set once
 * when the instance is built.
 */
public final class ChatItemVideoCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BubbleLayout bubbleLayout;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final ImageView iconReceive;

  @NonNull
  public final ImageView iconSend;

  @NonNull
  public final LinearLayout llyContent;

  @NonNull
  public final WkMsgStatusLayoutBinding msgTimeView;

  private ChatItemVideoCallBinding(@NonNull LinearLayout rootView,
      @NonNull BubbleLayout bubbleLayout, @NonNull TextView contentTv,
      @NonNull ImageView iconReceive, @NonNull ImageView iconSend,
      @NonNull LinearLayout llyContent,
      @NonNull WkMsgStatusLayoutBinding msgTimeView) {
    this.rootView = rootView;
    this.bubbleLayout = bubbleLayout;
    this.contentTv = contentTv;
    this.iconReceive = iconReceive;
    this.iconSend = iconSend;
    this.llyContent = llyContent;
    this.msgTimeView = msgTimeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemVideoCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemVideoCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than parent, and a
    // non-null parent still supplies layout params. Attaching afterwards with addView keeps bind
    // working on that root. When attachToParent is true, parent must not be null, because addView
    // is called on it.
    View root = inflater.inflate(R.layout.chat_item_video_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemVideoCallBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id that was
    // not found. Lookups run in a fixed order, so when several views are missing, the first one
    // checked is the one reported. Views found before the failure are discarded.
    missingId: {
      id = R.id.bubbleLayout;
      BubbleLayout bubbleLayout = ViewBindings.findChildViewById(rootView, id);
      if (bubbleLayout == null) {
        break missingId;
      }

      id = R.id.contentTv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.iconReceive;
      ImageView iconReceive = ViewBindings.findChildViewById(rootView, id);
      if (iconReceive == null) {
        break missingId;
      }

      id = R.id.iconSend;
      ImageView iconSend = ViewBindings.findChildViewById(rootView, id);
      if (iconSend == null) {
        break missingId;
      }

      id = R.id.llyContent;
      LinearLayout llyContent = ViewBindings.findChildViewById(rootView, id);
      if (llyContent == null) {
        break missingId;
      }

      id = R.id.msgTimeView;
      View msgTimeView = ViewBindings.findChildViewById(rootView, id);
      if (msgTimeView == null) {
        break missingId;
      }
      // The raw view found for msgTimeView is not stored; it is passed to
      // WkMsgStatusLayoutBinding.bind, and that nested binding is kept instead.
      WkMsgStatusLayoutBinding binding_msgTimeView = WkMsgStatusLayoutBinding.bind(msgTimeView);

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ChatItemVideoCallBinding((LinearLayout) rootView, bubbleLayout, contentTv,
          iconReceive, iconSend, llyContent, binding_msgTimeView);
    }
    // Example: if iconSend is absent, id equals R.id.iconSend here. getResourceName turns it into
    // its full resource name, and the exception message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
