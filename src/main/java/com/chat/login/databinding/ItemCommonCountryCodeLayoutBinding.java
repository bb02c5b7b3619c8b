/*
 * Binds one country-code entry layout: three text views, initialTv, nameTv and zoneTv, under a
 * LinearLayout root. inflate creates the entry from R.layout.item_common_country_code_layout and
 * passes it to bind. bind checks the three children in that order and throws with the resource
 * name of the first missing one. Passing a parent with attachToParent false gives the entry the
 * parent's layout params and leaves adding it to the caller.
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

public final class ItemCommonCountryCodeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView initialTv;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final TextView zoneTv;

  private ItemCommonCountryCodeLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView initialTv, @NonNull TextView nameTv, @NonNull TextView zoneTv) {
    this.rootView = rootView;
    this.initialTv = initialTv;
    this.nameTv = nameTv;
    this.zoneTv = zoneTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommonCountryCodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the entry gets default layout params once it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommonCountryCodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated entry root itself, not the parent, so bind can search it.
    View root = inflater.inflate(R.layout.item_common_country_code_layout, parent, false);
    // A null parent combined with true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommonCountryCodeLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.initialTv;
      TextView initialTv = ViewBindings.findChildViewById(rootView, id);
      if (initialTv == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.zoneTv;
      TextView zoneTv = ViewBindings.findChildViewById(rootView, id);
      if (zoneTv == null) {
        break missingId;
      }

      // The entry root must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemCommonCountryCodeLayoutBinding((LinearLayout) rootView, initialTv, nameTv,
          zoneTv);
    }
    // Names the first missing child, for example package:id/zoneTv when only zoneTv is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
