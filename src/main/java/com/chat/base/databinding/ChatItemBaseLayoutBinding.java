/*
 * View binding for chat_item_base_layout, one chat message row whose root is a ChatItemView. It
 * exposes the avatar and its cover, a selection check box and the content containers. It also
 * exposes a meta row with time, receipt, edited, pinned and crystal-gift status views, the
 * reactions frame and the received-name text. inflate inflates without attaching, adds the root to
 * the parent on request and calls bind. bind resolves the children in a fixed order and throws
 * with the name of the first id it cannot find.
 */
package com.chat.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.R;
import com.chat.base.ui.components.AvatarView;
import com.chat.base.ui.components.CheckBox;
import com.chat.base.views.ChatItemView;

public final class ChatItemBaseLayoutBinding implements ViewBinding {
  @NonNull
  private final ChatItemView rootView;

  @NonNull
  public final ImageView avatarCoverView;

  @NonNull
  public final AvatarView avatarView;

  /**
   * CheckBox is the app's own component class from com.chat.base.ui.components, not
   * android.widget.CheckBox.
   */
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final LinearLayout fullContentLayout;

  @NonNull
  public final AppCompatTextView messageCrystalGiftStatusTv;

  @NonNull
  public final AppCompatTextView messageEditedTv;

  @NonNull
  public final LinearLayout messageMetaLayout;

  @NonNull
  public final AppCompatImageView messagePinnedIv;

  @NonNull
  public final AppCompatTextView messageReceiptStatusTv;

  @NonNull
  public final AppCompatTextView messageTimeTv;

  @NonNull
  public final FrameLayout reactionsView;

  @NonNull
  public final TextView receivedNameTv;

  @NonNull
  public final FrameLayout viewContentLayout;

  /**
   * Not looked up by id: it is the root itself, so it can never trigger the missing-view
   * exception.
   */
  @NonNull
  public final ChatItemView viewGroupLayout;

  @NonNull
  public final LinearLayout wkBaseContentLayout;

  /**
   * Private, so instances come only from bind, which passes a non-null value for every argument.
   */
  private ChatItemBaseLayoutBinding(@NonNull ChatItemView rootView,
      @NonNull ImageView avatarCoverView, @NonNull AvatarView avatarView,
      @NonNull CheckBox checkBox, @NonNull LinearLayout fullContentLayout,
      @NonNull AppCompatTextView messageCrystalGiftStatusTv,
      @NonNull AppCompatTextView messageEditedTv, @NonNull LinearLayout messageMetaLayout,
      @NonNull AppCompatImageView messagePinnedIv,
      @NonNull AppCompatTextView messageReceiptStatusTv,
      @NonNull AppCompatTextView messageTimeTv, @NonNull FrameLayout reactionsView,
      @NonNull TextView receivedNameTv, @NonNull FrameLayout viewContentLayout,
      @NonNull ChatItemView viewGroupLayout, @NonNull LinearLayout wkBaseContentLayout) {
    this.rootView = rootView;
    this.avatarCoverView = avatarCoverView;
    this.avatarView = avatarView;
    this.checkBox = checkBox;
    this.fullContentLayout = fullContentLayout;
    this.messageCrystalGiftStatusTv = messageCrystalGiftStatusTv;
    this.messageEditedTv = messageEditedTv;
    this.messageMetaLayout = messageMetaLayout;
    this.messagePinnedIv = messagePinnedIv;
    this.messageReceiptStatusTv = messageReceiptStatusTv;
    this.messageTimeTv = messageTimeTv;
    this.reactionsView = reactionsView;
    this.receivedNameTv = receivedNameTv;
    this.viewContentLayout = viewContentLayout;
    this.viewGroupLayout = viewGroupLayout;
    this.wkBaseContentLayout = wkBaseContentLayout;
  }

  @Override
  @NonNull
  public ChatItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemBaseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemBaseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets the parent only supply layout params; addView below attaches the
    // view and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.chat_item_base_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemBaseLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run in field order, so when several views are absent only the first one in this
    // order is named.
    missingId: {
      id = R.id.avatarCoverView;
      ImageView avatarCoverView = ViewBindings.findChildViewById(rootView, id);
      if (avatarCoverView == null) {
        break missingId;
      }

      id = R.id.avatarView;
      // The generic lookup casts at assignment, so a view with this id of another class fails with
      // ClassCastException instead of the missing-view exception; the same holds for each custom
      // type below.
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.fullContentLayout;
      LinearLayout fullContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullContentLayout == null) {
        break missingId;
      }

      id = R.id.messageCrystalGiftStatusTv;
      AppCompatTextView messageCrystalGiftStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (messageCrystalGiftStatusTv == null) {
        break missingId;
      }

      id = R.id.messageEditedTv;
      AppCompatTextView messageEditedTv = ViewBindings.findChildViewById(rootView, id);
      if (messageEditedTv == null) {
        break missingId;
      }

      id = R.id.messageMetaLayout;
      LinearLayout messageMetaLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageMetaLayout == null) {
        break missingId;
      }

      id = R.id.messagePinnedIv;
      AppCompatImageView messagePinnedIv = ViewBindings.findChildViewById(rootView, id);
      if (messagePinnedIv == null) {
        break missingId;
      }

      id = R.id.messageReceiptStatusTv;
      AppCompatTextView messageReceiptStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (messageReceiptStatusTv == null) {
        break missingId;
      }

      id = R.id.messageTimeTv;
      AppCompatTextView messageTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (messageTimeTv == null) {
        break missingId;
      }

      id = R.id.reactionsView;
      FrameLayout reactionsView = ViewBindings.findChildViewById(rootView, id);
      if (reactionsView == null) {
        break missingId;
      }

      id = R.id.receivedNameTv;
      TextView receivedNameTv = ViewBindings.findChildViewById(rootView, id);
      if (receivedNameTv == null) {
        break missingId;
      }

      id = R.id.viewContentLayout;
      FrameLayout viewContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewContentLayout == null) {
        break missingId;
      }

      // No lookup is done here: the root is cast directly, which throws ClassCastException when
      // the root is not a ChatItemView.
      ChatItemView viewGroupLayout = (ChatItemView) rootView;

      id = R.id.wkBaseContentLayout;
      LinearLayout wkBaseContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (wkBaseContentLayout == null) {
        break missingId;
      }

      // The root reaches the constructor twice, as rootView and as viewGroupLayout.
      return new ChatItemBaseLayoutBinding((ChatItemView) rootView, avatarCoverView, avatarView,
          checkBox, fullContentLayout, messageCrystalGiftStatusTv, messageEditedTv,
          messageMetaLayout, messagePinnedIv, messageReceiptStatusTv, messageTimeTv, reactionsView,
          receivedNameTv, viewContentLayout, viewGroupLayout, wkBaseContentLayout);
    }
    // getResourceName turns the numeric id into a "package:type/name" string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
