/*
 * Binds the foot_change_account_layout layout, exposing its LinearLayout root and one required
 * LinearLayout child, addAccountLayout. inflate creates the tree and passes the root to bind. bind
 * looks up the child by id and returns both, or throws a NullPointerException carrying the child's
 * resource name when the lookup returns null.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class FootChangeAccountLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout addAccountLayout;

  private FootChangeAccountLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addAccountLayout) {
    this.rootView = rootView;
    this.addAccountLayout = addAccountLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FootChangeAccountLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FootChangeAccountLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so bind receives the layout root; a true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.foot_change_account_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FootChangeAccountLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Only the addAccountLayout lookup can break out here, so id always holds
    // R.id.addAccountLayout when the error path runs.
    missingId: {
      id = R.id.addAccountLayout;
      LinearLayout addAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (addAccountLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new FootChangeAccountLayoutBinding((LinearLayout) rootView, addAccountLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
