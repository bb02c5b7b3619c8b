/*
 * Binds a layout whose only bound view is its LinearLayout root, so the binding has no child
 * fields and bind does no id lookups. inflate builds it from
 * R.layout.item_layout_chang_phone_entry.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.chat.login.R;

public final class ItemLayoutChangPhoneEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemLayoutChangPhoneEntryBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLayoutChangPhoneEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLayoutChangPhoneEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_layout_chang_phone_entry, parent, false);
    // parent must be non-null here, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLayoutChangPhoneEntryBinding bind(@NonNull View rootView) {
    // The parameter is marked @NonNull but is still checked at runtime, so a null passed from Java
    // fails here with a message naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a LinearLayout or the cast throws ClassCastException.
    return new ItemLayoutChangPhoneEntryBinding((LinearLayout) rootView);
  }
}
