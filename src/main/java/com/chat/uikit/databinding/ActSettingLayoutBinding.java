/*
 * Binds the views of act_setting_layout: inflate builds the tree and passes its root to bind,
 * which looks up twenty required children by ID, in field order, and passes them to the private
 * constructor. Most of them are rows typed as LinearLayout, alongside text views, two SwitchCompat
 * switches and a SmartRefreshLayout. The caller keeps the returned object and works through its
 * fields and getRoot. Building succeeds only when every ID is found with a matching view type;
 * otherwise bind throws, naming the first missing ID, or the type cast fails.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActSettingLayoutBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind casts the view it receives to LinearLayout, so the top
   * element of the layout must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout aboutLayout;

  /**
   * Typed as LinearLayout regardless of its suffix, so the view with this ID in the layout must be
   * a LinearLayout or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout changeAccountTV;

  @NonNull
  public final LinearLayout chatBgLayout;

  @NonNull
  public final LinearLayout checkNewVersionLayout;

  @NonNull
  public final LinearLayout clearChatMsgLayout;

  @NonNull
  public final LinearLayout clearImgCacheLayout;

  @NonNull
  public final LinearLayout darkLayout;

  /**
   * darkStatusTv, imageCacheTv, loginOutTv and teenModeStatusTv are the only fields typed as
   * TextView, so only these expose text methods without a further cast.
   */
  @NonNull
  public final TextView darkStatusTv;

  @NonNull
  public final LinearLayout fontSizeLayout;

  @NonNull
  public final TextView imageCacheTv;

  @NonNull
  public final LinearLayout languageLayout;

  @NonNull
  public final TextView loginOutTv;

  @NonNull
  public final LinearLayout msgBackupLayout;

  @NonNull
  public final LinearLayout msgRecoveryLayout;

  @NonNull
  public final LinearLayout proLayout;

  /**
   * proSwitch and teenModeSwitch are typed as SwitchCompat; a view with either ID that is a plain
   * Switch or another class fails the cast in bind.
   */
  @NonNull
  public final SwitchCompat proSwitch;

  /**
   * SmartRefreshLayout comes from an outside library, so the view with this ID must be that class
   * or a subclass for bind to succeed.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final LinearLayout teenModeLayout;

  @NonNull
  public final TextView teenModeStatusTv;

  @NonNull
  public final SwitchCompat teenModeSwitch;

  /**
   * Takes the twenty child views in the order bind passes them. Thirteen of them are LinearLayout,
   * so swapping two such arguments here or in the call would still compile but bind the wrong
   * rows.
   */
  private ActSettingLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout aboutLayout, @NonNull LinearLayout changeAccountTV,
      @NonNull LinearLayout chatBgLayout, @NonNull LinearLayout checkNewVersionLayout,
      @NonNull LinearLayout clearChatMsgLayout, @NonNull LinearLayout clearImgCacheLayout,
      @NonNull LinearLayout darkLayout, @NonNull TextView darkStatusTv,
      @NonNull LinearLayout fontSizeLayout, @NonNull TextView imageCacheTv,
      @NonNull LinearLayout languageLayout, @NonNull TextView loginOutTv,
      @NonNull LinearLayout msgBackupLayout, @NonNull LinearLayout msgRecoveryLayout,
      @NonNull LinearLayout proLayout, @NonNull SwitchCompat proSwitch,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull LinearLayout teenModeLayout,
      @NonNull TextView teenModeStatusTv, @NonNull SwitchCompat teenModeSwitch) {
    this.rootView = rootView;
    this.aboutLayout = aboutLayout;
    this.changeAccountTV = changeAccountTV;
    this.chatBgLayout = chatBgLayout;
    this.checkNewVersionLayout = checkNewVersionLayout;
    this.clearChatMsgLayout = clearChatMsgLayout;
    this.clearImgCacheLayout = clearImgCacheLayout;
    this.darkLayout = darkLayout;
    this.darkStatusTv = darkStatusTv;
    this.fontSizeLayout = fontSizeLayout;
    this.imageCacheTv = imageCacheTv;
    this.languageLayout = languageLayout;
    this.loginOutTv = loginOutTv;
    this.msgBackupLayout = msgBackupLayout;
    this.msgRecoveryLayout = msgRecoveryLayout;
    this.proLayout = proLayout;
    this.proSwitch = proSwitch;
    this.refreshLayout = refreshLayout;
    this.teenModeLayout = teenModeLayout;
    this.teenModeStatusTv = teenModeStatusTv;
    this.teenModeSwitch = teenModeSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view that was passed to bind, which is the same view the inflate paths produced.
    return rootView;
  }

  @NonNull
  public static ActSettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so no layout params come from a parent and the root stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned root is always the inflated view; a given parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.act_setting_layout, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSettingLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error.
    int id;
    // Example: if darkStatusTv were missing, the seven lookups before it pass, id is left holding
    // R.id.darkStatusTv, the block breaks, and the twelve later IDs are never checked.
    missingId: {
      id = R.id.aboutLayout;
      LinearLayout aboutLayout = ViewBindings.findChildViewById(rootView, id);
      if (aboutLayout == null) {
        break missingId;
      }

      id = R.id.changeAccountTV;
      LinearLayout changeAccountTV = ViewBindings.findChildViewById(rootView, id);
      if (changeAccountTV == null) {
        break missingId;
      }

      id = R.id.chatBgLayout;
      LinearLayout chatBgLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatBgLayout == null) {
        break missingId;
      }

      id = R.id.checkNewVersionLayout;
      LinearLayout checkNewVersionLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkNewVersionLayout == null) {
        break missingId;
      }

      id = R.id.clearChatMsgLayout;
      LinearLayout clearChatMsgLayout = ViewBindings.findChildViewById(rootView, id);
      if (clearChatMsgLayout == null) {
        break missingId;
      }

      id = R.id.clearImgCacheLayout;
      LinearLayout clearImgCacheLayout = ViewBindings.findChildViewById(rootView, id);
      if (clearImgCacheLayout == null) {
        break missingId;
      }

      id = R.id.darkLayout;
      LinearLayout darkLayout = ViewBindings.findChildViewById(rootView, id);
      if (darkLayout == null) {
        break missingId;
      }

      id = R.id.darkStatusTv;
      TextView darkStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (darkStatusTv == null) {
        break missingId;
      }

      id = R.id.fontSizeLayout;
      LinearLayout fontSizeLayout = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeLayout == null) {
        break missingId;
      }

      id = R.id.imageCacheTv;
      TextView imageCacheTv = ViewBindings.findChildViewById(rootView, id);
      if (imageCacheTv == null) {
        break missingId;
      }

      id = R.id.languageLayout;
      LinearLayout languageLayout = ViewBindings.findChildViewById(rootView, id);
      if (languageLayout == null) {
        break missingId;
      }

      id = R.id.loginOutTv;
      TextView loginOutTv = ViewBindings.findChildViewById(rootView, id);
      if (loginOutTv == null) {
        break missingId;
      }

      id = R.id.msgBackupLayout;
      LinearLayout msgBackupLayout = ViewBindings.findChildViewById(rootView, id);
      if (msgBackupLayout == null) {
        break missingId;
      }

      id = R.id.msgRecoveryLayout;
      LinearLayout msgRecoveryLayout = ViewBindings.findChildViewById(rootView, id);
      if (msgRecoveryLayout == null) {
        break missingId;
      }

      id = R.id.proLayout;
      LinearLayout proLayout = ViewBindings.findChildViewById(rootView, id);
      if (proLayout == null) {
        break missingId;
      }

      // Both switches are looked up like the rows; a failed lookup here breaks out the same way
      // and reports the switch's ID.
      id = R.id.proSwitch;
      SwitchCompat proSwitch = ViewBindings.findChildViewById(rootView, id);
      if (proSwitch == null) {
        break missingId;
      }

      // The refresh layout is searched from the root like the others, so its position in the tree
      // does not matter as long as it is below the root.
      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.teenModeLayout;
      LinearLayout teenModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (teenModeLayout == null) {
        break missingId;
      }

      id = R.id.teenModeStatusTv;
      TextView teenModeStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (teenModeStatusTv == null) {
        break missingId;
      }

      id = R.id.teenModeSwitch;
      SwitchCompat teenModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (teenModeSwitch == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null; the argument order here must match
      // the constructor's parameter order.
      return new ActSettingLayoutBinding((LinearLayout) rootView, aboutLayout, changeAccountTV,
          chatBgLayout, checkNewVersionLayout, clearChatMsgLayout, clearImgCacheLayout, darkLayout,
          darkStatusTv, fontSizeLayout, imageCacheTv, languageLayout, loginOutTv, msgBackupLayout,
          msgRecoveryLayout, proLayout, proSwitch, refreshLayout, teenModeLayout, teenModeStatusTv,
          teenModeSwitch);
    }
    // id still holds the ID of the failed lookup because the block was left by break before any
    // further assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
