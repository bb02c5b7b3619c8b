/*
 * Binds the views of the act_setting_security_layout resource to typed final fields, so callers
 * reach each row, switch and status text without repeated lookups. Instances come only from
 * inflate or bind. inflate builds the view tree from the layout and hands its root to bind. bind
 * finds each required child by ID in a fixed order and passes them all to the private constructor.
 * If any lookup returns null, bind throws instead of returning a partly filled object, so every
 * public field is non-null once an instance exists.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.SwitchView;
import com.chat.uikit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActSettingSecurityLayoutBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed only through getRoot; it is the same object
   * that was passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field below is a descendant of the root found by ID in bind. Most rows are
   * LinearLayouts, but changePhoneLayout is a FrameLayout, so the declared types must track the
   * XML element types one by one.
   */
  @NonNull
  public final LinearLayout blackListLayout;

  @NonNull
  public final FrameLayout changePhoneLayout;

  @NonNull
  public final LinearLayout chatPwdLayout;

  @NonNull
  public final LinearLayout commonPrivacyLayout;

  @NonNull
  public final LinearLayout destroyAccountLayout;

  @NonNull
  public final LinearLayout deviceLayout;

  @NonNull
  public final LinearLayout disconnectedScreenSaverLayout;

  @NonNull
  public final SwitchView disconnectedSwitch;

  @NonNull
  public final LinearLayout faceLoginLayout;

  @NonNull
  public final TextView faceLoginStatusTv;

  @NonNull
  public final SwitchView faceLoginSwitch;

  @NonNull
  public final SwitchView hideLastSeenSwitch;

  @NonNull
  public final SwitchView idSwitch;

  @NonNull
  public final LinearLayout lockScreenPasswordLayout;

  @NonNull
  public final LinearLayout loginPwdLayout;

  @NonNull
  public final LinearLayout payPwdLayout;

  @NonNull
  public final SwitchView phoneSwitch;

  @NonNull
  public final LinearLayout realNameLayout;

  @NonNull
  public final TextView realNameStatusTv;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final TextView searchIdTv;

  @NonNull
  public final LinearLayout searchWithId;

  @NonNull
  public final LinearLayout searchWithPhoneLayout;

  @NonNull
  public final SwitchView stealthSwitch;

  @NonNull
  public final TextView tvScreenLockStatus;

  @NonNull
  public final LinearLayout userStatusLayout;

  /**
   * Private, so an instance can only come from bind, which has already checked every argument for
   * null. The parameters follow the same order as the field declarations and the lookups in bind.
   */
  private ActSettingSecurityLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout blackListLayout, @NonNull FrameLayout changePhoneLayout,
      @NonNull LinearLayout chatPwdLayout, @NonNull LinearLayout commonPrivacyLayout,
      @NonNull LinearLayout destroyAccountLayout, @NonNull LinearLayout deviceLayout,
      @NonNull LinearLayout disconnectedScreenSaverLayout,
      @NonNull SwitchView disconnectedSwitch, @NonNull LinearLayout faceLoginLayout,
      @NonNull TextView faceLoginStatusTv, @NonNull SwitchView faceLoginSwitch,
      @NonNull SwitchView hideLastSeenSwitch, @NonNull SwitchView idSwitch,
      @NonNull LinearLayout lockScreenPasswordLayout, @NonNull LinearLayout loginPwdLayout,
      @NonNull LinearLayout payPwdLayout, @NonNull SwitchView phoneSwitch,
      @NonNull LinearLayout realNameLayout, @NonNull TextView realNameStatusTv,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull TextView searchIdTv,
      @NonNull LinearLayout searchWithId, @NonNull LinearLayout searchWithPhoneLayout,
      @NonNull SwitchView stealthSwitch, @NonNull TextView tvScreenLockStatus,
      @NonNull LinearLayout userStatusLayout) {
    // Plain assignments with no checks; the non-null guarantee rests entirely on bind.
    this.rootView = rootView;
    this.blackListLayout = blackListLayout;
    this.changePhoneLayout = changePhoneLayout;
    this.chatPwdLayout = chatPwdLayout;
    this.commonPrivacyLayout = commonPrivacyLayout;
    this.destroyAccountLayout = destroyAccountLayout;
    this.deviceLayout = deviceLayout;
    this.disconnectedScreenSaverLayout = disconnectedScreenSaverLayout;
    this.disconnectedSwitch = disconnectedSwitch;
    this.faceLoginLayout = faceLoginLayout;
    this.faceLoginStatusTv = faceLoginStatusTv;
    this.faceLoginSwitch = faceLoginSwitch;
    this.hideLastSeenSwitch = hideLastSeenSwitch;
    this.idSwitch = idSwitch;
    this.lockScreenPasswordLayout = lockScreenPasswordLayout;
    this.loginPwdLayout = loginPwdLayout;
    this.payPwdLayout = payPwdLayout;
    this.phoneSwitch = phoneSwitch;
    this.realNameLayout = realNameLayout;
    this.realNameStatusTv = realNameStatusTv;
    this.refreshLayout = refreshLayout;
    this.searchIdTv = searchIdTv;
    this.searchWithId = searchWithId;
    this.searchWithPhoneLayout = searchWithPhoneLayout;
    this.stealthSwitch = stealthSwitch;
    this.tvScreenLockStatus = tvScreenLockStatus;
    this.userStatusLayout = userStatusLayout;
  }

  /**
   * The binding itself is not a View, so this root is what a host attaches or shows.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes have no parent LayoutParams to map to, and the
   * view is left unattached, so the caller must place getRoot itself.
   */
  @NonNull
  public static ActSettingSecurityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSettingSecurityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout_ attributes become LayoutParams for that parent
    // type, but attachment is kept false here. That way inflate returns the layout's own root
    // rather than the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.act_setting_security_layout, parent, false);
    // When attachToParent is true the parent must be non-null, or addView throws a
    // NullPointerException; the root is added after the parent's existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Uses ViewBindings.findChildViewById, which searches only the descendants of rootView. It works
   * on any inflated tree with these IDs, not just one made by inflate.
   */
  @NonNull
  public static ActSettingSecurityLayoutBinding bind(@NonNull View rootView) {
    // Written before each search, so after a break it names exactly the view that was not found.
    int id;
    // The labelled block is the single exit for failures. Each null result breaks to the throw
    // below, while success returns from inside, so the code after the block runs only when a view
    // is missing.
    missingId: {
      // Lookups run in this order, so when several views are missing only the first one in this
      // list is reported.
      id = R.id.blackListLayout;
      LinearLayout blackListLayout = ViewBindings.findChildViewById(rootView, id);
      if (blackListLayout == null) {
        break missingId;
      }

      id = R.id.changePhoneLayout;
      // The declared type must match the XML element. A view with this ID but a different class is
      // not reported as missing; instead the unchecked cast inside the lookup fails here with a
      // ClassCastException.
      FrameLayout changePhoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (changePhoneLayout == null) {
        break missingId;
      }

      id = R.id.chatPwdLayout;
      LinearLayout chatPwdLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatPwdLayout == null) {
        break missingId;
      }

      id = R.id.commonPrivacyLayout;
      LinearLayout commonPrivacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (commonPrivacyLayout == null) {
        break missingId;
      }

      id = R.id.destroyAccountLayout;
      LinearLayout destroyAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (destroyAccountLayout == null) {
        break missingId;
      }

      id = R.id.deviceLayout;
      LinearLayout deviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceLayout == null) {
        break missingId;
      }

      id = R.id.disconnectedScreenSaverLayout;
      LinearLayout disconnectedScreenSaverLayout = ViewBindings.findChildViewById(rootView, id);
      if (disconnectedScreenSaverLayout == null) {
        break missingId;
      }

      id = R.id.disconnectedSwitch;
      SwitchView disconnectedSwitch = ViewBindings.findChildViewById(rootView, id);
      if (disconnectedSwitch == null) {
        break missingId;
      }

      id = R.id.faceLoginLayout;
      LinearLayout faceLoginLayout = ViewBindings.findChildViewById(rootView, id);
      if (faceLoginLayout == null) {
        break missingId;
      }

      id = R.id.faceLoginStatusTv;
      TextView faceLoginStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (faceLoginStatusTv == null) {
        break missingId;
      }

      id = R.id.faceLoginSwitch;
      SwitchView faceLoginSwitch = ViewBindings.findChildViewById(rootView, id);
      if (faceLoginSwitch == null) {
        break missingId;
      }

      id = R.id.hideLastSeenSwitch;
      SwitchView hideLastSeenSwitch = ViewBindings.findChildViewById(rootView, id);
      if (hideLastSeenSwitch == null) {
        break missingId;
      }

      id = R.id.idSwitch;
      SwitchView idSwitch = ViewBindings.findChildViewById(rootView, id);
      if (idSwitch == null) {
        break missingId;
      }

      id = R.id.lockScreenPasswordLayout;
      LinearLayout lockScreenPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (lockScreenPasswordLayout == null) {
        break missingId;
      }

      id = R.id.loginPwdLayout;
      LinearLayout loginPwdLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginPwdLayout == null) {
        break missingId;
      }

      id = R.id.payPwdLayout;
      LinearLayout payPwdLayout = ViewBindings.findChildViewById(rootView, id);
      if (payPwdLayout == null) {
        break missingId;
      }

      id = R.id.phoneSwitch;
      SwitchView phoneSwitch = ViewBindings.findChildViewById(rootView, id);
      if (phoneSwitch == null) {
        break missingId;
      }

      id = R.id.realNameLayout;
      LinearLayout realNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (realNameLayout == null) {
        break missingId;
      }

      id = R.id.realNameStatusTv;
      TextView realNameStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (realNameStatusTv == null) {
        break missingId;
      }

      // The refresh layout is found like any other child, so it sits below the LinearLayout root
      // rather than being the root.
      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.searchIdTv;
      TextView searchIdTv = ViewBindings.findChildViewById(rootView, id);
      if (searchIdTv == null) {
        break missingId;
      }

      id = R.id.searchWithId;
      LinearLayout searchWithId = ViewBindings.findChildViewById(rootView, id);
      if (searchWithId == null) {
        break missingId;
      }

      id = R.id.searchWithPhoneLayout;
      LinearLayout searchWithPhoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchWithPhoneLayout == null) {
        break missingId;
      }

      id = R.id.stealthSwitch;
      SwitchView stealthSwitch = ViewBindings.findChildViewById(rootView, id);
      if (stealthSwitch == null) {
        break missingId;
      }

      id = R.id.tvScreenLockStatus;
      TextView tvScreenLockStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvScreenLockStatus == null) {
        break missingId;
      }

      id = R.id.userStatusLayout;
      LinearLayout userStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (userStatusLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other root type
      // throws ClassCastException here even when every child was found.
      return new ActSettingSecurityLayoutBinding((LinearLayout) rootView, blackListLayout,
          changePhoneLayout, chatPwdLayout, commonPrivacyLayout, destroyAccountLayout, deviceLayout,
          disconnectedScreenSaverLayout, disconnectedSwitch, faceLoginLayout, faceLoginStatusTv,
          faceLoginSwitch, hideLastSeenSwitch, idSwitch, lockScreenPasswordLayout, loginPwdLayout,
          payPwdLayout, phoneSwitch, realNameLayout, realNameStatusTv, refreshLayout, searchIdTv,
          searchWithId, searchWithPhoneLayout, stealthSwitch, tvScreenLockStatus,
          userStatusLayout);
    }
    // getResourceName turns the int into a name of the form package:id/entry. For example, it ends
    // in id/blackListLayout when the first lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing at bind time with the view's name replaces a later, anonymous null dereference at
    // the first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
