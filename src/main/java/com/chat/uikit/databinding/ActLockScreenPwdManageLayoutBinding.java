/*
 * Binds the lock-screen password management layout: a time chooser row with its time text, a close
 * text view and an update row. inflate builds the tree and passes it to bind. bind resolves the
 * four children in field order and throws, naming the first one absent. The binding only stores
 * references; filling lockTimeTv or wiring clicks is left to its caller.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActLockScreenPwdManageLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chooseTimeLayout;

  @NonNull
  public final TextView closeTv;

  @NonNull
  public final TextView lockTimeTv;

  @NonNull
  public final LinearLayout updateLayout;

  private ActLockScreenPwdManageLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chooseTimeLayout, @NonNull TextView closeTv,
      @NonNull TextView lockTimeTv, @NonNull LinearLayout updateLayout) {
    this.rootView = rootView;
    this.chooseTimeLayout = chooseTimeLayout;
    this.closeTv = closeTv;
    this.lockTimeTv = lockTimeTv;
    this.updateLayout = updateLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActLockScreenPwdManageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root. Add getRoot() to a container yourself, or use the three-argument
    // overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActLockScreenPwdManageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflation, so parent must be non-null when attachToParent is true,
    // or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.act_lock_screen_pwd_manage_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActLockScreenPwdManageLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.chooseTimeLayout;
      LinearLayout chooseTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (chooseTimeLayout == null) {
        break missingId;
      }

      id = R.id.closeTv;
      TextView closeTv = ViewBindings.findChildViewById(rootView, id);
      if (closeTv == null) {
        break missingId;
      }

      id = R.id.lockTimeTv;
      TextView lockTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (lockTimeTv == null) {
        break missingId;
      }

      id = R.id.updateLayout;
      LinearLayout updateLayout = ViewBindings.findChildViewById(rootView, id);
      if (updateLayout == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException. That check
      // comes only after all four lookups have passed.
      return new ActLockScreenPwdManageLayoutBinding((LinearLayout) rootView, chooseTimeLayout,
          closeTv, lockTimeTv, updateLayout);
    }
    // Example: with closeTv missing, id stops at R.id.closeTv, and neither lockTimeTv nor
    // updateLayout is looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
