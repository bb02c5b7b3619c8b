/*
 * Gives typed access to the views of the chat_text_link_desc_layout layout: three text views, two
 * AppCompatImageViews and a nested WkMsgStatusLayoutBinding. inflate creates the tree and forwards
 * its root to bind. bind resolves each child by id in a fixed order and wraps the msgTimeView
 * child in its own binding. It either returns a complete instance or throws an exception naming
 * the first missing id.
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

import com.chat.base.databinding.WkMsgStatusLayoutBinding;
import com.chat.uikit.R;

/**
 * Fields are final and are filled once by the private constructor, which only bind calls.
 */
public final class ChatTextLinkDescLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView linkContentTv;

  @NonNull
  public final AppCompatImageView linkCoverIv;

  @NonNull
  public final AppCompatImageView linkLogoIv;

  @NonNull
  public final TextView linkNameTv;

  @NonNull
  public final TextView linkTitleTv;

  @NonNull
  public final WkMsgStatusLayoutBinding msgTimeView;

  private ChatTextLinkDescLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView linkContentTv, @NonNull AppCompatImageView linkCoverIv,
      @NonNull AppCompatImageView linkLogoIv, @NonNull TextView linkNameTv,
      @NonNull TextView linkTitleTv, @NonNull WkMsgStatusLayoutBinding msgTimeView) {
    this.rootView = rootView;
    this.linkContentTv = linkContentTv;
    this.linkCoverIv = linkCoverIv;
    this.linkLogoIv = linkLogoIv;
    this.linkNameTv = linkNameTv;
    this.linkTitleTv = linkTitleTv;
    this.msgTimeView = msgTimeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatTextLinkDescLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatTextLinkDescLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root that bind expects. A true
    // attachToParent then adds it by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.chat_text_link_desc_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatTextLinkDescLayoutBinding bind(@NonNull View rootView) {
    int id;
    // On a null lookup, break jumps past the return with id still set. If linkLogoIv is missing,
    // for instance, id is R.id.linkLogoIv and the lookups from linkNameTv onward never run.
    missingId: {
      id = R.id.linkContentTv;
      TextView linkContentTv = ViewBindings.findChildViewById(rootView, id);
      if (linkContentTv == null) {
        break missingId;
      }

      id = R.id.linkCoverIv;
      AppCompatImageView linkCoverIv = ViewBindings.findChildViewById(rootView, id);
      if (linkCoverIv == null) {
        break missingId;
      }

      id = R.id.linkLogoIv;
      AppCompatImageView linkLogoIv = ViewBindings.findChildViewById(rootView, id);
      if (linkLogoIv == null) {
        break missingId;
      }

      id = R.id.linkNameTv;
      TextView linkNameTv = ViewBindings.findChildViewById(rootView, id);
      if (linkNameTv == null) {
        break missingId;
      }

      id = R.id.linkTitleTv;
      TextView linkTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (linkTitleTv == null) {
        break missingId;
      }

      id = R.id.msgTimeView;
      View msgTimeView = ViewBindings.findChildViewById(rootView, id);
      if (msgTimeView == null) {
        break missingId;
      }
      // The msgTimeView field holds this nested binding, not the raw view.
      WkMsgStatusLayoutBinding binding_msgTimeView = WkMsgStatusLayoutBinding.bind(msgTimeView);

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ChatTextLinkDescLayoutBinding((LinearLayout) rootView, linkContentTv, linkCoverIv,
          linkLogoIv, linkNameTv, linkTitleTv, binding_msgTimeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
