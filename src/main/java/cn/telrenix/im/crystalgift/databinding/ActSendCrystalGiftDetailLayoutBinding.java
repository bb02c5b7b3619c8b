/*
 * Binds the act_send_crystal_gift_detail_layout tree: a LinearLayout root with thirteen named
 * descendants, among them several LinearLayout groups, a RecyclerView and an AppCompatTextView.
 * Callers reach it through an inflate overload, which builds the tree and hands the root to bind,
 * or through bind directly on a tree inflated elsewhere. bind resolves every id in turn before the
 * private constructor runs. So every public field of a returned instance is set, and no instance
 * exists for an incomplete layout.
 */
package cn.telrenix.im.crystalgift.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.telrenix.im.crystalgift.R;

public final class ActSendCrystalGiftDetailLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns the exact view given to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView crystalGiftDetailDescideTV;

  @NonNull
  public final AppCompatImageView crystalGiftDetailIV;

  @NonNull
  public final TextView crystalGiftDetailTitleTV;

  @NonNull
  public final LinearLayout crystalGiftReceiveQuantityLayout;

  @NonNull
  public final TextView crystalGiftReceiveQuantityTV;

  @NonNull
  public final LinearLayout crystalGiftReceiveQuantityTitleLayout;

  @NonNull
  public final TextView crystalGiftReceiveQuantityTitleTV;

  @NonNull
  public final TextView crystalGiftReceiveTV;

  @NonNull
  public final LinearLayout crystalGiftTipLayout;

  @NonNull
  public final TextView recordEmptyTV;

  @NonNull
  public final RecyclerView recyclerRecordView;

  @NonNull
  public final AppCompatTextView remarkTipTV;

  @NonNull
  public final LinearLayout resetHeadLayout;

  /**
   * Private, so the only path to an instance is bind, after all thirteen lookups have succeeded.
   */
  private ActSendCrystalGiftDetailLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView crystalGiftDetailDescideTV,
      @NonNull AppCompatImageView crystalGiftDetailIV, @NonNull TextView crystalGiftDetailTitleTV,
      @NonNull LinearLayout crystalGiftReceiveQuantityLayout,
      @NonNull TextView crystalGiftReceiveQuantityTV,
      @NonNull LinearLayout crystalGiftReceiveQuantityTitleLayout,
      @NonNull TextView crystalGiftReceiveQuantityTitleTV,
      @NonNull TextView crystalGiftReceiveTV, @NonNull LinearLayout crystalGiftTipLayout,
      @NonNull TextView recordEmptyTV, @NonNull RecyclerView recyclerRecordView,
      @NonNull AppCompatTextView remarkTipTV, @NonNull LinearLayout resetHeadLayout) {
    this.rootView = rootView;
    this.crystalGiftDetailDescideTV = crystalGiftDetailDescideTV;
    this.crystalGiftDetailIV = crystalGiftDetailIV;
    this.crystalGiftDetailTitleTV = crystalGiftDetailTitleTV;
    this.crystalGiftReceiveQuantityLayout = crystalGiftReceiveQuantityLayout;
    this.crystalGiftReceiveQuantityTV = crystalGiftReceiveQuantityTV;
    this.crystalGiftReceiveQuantityTitleLayout = crystalGiftReceiveQuantityTitleLayout;
    this.crystalGiftReceiveQuantityTitleTV = crystalGiftReceiveQuantityTitleTV;
    this.crystalGiftReceiveTV = crystalGiftReceiveTV;
    this.crystalGiftTipLayout = crystalGiftTipLayout;
    this.recordEmptyTV = recordEmptyTV;
    this.recyclerRecordView = recyclerRecordView;
    this.remarkTipTV = remarkTipTV;
    this.resetHeadLayout = resetHeadLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSendCrystalGiftDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes are not turned into layout
    // params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSendCrystalGiftDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because addView just below does that. parent is
    // still passed so the root gets layout params suited to it, which means attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.act_send_crystal_gift_detail_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSendCrystalGiftDetailLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its id.
    int id;
    // Each lookup first stores its id, so any break leaves id naming the child that was not found.
    missingId: {
      id = R.id.crystal_gift_detail_descide_t_v;
      TextView crystalGiftDetailDescideTV = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftDetailDescideTV == null) {
        break missingId;
      }

      id = R.id.crystal_gift_detail_i_v;
      AppCompatImageView crystalGiftDetailIV = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftDetailIV == null) {
        break missingId;
      }

      id = R.id.crystal_gift_detail_title_t_v;
      TextView crystalGiftDetailTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftDetailTitleTV == null) {
        break missingId;
      }

      id = R.id.crystal_gift_receive_quantity_layout;
      // The result of findChildViewById is cast to the variable's type. A view with this id that
      // is not a LinearLayout therefore throws ClassCastException here rather than breaking out to
      // the missing-id error.
      LinearLayout crystalGiftReceiveQuantityLayout = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftReceiveQuantityLayout == null) {
        break missingId;
      }

      id = R.id.crystal_gift_receive_quantity_t_v;
      TextView crystalGiftReceiveQuantityTV = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftReceiveQuantityTV == null) {
        break missingId;
      }

      id = R.id.crystal_gift_receive_quantity_title_layout;
      LinearLayout crystalGiftReceiveQuantityTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftReceiveQuantityTitleLayout == null) {
        break missingId;
      }

      id = R.id.crystal_gift_receive_quantity_title_t_v;
      TextView crystalGiftReceiveQuantityTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftReceiveQuantityTitleTV == null) {
        break missingId;
      }

      id = R.id.crystal_gift_receive_t_v;
      TextView crystalGiftReceiveTV = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftReceiveTV == null) {
        break missingId;
      }

      id = R.id.crystal_gift_tip_layout;
      LinearLayout crystalGiftTipLayout = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftTipLayout == null) {
        break missingId;
      }

      id = R.id.record_empty_t_v;
      TextView recordEmptyTV = ViewBindings.findChildViewById(rootView, id);
      if (recordEmptyTV == null) {
        break missingId;
      }

      id = R.id.recycler_record_view;
      // Looked up like any other child; no adapter or layout manager is set here, so that is left
      // to the caller.
      RecyclerView recyclerRecordView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerRecordView == null) {
        break missingId;
      }

      id = R.id.remark_tip_t_v;
      AppCompatTextView remarkTipTV = ViewBindings.findChildViewById(rootView, id);
      if (remarkTipTV == null) {
        break missingId;
      }

      // reset_head_layout is also looked up by ActSendCrystalGiftViewDialogBinding. Each bind
      // searches only under its own root, so the shared id does not clash.
      id = R.id.reset_head_layout;
      LinearLayout resetHeadLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetHeadLayout == null) {
        break missingId;
      }

      // Arguments follow lookup order. The root is cast only now, so a root of another type is
      // found out only after every child is present.
      return new ActSendCrystalGiftDetailLayoutBinding((LinearLayout) rootView,
          crystalGiftDetailDescideTV, crystalGiftDetailIV, crystalGiftDetailTitleTV,
          crystalGiftReceiveQuantityLayout, crystalGiftReceiveQuantityTV,
          crystalGiftReceiveQuantityTitleLayout, crystalGiftReceiveQuantityTitleTV,
          crystalGiftReceiveTV, crystalGiftTipLayout, recordEmptyTV, recyclerRecordView,
          remarkTipTV, resetHeadLayout);
    }
    // Example: with both record_empty_t_v and remark_tip_t_v absent, the break comes at
    // record_empty_t_v. The message carries its resource name, not that of remark_tip_t_v.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
