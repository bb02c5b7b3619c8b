/*
 * View binding for act_webvieiw_layout, a FrameLayout root with twelve children: a host bar with
 * close and title texts, and a state panel with title, message, progress, primary and return
 * views. It also holds a page progress bar, a frame for the short-drama player surface and a
 * BridgeWebView. inflate inflates without attaching, adds the root to the parent on request and
 * calls bind. bind resolves the twelve children in a fixed order and stops at the first one it
 * cannot find.
 */
package com.chat.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public final class ActWebvieiwLayoutBinding implements ViewBinding {
  /**
   * Only the root is private and reached through getRoot; the child views are public final fields.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout businessHostBar;

  @NonNull
  public final TextView businessHostClose;

  @NonNull
  public final TextView businessHostTitle;

  @NonNull
  public final TextView businessStateMessage;

  @NonNull
  public final LinearLayout businessStatePanel;

  @NonNull
  public final TextView businessStatePrimary;

  @NonNull
  public final ProgressBar businessStateProgress;

  @NonNull
  public final TextView businessStateReturn;

  @NonNull
  public final TextView businessStateTitle;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout shortDramaPlayerSurfaceHost;

  @NonNull
  public final BridgeWebView webView;

  /**
   * Private, so instances come only from bind, which passes a non-null view for every argument.
   */
  private ActWebvieiwLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout businessHostBar, @NonNull TextView businessHostClose,
      @NonNull TextView businessHostTitle, @NonNull TextView businessStateMessage,
      @NonNull LinearLayout businessStatePanel, @NonNull TextView businessStatePrimary,
      @NonNull ProgressBar businessStateProgress, @NonNull TextView businessStateReturn,
      @NonNull TextView businessStateTitle, @NonNull ProgressBar progress,
      @NonNull FrameLayout shortDramaPlayerSurfaceHost, @NonNull BridgeWebView webView) {
    this.rootView = rootView;
    this.businessHostBar = businessHostBar;
    this.businessHostClose = businessHostClose;
    this.businessHostTitle = businessHostTitle;
    this.businessStateMessage = businessStateMessage;
    this.businessStatePanel = businessStatePanel;
    this.businessStatePrimary = businessStatePrimary;
    this.businessStateProgress = businessStateProgress;
    this.businessStateReturn = businessStateReturn;
    this.businessStateTitle = businessStateTitle;
    this.progress = progress;
    this.shortDramaPlayerSurfaceHost = shortDramaPlayerSurfaceHost;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActWebvieiwLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActWebvieiwLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets the parent only supply layout params; addView below attaches the
    // view and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.act_webvieiw_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActWebvieiwLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run in field order and the first absent view leaves the block, so only that one is
    // reported even when several are missing.
    missingId: {
      id = R.id.businessHostBar;
      RelativeLayout businessHostBar = ViewBindings.findChildViewById(rootView, id);
      if (businessHostBar == null) {
        break missingId;
      }

      id = R.id.businessHostClose;
      TextView businessHostClose = ViewBindings.findChildViewById(rootView, id);
      if (businessHostClose == null) {
        break missingId;
      }

      id = R.id.businessHostTitle;
      TextView businessHostTitle = ViewBindings.findChildViewById(rootView, id);
      if (businessHostTitle == null) {
        break missingId;
      }

      id = R.id.businessStateMessage;
      TextView businessStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (businessStateMessage == null) {
        break missingId;
      }

      id = R.id.businessStatePanel;
      LinearLayout businessStatePanel = ViewBindings.findChildViewById(rootView, id);
      if (businessStatePanel == null) {
        break missingId;
      }

      id = R.id.businessStatePrimary;
      TextView businessStatePrimary = ViewBindings.findChildViewById(rootView, id);
      if (businessStatePrimary == null) {
        break missingId;
      }

      id = R.id.businessStateProgress;
      ProgressBar businessStateProgress = ViewBindings.findChildViewById(rootView, id);
      if (businessStateProgress == null) {
        break missingId;
      }

      id = R.id.businessStateReturn;
      TextView businessStateReturn = ViewBindings.findChildViewById(rootView, id);
      if (businessStateReturn == null) {
        break missingId;
      }

      id = R.id.businessStateTitle;
      TextView businessStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (businessStateTitle == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.shortDramaPlayerSurfaceHost;
      FrameLayout shortDramaPlayerSurfaceHost = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaPlayerSurfaceHost == null) {
        break missingId;
      }

      id = R.id.webView;
      // A view with this id that is not a BridgeWebView fails this assignment with
      // ClassCastException rather than the missing-view exception.
      BridgeWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root itself is cast to FrameLayout, so a root of another type throws
      // ClassCastException here.
      return new ActWebvieiwLayoutBinding((FrameLayout) rootView, businessHostBar,
          businessHostClose, businessHostTitle, businessStateMessage, businessStatePanel,
          businessStatePrimary, businessStateProgress, businessStateReturn, businessStateTitle,
          progress, shortDramaPlayerSurfaceHost, webView);
    }
    // getResourceName turns the numeric id into a "package:type/name" string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
