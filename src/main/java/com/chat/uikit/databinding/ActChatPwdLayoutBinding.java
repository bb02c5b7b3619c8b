/*
 * Binds the chat password form layout, a LinearLayout root holding three AppCompatEditText fields
 * and a MaterialButton; inflate builds the tree, and bind looks up all four views by ID, throwing
 * for the first one that is missing.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;
import com.google.android.material.button.MaterialButton;

public final class ActChatPwdLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText chatPwdEt;

  @NonNull
  public final AppCompatEditText chatPwdEtConfirm;

  @NonNull
  public final AppCompatEditText loginPwdEt;

  @NonNull
  public final MaterialButton submitBtn;

  /**
   * Private; only bind constructs it, after all four views have been found.
   */
  private ActChatPwdLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText chatPwdEt, @NonNull AppCompatEditText chatPwdEtConfirm,
      @NonNull AppCompatEditText loginPwdEt, @NonNull MaterialButton submitBtn) {
    this.rootView = rootView;
    this.chatPwdEt = chatPwdEt;
    this.chatPwdEtConfirm = chatPwdEtConfirm;
    this.loginPwdEt = loginPwdEt;
    this.submitBtn = submitBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActChatPwdLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so the returned View is the layout root, then attaches by hand when asked;
   * attachToParent true requires a non-null parent.
   */
  @NonNull
  public static ActChatPwdLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_chat_pwd_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActChatPwdLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the missing view; the order
    // chatPwdEt, chatPwdEtConfirm, loginPwdEt, submitBtn decides which ID is reported when several
    // are absent.
    missingId: {
      id = R.id.chatPwdEt;
      AppCompatEditText chatPwdEt = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (chatPwdEt == null) {
        break missingId;
      }

      id = R.id.chatPwdEtConfirm;
      AppCompatEditText chatPwdEtConfirm = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (chatPwdEtConfirm == null) {
        break missingId;
      }

      id = R.id.loginPwdEt;
      AppCompatEditText loginPwdEt = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (loginPwdEt == null) {
        break missingId;
      }

      id = R.id.submitBtn;
      MaterialButton submitBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (submitBtn == null) {
        break missingId;
      }

      return new ActChatPwdLayoutBinding((LinearLayout) rootView, chatPwdEt, chatPwdEtConfirm,
          loginPwdEt, submitBtn);
    }
    // Reached only via break; the message carries the resource name of the recorded ID, e.g. one
    // ending in id/submitBtn if only the button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
