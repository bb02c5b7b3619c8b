/*
 * Wraps the views of the web-login layout so callers reach them through typed fields instead of
 * repeated lookups. inflate builds the view tree from R.layout.act_web_login_layout and hands it
 * to bind. bind finds each required child by id, in the order the fields are declared, and either
 * returns a binding that holds all five or throws a NullPointerException naming the first one it
 * could not find. The binding never changes after construction, and getRoot returns the root
 * LinearLayout for the caller to show or attach.
 */
package com.chat.login.databinding;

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

import com.chat.login.R;

public final class ActWebLoginLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView copyIv;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final LinearLayout scanLayout;

  @NonNull
  public final TextView urlTv;

  @NonNull
  public final TextView webLoginDescTv;

  private ActWebLoginLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView copyIv, @NonNull TextView nameTv,
      @NonNull LinearLayout scanLayout, @NonNull TextView urlTv,
      @NonNull TextView webLoginDescTv) {
    this.rootView = rootView;
    this.copyIv = copyIv;
    this.nameTv = nameTv;
    this.scanLayout = scanLayout;
    this.urlTv = urlTv;
    this.webLoginDescTv = webLoginDescTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActWebLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and is not attached
    // anywhere; the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActWebLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the new root rather than the parent, so bind can
    // read it. A non-null parent still supplies layout params, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.act_web_login_layout, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActWebLoginLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.copyIv;
      AppCompatImageView copyIv = ViewBindings.findChildViewById(rootView, id);
      if (copyIv == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.scanLayout;
      LinearLayout scanLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanLayout == null) {
        break missingId;
      }

      id = R.id.urlTv;
      TextView urlTv = ViewBindings.findChildViewById(rootView, id);
      if (urlTv == null) {
        break missingId;
      }

      id = R.id.webLoginDescTv;
      TextView webLoginDescTv = ViewBindings.findChildViewById(rootView, id);
      if (webLoginDescTv == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException instead of a missing-view error.
      return new ActWebLoginLayoutBinding((LinearLayout) rootView, copyIv, nameTv, scanLayout,
          urlTv, webLoginDescTv);
    }
    // Turns the numeric id into its full resource name (package:type/entry) so the message says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
