/*
 * Gives typed access to five views of the act_msg_notice_setting_layout layout: two LinearLayouts,
 * a SmartRefreshLayout and two SwitchViews. inflate builds the tree and bind looks each view up by
 * ID, failing with NullPointerException on the first absent one. An instance therefore only exists
 * once all five are found.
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

import com.chat.base.ui.components.SwitchView;
import com.chat.uikit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActMsgNoticeSettingLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout msgSettingLayout;

  /**
   * SmartRefreshLayout comes from the com.scwang library and SwitchView from com.chat.base, so
   * this binding needs both on the classpath; a view of another class under the same ID makes the
   * typed assignment in bind throw ClassCastException.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final SwitchView revokeRemindSwitchView;

  @NonNull
  public final LinearLayout screenShotSettingLayout;

  @NonNull
  public final SwitchView screenShotSwitchView;

  private ActMsgNoticeSettingLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout msgSettingLayout, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull SwitchView revokeRemindSwitchView,
      @NonNull LinearLayout screenShotSettingLayout, @NonNull SwitchView screenShotSwitchView) {
    this.rootView = rootView;
    this.msgSettingLayout = msgSettingLayout;
    this.refreshLayout = refreshLayout;
    this.revokeRemindSwitchView = revokeRemindSwitchView;
    this.screenShotSettingLayout = screenShotSettingLayout;
    this.screenShotSwitchView = screenShotSwitchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActMsgNoticeSettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form neither attaches nor gives a parent, so the root gets no parent
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActMsgNoticeSettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_msg_notice_setting_layout, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActMsgNoticeSettingLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The five lookups run in field order, each setting id first. For example, a layout lacking
    // screenShotSettingLayout gets through the first three, breaks with id equal to
    // R.id.screenShotSettingLayout, and screenShotSwitchView is never searched.
    missingId: {
      id = R.id.msgSettingLayout;
      LinearLayout msgSettingLayout = ViewBindings.findChildViewById(rootView, id);
      if (msgSettingLayout == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.revokeRemindSwitchView;
      SwitchView revokeRemindSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (revokeRemindSwitchView == null) {
        break missingId;
      }

      id = R.id.screenShotSettingLayout;
      LinearLayout screenShotSettingLayout = ViewBindings.findChildViewById(rootView, id);
      if (screenShotSettingLayout == null) {
        break missingId;
      }

      id = R.id.screenShotSwitchView;
      SwitchView screenShotSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (screenShotSwitchView == null) {
        break missingId;
      }

      return new ActMsgNoticeSettingLayoutBinding((LinearLayout) rootView, msgSettingLayout,
          refreshLayout, revokeRemindSwitchView, screenShotSettingLayout, screenShotSwitchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
