/*
 * Inflates chat_unread_layout and binds its FrameLayout root together with the msgCountTv text
 * view. bind throws a NullPointerException naming the id when that view is absent, and a
 * ClassCastException when the root or the found view has a different type.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

/**
 * Holds direct references to the views of chat_unread_layout, the new-messages marker of the chat
 * screen.
 */
public final class ChatUnreadLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView msgCountTv;

  /**
   * Private: only bind creates instances, after msgCountTv has been found, so the field is never
   * null.
   */
  private ChatUnreadLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView msgCountTv) {
    this.rootView = rootView;
    this.msgCountTv = msgCountTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatUnreadLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatUnreadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_unread_layout, parent, false);
    // Runs only when attachToParent is true, and then parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatUnreadLayoutBinding bind(@NonNull View rootView) {
    int id;
    // On success bind returns from inside this block. If the view is missing, control breaks out
    // with id naming it.
    missingId: {
      id = R.id.msgCountTv;
      TextView msgCountTv = ViewBindings.findChildViewById(rootView, id);
      if (msgCountTv == null) {
        break missingId;
      }

      return new ChatUnreadLayoutBinding((FrameLayout) rootView, msgCountTv);
    }
    // The resource name of the missing view is turned into the message of the NullPointerException
    // below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
