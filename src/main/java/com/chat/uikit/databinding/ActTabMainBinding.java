/*
 * Binds act_tab_main to a ViewPager2 and a ReferenceNavigationView found by ID under a
 * LinearLayout root. inflate builds the tree and passes its root to bind. bind checks both views
 * in order and throws a NullPointerException naming the first one that is missing, so a returned
 * binding has both fields set.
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
import androidx.viewpager2.widget.ViewPager2;

import com.chat.uikit.R;
import com.chat.uikit.ReferenceNavigationView;

public final class ActTabMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ReferenceNavigationView bottomNavigation;

  @NonNull
  public final ViewPager2 vp;

  private ActTabMainBinding(@NonNull LinearLayout rootView,
      @NonNull ReferenceNavigationView bottomNavigation, @NonNull ViewPager2 vp) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.vp = vp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActTabMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActTabMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here, so the returned view is the layout's root that bind needs;
    // attaching to the parent happens afterwards.
    View root = inflater.inflate(R.layout.act_tab_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActTabMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The XML ID is bottom_navigation while the field is bottomNavigation, so a search for the
      // field name in the layout will not find it.
      id = R.id.bottom_navigation;
      ReferenceNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.vp;
      // This is checked only after the navigation view, so when both are missing the error names
      // bottom_navigation.
      ViewPager2 vp = ViewBindings.findChildViewById(rootView, id);
      if (vp == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root element; another root type throws ClassCastException
      // here.
      return new ActTabMainBinding((LinearLayout) rootView, bottomNavigation, vp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
