/*
 * Binds the help-center layout: a scrolling conversation area, a question field with a send
 * button, a suggestion section, and a support button with its hint, under a title bar. inflate
 * creates the tree and calls bind, which looks up nine children in field order and stops at the
 * first one missing. The title bar is found as a plain View and wrapped in its own
 * WkTitleBarLayoutBinding. As a result, topLayout exposes that binding rather than a raw view.
 * Every field is final and set once in the private constructor, so a binding never changes which
 * views it refers to.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.databinding.WkTitleBarLayoutBinding;
import com.chat.uikit.R;

public final class ActHelpCenterLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout conversationContainer;

  @NonNull
  public final ScrollView helpScrollView;

  @NonNull
  public final EditText questionEt;

  @NonNull
  public final Button sendBtn;

  @NonNull
  public final LinearLayout suggestionContainer;

  @NonNull
  public final TextView suggestionTitleTv;

  @NonNull
  public final Button supportBtn;

  @NonNull
  public final TextView supportHintTv;

  /**
   * Held as a nested binding rather than a view. Reach the title bar's own views through this
   * object.
   */
  @NonNull
  public final WkTitleBarLayoutBinding topLayout;

  private ActHelpCenterLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout conversationContainer, @NonNull ScrollView helpScrollView,
      @NonNull EditText questionEt, @NonNull Button sendBtn,
      @NonNull LinearLayout suggestionContainer, @NonNull TextView suggestionTitleTv,
      @NonNull Button supportBtn, @NonNull TextView supportHintTv,
      @NonNull WkTitleBarLayoutBinding topLayout) {
    this.rootView = rootView;
    this.conversationContainer = conversationContainer;
    this.helpScrollView = helpScrollView;
    this.questionEt = questionEt;
    this.sendBtn = sendBtn;
    this.suggestionContainer = suggestionContainer;
    this.suggestionTitleTv = suggestionTitleTv;
    this.supportBtn = supportBtn;
    this.supportHintTv = supportHintTv;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActHelpCenterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and carries no parent
    // layout params until someone adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActHelpCenterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The flag is not passed to inflate itself; the root is added below instead. So a null parent
    // only matters when attaching is requested.
    View root = inflater.inflate(R.layout.act_help_center_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActHelpCenterLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.conversationContainer;
      LinearLayout conversationContainer = ViewBindings.findChildViewById(rootView, id);
      if (conversationContainer == null) {
        break missingId;
      }

      id = R.id.helpScrollView;
      ScrollView helpScrollView = ViewBindings.findChildViewById(rootView, id);
      if (helpScrollView == null) {
        break missingId;
      }

      id = R.id.questionEt;
      EditText questionEt = ViewBindings.findChildViewById(rootView, id);
      if (questionEt == null) {
        break missingId;
      }

      id = R.id.sendBtn;
      Button sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.suggestionContainer;
      LinearLayout suggestionContainer = ViewBindings.findChildViewById(rootView, id);
      if (suggestionContainer == null) {
        break missingId;
      }

      id = R.id.suggestionTitleTv;
      TextView suggestionTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (suggestionTitleTv == null) {
        break missingId;
      }

      id = R.id.supportBtn;
      Button supportBtn = ViewBindings.findChildViewById(rootView, id);
      if (supportBtn == null) {
        break missingId;
      }

      id = R.id.supportHintTv;
      TextView supportHintTv = ViewBindings.findChildViewById(rootView, id);
      if (supportHintTv == null) {
        break missingId;
      }

      id = R.id.topLayout;
      // Found as a plain View, and only then handed to WkTitleBarLayoutBinding.bind, which takes
      // that view as its own root.
      View topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }
      // Any exception thrown by this nested bind propagates out of this method unchanged and never
      // reaches the missing-id message below.
      WkTitleBarLayoutBinding binding_topLayout = WkTitleBarLayoutBinding.bind(topLayout);

      return new ActHelpCenterLayoutBinding((LinearLayout) rootView, conversationContainer,
          helpScrollView, questionEt, sendBtn, suggestionContainer, suggestionTitleTv, supportBtn,
          supportHintTv, binding_topLayout);
    }
    // Example: with questionEt absent, conversationContainer and helpScrollView are found and id
    // then holds R.id.questionEt, so the exception names it. The six later lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
