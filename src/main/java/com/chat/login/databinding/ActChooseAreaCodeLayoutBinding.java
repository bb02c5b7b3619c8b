/*
 * Inflates or wraps the area-code chooser layout and returns typed references to its search field,
 * empty-search text, common-country containers, list and quick side bar views. Both inflate
 * overloads end in bind. bind looks up each required child by id in a fixed order, then either
 * builds the instance through the private constructor or throws on the first view it cannot find.
 * The instance holds only these final references and keeps no other state.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.views.sidebar.QuickSideBarTipsView;
import com.chat.base.views.sidebar.QuickSideBarView;
import com.chat.login.R;

public final class ActChooseAreaCodeLayoutBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. bind casts the passed view to LinearLayout, so the layout's root
   * must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout commonCountriesContainer;

  @NonNull
  public final LinearLayout commonSection;

  @NonNull
  public final QuickSideBarTipsView quickSideBarTipsView;

  @NonNull
  public final QuickSideBarView quickSideBarView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView searchEmptyTv;

  @NonNull
  public final AppCompatEditText searchEt;

  private ActChooseAreaCodeLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout commonCountriesContainer, @NonNull LinearLayout commonSection,
      @NonNull QuickSideBarTipsView quickSideBarTipsView,
      @NonNull QuickSideBarView quickSideBarView, @NonNull RecyclerView recyclerView,
      @NonNull TextView searchEmptyTv, @NonNull AppCompatEditText searchEt) {
    this.rootView = rootView;
    this.commonCountriesContainer = commonCountriesContainer;
    this.commonSection = commonSection;
    this.quickSideBarTipsView = quickSideBarTipsView;
    this.quickSideBarView = quickSideBarView;
    this.recyclerView = recyclerView;
    this.searchEmptyTv = searchEmptyTv;
    this.searchEt = searchEt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActChooseAreaCodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment, so the caller must place getRoot() into
    // a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActChooseAreaCodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced to false so the inflater returns the layout's own root rather than
    // the parent, and bind needs that root; any attaching is done by hand below.
    View root = inflater.inflate(R.layout.act_choose_area_code_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because addView is called on it
      // without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActChooseAreaCodeLayoutBinding bind(@NonNull View rootView) {
    // Assigned before every lookup, so after a break it still holds the id of the view that was
    // missing.
    int id;
    // A null from any lookup breaks out of this labeled block. The block ends in a return, so the
    // lines after it run only when a required view is absent.
    missingId: {
      id = R.id.commonCountriesContainer;
      LinearLayout commonCountriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (commonCountriesContainer == null) {
        break missingId;
      }

      id = R.id.commonSection;
      LinearLayout commonSection = ViewBindings.findChildViewById(rootView, id);
      if (commonSection == null) {
        break missingId;
      }

      id = R.id.quickSideBarTipsView;
      QuickSideBarTipsView quickSideBarTipsView = ViewBindings.findChildViewById(rootView, id);
      if (quickSideBarTipsView == null) {
        break missingId;
      }

      id = R.id.quickSideBarView;
      QuickSideBarView quickSideBarView = ViewBindings.findChildViewById(rootView, id);
      if (quickSideBarView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchEmptyTv;
      TextView searchEmptyTv = ViewBindings.findChildViewById(rootView, id);
      if (searchEmptyTv == null) {
        break missingId;
      }

      id = R.id.searchEt;
      AppCompatEditText searchEt = ViewBindings.findChildViewById(rootView, id);
      if (searchEt == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new ActChooseAreaCodeLayoutBinding((LinearLayout) rootView, commonCountriesContainer,
          commonSection, quickSideBarTipsView, quickSideBarView, recyclerView, searchEmptyTv,
          searchEt);
    }
    // getResourceName gives the id's full package:type/entry name, so the message ends in
    // something like id/searchEt instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
