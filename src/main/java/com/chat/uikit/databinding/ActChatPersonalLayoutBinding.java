/*
 * Binds the personal chat settings layout: inflate builds R.layout.act_chat_personal_layout, and
 * bind collects fifteen required descendants into final fields, among them four SwitchView
 * toggles, a SmartRefreshLayout and the avatar and name views. bind is the only way to create an
 * instance, and it either returns a complete binding or throws for the first missing ID, so code
 * holding a binding can use any field without null checks.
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

import com.chat.base.ui.components.AvatarView;
import com.chat.base.ui.components.SwitchView;
import com.chat.uikit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActChatPersonalLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree, a LinearLayout; it is the view passed to bind, not found by ID, and
   * is reachable only via getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView addIv;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final SwitchView chatPWDSwitchView;

  @NonNull
  public final LinearLayout chatPwdView;

  @NonNull
  public final LinearLayout clearChatMsgLayout;

  @NonNull
  public final LinearLayout findContentLayout;

  @NonNull
  public final LinearLayout msgReceiptLayout;

  @NonNull
  public final SwitchView msgReceiptSwitchView;

  @NonNull
  public final LinearLayout msgRemindLayout;

  @NonNull
  public final SwitchView muteSwitchView;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final LinearLayout profileLayout;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final LinearLayout reportLayout;

  @NonNull
  public final SwitchView stickSwitchView;

  /**
   * Private constructor; bind checks every view for null before calling it, so no field is null
   * once the object is built.
   */
  private ActChatPersonalLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView addIv, @NonNull AvatarView avatarView,
      @NonNull SwitchView chatPWDSwitchView, @NonNull LinearLayout chatPwdView,
      @NonNull LinearLayout clearChatMsgLayout, @NonNull LinearLayout findContentLayout,
      @NonNull LinearLayout msgReceiptLayout, @NonNull SwitchView msgReceiptSwitchView,
      @NonNull LinearLayout msgRemindLayout, @NonNull SwitchView muteSwitchView,
      @NonNull TextView nameTv, @NonNull LinearLayout profileLayout,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull LinearLayout reportLayout,
      @NonNull SwitchView stickSwitchView) {
    this.rootView = rootView;
    this.addIv = addIv;
    this.avatarView = avatarView;
    this.chatPWDSwitchView = chatPWDSwitchView;
    this.chatPwdView = chatPwdView;
    this.clearChatMsgLayout = clearChatMsgLayout;
    this.findContentLayout = findContentLayout;
    this.msgReceiptLayout = msgReceiptLayout;
    this.msgReceiptSwitchView = msgReceiptSwitchView;
    this.msgRemindLayout = msgRemindLayout;
    this.muteSwitchView = muteSwitchView;
    this.nameTv = nameTv;
    this.profileLayout = profileLayout;
    this.refreshLayout = refreshLayout;
    this.reportLayout = reportLayout;
    this.stickSwitchView = stickSwitchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the root is created detached, and its XML layout params are
   * not applied until it is added to a container.
   */
  @NonNull
  public static ActChatPersonalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActChatPersonalLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the returned View is the layout root itself; parent
    // only lends layout params.
    View root = inflater.inflate(R.layout.act_chat_personal_layout, parent, false);
    // Manual attachment replaces the inflater's own; with attachToParent true, parent must be
    // non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView for each ID in turn, recording the ID in id before each search. A null
   * result breaks out of the labeled block with id still set to the missing view, and no further
   * IDs are checked. For example, if chatPwdView is absent, the first three lookups succeed, the
   * fourth breaks, and the exception names the chatPwdView ID.
   */
  @NonNull
  public static ActChatPersonalLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.addIv;
      AppCompatImageView addIv = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (addIv == null) {
        break missingId;
      }

      id = R.id.avatarView;
      AvatarView avatarView = (AvatarView) ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.chatPWDSwitchView;
      SwitchView chatPWDSwitchView = (SwitchView) ViewBindings.findChildViewById(rootView, id);
      if (chatPWDSwitchView == null) {
        break missingId;
      }

      id = R.id.chatPwdView;
      LinearLayout chatPwdView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (chatPwdView == null) {
        break missingId;
      }

      id = R.id.clearChatMsgLayout;
      LinearLayout clearChatMsgLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (clearChatMsgLayout == null) {
        break missingId;
      }

      id = R.id.findContentLayout;
      LinearLayout findContentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (findContentLayout == null) {
        break missingId;
      }

      id = R.id.msgReceiptLayout;
      LinearLayout msgReceiptLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (msgReceiptLayout == null) {
        break missingId;
      }

      id = R.id.msgReceiptSwitchView;
      SwitchView msgReceiptSwitchView = (SwitchView) ViewBindings.findChildViewById(rootView, id);
      if (msgReceiptSwitchView == null) {
        break missingId;
      }

      id = R.id.msgRemindLayout;
      LinearLayout msgRemindLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (msgRemindLayout == null) {
        break missingId;
      }

      id = R.id.muteSwitchView;
      SwitchView muteSwitchView = (SwitchView) ViewBindings.findChildViewById(rootView, id);
      if (muteSwitchView == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.profileLayout;
      LinearLayout profileLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = (SmartRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.reportLayout;
      LinearLayout reportLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (reportLayout == null) {
        break missingId;
      }

      id = R.id.stickSwitchView;
      SwitchView stickSwitchView = (SwitchView) ViewBindings.findChildViewById(rootView, id);
      if (stickSwitchView == null) {
        break missingId;
      }

      // Only reached when all fifteen lookups succeed; the root is cast to LinearLayout, which
      // throws ClassCastException if the layout root has another type.
      return new ActChatPersonalLayoutBinding((LinearLayout) rootView, addIv, avatarView,
          chatPWDSwitchView, chatPwdView, clearChatMsgLayout, findContentLayout, msgReceiptLayout,
          msgReceiptSwitchView, msgRemindLayout, muteSwitchView, nameTv, profileLayout, refreshLayout,
          reportLayout, stickSwitchView);
    }
    // Converts the recorded ID to its package:type/entry resource name for the message; a
    // NullPointerException is thrown instead of returning null, so callers never get a partial
    // binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
