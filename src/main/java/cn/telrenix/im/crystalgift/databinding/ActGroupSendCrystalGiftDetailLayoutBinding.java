/*
 * Binds act_group_send_crystal_gift_detail_layout, exposing fourteen child views alongside the
 * LinearLayout root: text, image and LinearLayout views plus a RecyclerView for the record list.
 * inflate builds the tree and passes it to bind. bind checks the children in a fixed order and
 * stops at the first absent one. Callers therefore either get a binding whose fields are all
 * non-null or a NullPointerException. Every field is final and set once in the private
 * constructor.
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

public final class ActGroupSendCrystalGiftDetailLayoutBinding implements ViewBinding {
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

  /**
   * Typed as RecyclerView, so callers can set a RecyclerView adapter on it without a cast.
   */
  @NonNull
  public final RecyclerView recyclerRecordView;

  @NonNull
  public final AppCompatTextView remarkTipTV;

  @NonNull
  public final LinearLayout resetHeadLayout;

  @NonNull
  public final AppCompatImageView userImageAvIV;

  /**
   * Private, so instances come only from bind, which has already checked every argument.
   */
  private ActGroupSendCrystalGiftDetailLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView crystalGiftDetailDescideTV, @NonNull AppCompatImageView crystalGiftDetailIV,
      @NonNull TextView crystalGiftDetailTitleTV,
      @NonNull LinearLayout crystalGiftReceiveQuantityLayout,
      @NonNull TextView crystalGiftReceiveQuantityTV,
      @NonNull LinearLayout crystalGiftReceiveQuantityTitleLayout,
      @NonNull TextView crystalGiftReceiveQuantityTitleTV, @NonNull TextView crystalGiftReceiveTV,
      @NonNull LinearLayout crystalGiftTipLayout, @NonNull TextView recordEmptyTV,
      @NonNull RecyclerView recyclerRecordView, @NonNull AppCompatTextView remarkTipTV,
      @NonNull LinearLayout resetHeadLayout, @NonNull AppCompatImageView userImageAvIV) {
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
    this.userImageAvIV = userImageAvIV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActGroupSendCrystalGiftDetailLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-based layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActGroupSendCrystalGiftDetailLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent lets the inflater build layout params, while false stops it from
    // attaching. The addView below does the attaching and needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.act_group_send_crystal_gift_detail_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActGroupSendCrystalGiftDetailLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break leaves this block before the return and lands on the throw, with id holding the id
    // that failed.
    missingId: {
      id = R.id.crystal_gift_detail_descide_t_v;
      TextView crystalGiftDetailDescideTV = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftDetailDescideTV == null) {
        break missingId;
      }

      id = R.id.crystal_gift_detail_i_v;
      // findChildViewById is generic, so the view is cast to AppCompatImageView at this
      // assignment. A view of another type under this id throws ClassCastException here, not the
      // missing-view error.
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

      // The empty-state text and the list are both required views. Which of them is visible is not
      // decided here.
      id = R.id.recycler_record_view;
      RecyclerView recyclerRecordView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerRecordView == null) {
        break missingId;
      }

      id = R.id.remark_tip_t_v;
      AppCompatTextView remarkTipTV = ViewBindings.findChildViewById(rootView, id);
      if (remarkTipTV == null) {
        break missingId;
      }

      id = R.id.reset_head_layout;
      LinearLayout resetHeadLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetHeadLayout == null) {
        break missingId;
      }

      id = R.id.user_image_av_i_v;
      AppCompatImageView userImageAvIV = ViewBindings.findChildViewById(rootView, id);
      if (userImageAvIV == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. A root that is not a LinearLayout throws
      // ClassCastException at this cast.
      return new ActGroupSendCrystalGiftDetailLayoutBinding((LinearLayout) rootView,
          crystalGiftDetailDescideTV, crystalGiftDetailIV, crystalGiftDetailTitleTV,
          crystalGiftReceiveQuantityLayout, crystalGiftReceiveQuantityTV,
          crystalGiftReceiveQuantityTitleLayout, crystalGiftReceiveQuantityTitleTV,
          crystalGiftReceiveTV, crystalGiftTipLayout, recordEmptyTV, recyclerRecordView,
          remarkTipTV, resetHeadLayout, userImageAvIV);
    }
    // Example: if only remark_tip_t_v is absent, the eleven lookups before it pass and the later
    // ones are never tried. id stays R.id.remark_tip_t_v, and getResourceName turns it into the
    // package:id/remark_tip_t_v form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
