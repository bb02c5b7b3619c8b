/*
 * Binds the act_add_friends_layout tree and exposes its eight named child views as typed, non-null
 * fields. Both inflate overloads build the tree and end in bind, which can also take a tree built
 * elsewhere. bind finds each view by ID in a fixed order and passes them all to the private
 * constructor. If any is missing, it throws with that ID's resource name instead of returning a
 * partial binding.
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

import com.chat.uikit.R;

public final class ActAddFriendsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is fixed at construction and points to a view found below the root by its
   * ID.
   */
  @NonNull
  public final AppCompatImageView copyIv;

  @NonNull
  public final AppCompatImageView iconScanner;

  @NonNull
  public final TextView identityTv;

  @NonNull
  public final LinearLayout inviteLayout;

  @NonNull
  public final AppCompatImageView qrIv;

  @NonNull
  public final LinearLayout scanLayout;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final TextView searchTitleTv;

  /**
   * Private, so only bind creates instances, and only after each argument has passed its null
   * check.
   */
  private ActAddFriendsLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView copyIv, @NonNull AppCompatImageView iconScanner,
      @NonNull TextView identityTv, @NonNull LinearLayout inviteLayout,
      @NonNull AppCompatImageView qrIv, @NonNull LinearLayout scanLayout,
      @NonNull LinearLayout searchLayout, @NonNull TextView searchTitleTv) {
    this.rootView = rootView;
    this.copyIv = copyIv;
    this.iconScanner = iconScanner;
    this.identityTv = identityTv;
    this.inviteLayout = inviteLayout;
    this.qrIv = qrIv;
    this.scanLayout = scanLayout;
    this.searchLayout = searchLayout;
    this.searchTitleTv = searchTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActAddFriendsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes from the XML are not applied until the view is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActAddFriendsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching, so root is the layout's own top view; a given
    // parent still lends it layout parameters.
    View root = inflater.inflate(R.layout.act_add_friends_layout, parent, false);
    // With attachToParent true, parent must be non-null or addView throws; attaching happens
    // before bind, so a failed bind leaves the view in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActAddFriendsLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block with id set to the failing ID, skipping
    // the constructor call.
    missingId: {
      id = R.id.copyIv;
      AppCompatImageView copyIv = ViewBindings.findChildViewById(rootView, id);
      if (copyIv == null) {
        break missingId;
      }

      // This resource ID uses underscores while the field is camel case; the error message would
      // show the resource form.
      id = R.id.icon_scanner;
      AppCompatImageView iconScanner = ViewBindings.findChildViewById(rootView, id);
      if (iconScanner == null) {
        break missingId;
      }

      id = R.id.identityTv;
      TextView identityTv = ViewBindings.findChildViewById(rootView, id);
      if (identityTv == null) {
        break missingId;
      }

      id = R.id.inviteLayout;
      LinearLayout inviteLayout = ViewBindings.findChildViewById(rootView, id);
      if (inviteLayout == null) {
        break missingId;
      }

      id = R.id.qrIv;
      AppCompatImageView qrIv = ViewBindings.findChildViewById(rootView, id);
      if (qrIv == null) {
        break missingId;
      }

      id = R.id.scanLayout;
      LinearLayout scanLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanLayout == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      LinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.searchTitleTv;
      TextView searchTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (searchTitleTv == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new ActAddFriendsLayoutBinding((LinearLayout) rootView, copyIv, iconScanner,
          identityTv, inviteLayout, qrIv, scanLayout, searchLayout, searchTitleTv);
    }
    // For example, if qrIv is missing, the four lookups before it succeed, id is left at
    // R.id.qrIv, and its resource name goes into the message; scanLayout and the rest are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
