/*
 * Binds act_group_send_crystal_gift_view_dialog: fifteen public view fields over a LinearLayout
 * root, including three AppCompatEditText inputs and sendButton. inflate passes the new tree to
 * bind, which finds the children by id in a fixed order and throws on the first absent one.
 * crystalGiftLayout is the one field bind does not look up. It is set to the root itself, so it
 * and getRoot() return the same LinearLayout.
 */
package cn.telrenix.im.crystalgift.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.telrenix.im.crystalgift.R;

public final class ActGroupSendCrystalGiftViewDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView closeIV;

  @NonNull
  public final AppCompatEditText crystalGiftDescribeET;

  @NonNull
  public final TextView crystalGiftExclusiveTV;

  /**
   * Holds the same object as rootView, not a separate child.
   */
  @NonNull
  public final LinearLayout crystalGiftLayout;

  @NonNull
  public final AppCompatEditText crystalGiftNumET;

  @NonNull
  public final AppCompatEditText crystalGiftQuantityEt;

  @NonNull
  public final TextView crystalGiftQuantityTV;

  @NonNull
  public final LinearLayout customLayout;

  @NonNull
  public final LinearLayout exclusiveLayout;

  @NonNull
  public final TextView numDwTV;

  @NonNull
  public final AppCompatImageView pingshouqiIV;

  @NonNull
  public final TextView quantityLeftDescTV;

  @NonNull
  public final LinearLayout resetHeadLayout;

  @NonNull
  public final TextView selectCrystalGiftTV;

  /**
   * Declared as TextView, so the view under send_button must be a TextView or a subclass of it,
   * such as Button.
   */
  @NonNull
  public final TextView sendButton;

  private ActGroupSendCrystalGiftViewDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView closeIV, @NonNull AppCompatEditText crystalGiftDescribeET,
      @NonNull TextView crystalGiftExclusiveTV, @NonNull LinearLayout crystalGiftLayout,
      @NonNull AppCompatEditText crystalGiftNumET,
      @NonNull AppCompatEditText crystalGiftQuantityEt, @NonNull TextView crystalGiftQuantityTV,
      @NonNull LinearLayout customLayout, @NonNull LinearLayout exclusiveLayout,
      @NonNull TextView numDwTV, @NonNull AppCompatImageView pingshouqiIV,
      @NonNull TextView quantityLeftDescTV, @NonNull LinearLayout resetHeadLayout,
      @NonNull TextView selectCrystalGiftTV, @NonNull TextView sendButton) {
    this.rootView = rootView;
    this.closeIV = closeIV;
    this.crystalGiftDescribeET = crystalGiftDescribeET;
    this.crystalGiftExclusiveTV = crystalGiftExclusiveTV;
    this.crystalGiftLayout = crystalGiftLayout;
    this.crystalGiftNumET = crystalGiftNumET;
    this.crystalGiftQuantityEt = crystalGiftQuantityEt;
    this.crystalGiftQuantityTV = crystalGiftQuantityTV;
    this.customLayout = customLayout;
    this.exclusiveLayout = exclusiveLayout;
    this.numDwTV = numDwTV;
    this.pingshouqiIV = pingshouqiIV;
    this.quantityLeftDescTV = quantityLeftDescTV;
    this.resetHeadLayout = resetHeadLayout;
    this.selectCrystalGiftTV = selectCrystalGiftTV;
    this.sendButton = sendButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActGroupSendCrystalGiftViewDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given parent-based layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActGroupSendCrystalGiftViewDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching is left to the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.act_group_send_crystal_gift_view_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActGroupSendCrystalGiftViewDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break skips the return and reaches the throw, with id holding the id of the failed lookup.
    missingId: {
      id = R.id.close_i_v;
      AppCompatImageView closeIV = ViewBindings.findChildViewById(rootView, id);
      if (closeIV == null) {
        break missingId;
      }

      id = R.id.crystal_gift_describe_e_t;
      AppCompatEditText crystalGiftDescribeET = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftDescribeET == null) {
        break missingId;
      }

      id = R.id.crystal_gift_exclusive_t_v;
      TextView crystalGiftExclusiveTV = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftExclusiveTV == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so it cannot trigger the missing-view path and does
      // not change id. A root that is not a LinearLayout throws ClassCastException here, before
      // the remaining lookups run.
      LinearLayout crystalGiftLayout = (LinearLayout) rootView;

      id = R.id.crystal_gift_num_e_t;
      AppCompatEditText crystalGiftNumET = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftNumET == null) {
        break missingId;
      }

      // This id is spelled crystal_gift_quantity_et, unlike crystal_gift_num_e_t and
      // crystal_gift_describe_e_t. A rename in the layout must match this exact name.
      id = R.id.crystal_gift_quantity_et;
      AppCompatEditText crystalGiftQuantityEt = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftQuantityEt == null) {
        break missingId;
      }

      id = R.id.crystal_gift_quantity_t_v;
      TextView crystalGiftQuantityTV = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftQuantityTV == null) {
        break missingId;
      }

      id = R.id.custom_layout;
      LinearLayout customLayout = ViewBindings.findChildViewById(rootView, id);
      if (customLayout == null) {
        break missingId;
      }

      id = R.id.exclusive_layout;
      LinearLayout exclusiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (exclusiveLayout == null) {
        break missingId;
      }

      id = R.id.num_dw_t_v;
      TextView numDwTV = ViewBindings.findChildViewById(rootView, id);
      if (numDwTV == null) {
        break missingId;
      }

      id = R.id.pingshouqi_i_v;
      AppCompatImageView pingshouqiIV = ViewBindings.findChildViewById(rootView, id);
      if (pingshouqiIV == null) {
        break missingId;
      }

      id = R.id.quantity_left_desc_t_v;
      TextView quantityLeftDescTV = ViewBindings.findChildViewById(rootView, id);
      if (quantityLeftDescTV == null) {
        break missingId;
      }

      // The detail layout binding uses the same id name. R ids are shared, but each bind searches
      // only the tree under its own root.
      id = R.id.reset_head_layout;
      LinearLayout resetHeadLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetHeadLayout == null) {
        break missingId;
      }

      id = R.id.select_crystal_gift_t_v;
      TextView selectCrystalGiftTV = ViewBindings.findChildViewById(rootView, id);
      if (selectCrystalGiftTV == null) {
        break missingId;
      }

      id = R.id.send_button;
      TextView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      // Reached only when every looked-up child was found. The root is passed twice, once as
      // rootView and once as crystalGiftLayout.
      return new ActGroupSendCrystalGiftViewDialogBinding((LinearLayout) rootView, closeIV,
          crystalGiftDescribeET, crystalGiftExclusiveTV, crystalGiftLayout, crystalGiftNumET,
          crystalGiftQuantityEt, crystalGiftQuantityTV, customLayout, exclusiveLayout, numDwTV,
          pingshouqiIV, quantityLeftDescTV, resetHeadLayout, selectCrystalGiftTV, sendButton);
    }
    // Example: if only send_button is absent, all thirteen earlier lookups pass and id is
    // R.id.send_button. The message then names it in package:id/send_button form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
