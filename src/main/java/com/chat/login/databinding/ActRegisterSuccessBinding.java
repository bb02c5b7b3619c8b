/*
 * Binds the four views of R.layout.act_register_success to final fields under a LinearLayout root.
 * The inflate methods create the root and hand it to bind. bind checks each required child in the
 * order written and throws for the first one absent, so any binding it returns holds all four
 * views.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.login.R;
import com.google.android.material.button.MaterialButton;

public final class ActRegisterSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton copyBtn;

  @NonNull
  public final MaterialButton enterBtn;

  @NonNull
  public final TextView linkNumberTv;

  @NonNull
  public final MaterialButton profileBtn;

  /**
   * The constructor is private, and bind is its only caller, having already checked every
   * argument.
   */
  private ActRegisterSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton copyBtn, @NonNull MaterialButton enterBtn,
      @NonNull TextView linkNumberTv, @NonNull MaterialButton profileBtn) {
    this.rootView = rootView;
    this.copyBtn = copyBtn;
    this.enterBtn = enterBtn;
    this.linkNumberTv = linkNumberTv;
    this.profileBtn = profileBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActRegisterSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActRegisterSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching, when asked for, happens on the next line
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.act_register_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActRegisterSuccessBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If enterBtn is missing, copyBtn has already been found, id still equals R.id.enterBtn at the
    // break, and the exception names that view.
    missingId: {
      id = R.id.copyBtn;
      MaterialButton copyBtn = ViewBindings.findChildViewById(rootView, id);
      if (copyBtn == null) {
        break missingId;
      }

      id = R.id.enterBtn;
      MaterialButton enterBtn = ViewBindings.findChildViewById(rootView, id);
      if (enterBtn == null) {
        break missingId;
      }

      id = R.id.linkNumberTv;
      TextView linkNumberTv = ViewBindings.findChildViewById(rootView, id);
      if (linkNumberTv == null) {
        break missingId;
      }

      id = R.id.profileBtn;
      MaterialButton profileBtn = ViewBindings.findChildViewById(rootView, id);
      if (profileBtn == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, and this happens
      // only after all four views were found.
      return new ActRegisterSuccessBinding((LinearLayout) rootView, copyBtn, enterBtn,
          linkNumberTv, profileBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
