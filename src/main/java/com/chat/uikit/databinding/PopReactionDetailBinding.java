/*
 * Gives typed access to the tab strip and the ViewPager2 pager of the pop_reaction_detail layout.
 * Inflation by either overload ends in bind, and bind also accepts a view that is already
 * inflated. It requires both children and throws when the first one is missing, so a returned
 * binding never holds a null view.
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
import com.google.android.material.tabs.TabLayout;

/**
 * A binding can only be made by bind, through the private constructor, and its final fields point
 * at the same views for as long as it exists.
 */
public final class PopReactionDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewpager;

  private PopReactionDetailBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopReactionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is created without a parent, so it is detached and has default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopReactionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root that container's layout params. If
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.pop_reaction_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopReactionDetailBinding bind(@NonNull View rootView) {
    int id;
    // tabLayout is checked first. If it and viewpager are both absent, the error names tabLayout,
    // because id is not reassigned after the break.
    missingId: {
      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new PopReactionDetailBinding((LinearLayout) rootView, tabLayout, viewpager);
    }
    // The full package:type/entry name of the missing ID goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
