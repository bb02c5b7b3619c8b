/*
 * Binds the chat_item_crystal_gift tree: a LinearLayout root with a background image, a
 * BubbleLayout and three TextViews for title, subtitle and type. An inflate overload builds the
 * tree and calls bind, or bind is called directly on an existing view. bind checks the five
 * children in field order, throws at the first absent one, and only then creates the instance.
 * crystalGiftView and getRoot() refer to the same root view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.telrenix.im.crystalgift.R;

import com.chat.base.views.BubbleLayout;

public final class ChatItemCrystalGiftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView crystalGiftBgIV;

  /**
   * The lookup result is cast to BubbleLayout, so a view with this id of any other class fails
   * with ClassCastException instead of the missing-id error.
   */
  @NonNull
  public final BubbleLayout crystalGiftBubbleLayout;

  @NonNull
  public final TextView crystalGiftSubTitleTv;

  @NonNull
  public final TextView crystalGiftTitleTv;

  @NonNull
  public final TextView crystalGiftTypeTv;

  /**
   * The root itself, not a child; holding it under a second name adds no lookup and no extra view.
   */
  @NonNull
  public final LinearLayout crystalGiftView;

  private ChatItemCrystalGiftBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView crystalGiftBgIV,
      @NonNull BubbleLayout crystalGiftBubbleLayout, @NonNull TextView crystalGiftSubTitleTv,
      @NonNull TextView crystalGiftTitleTv, @NonNull TextView crystalGiftTypeTv,
      @NonNull LinearLayout crystalGiftView) {
    this.rootView = rootView;
    this.crystalGiftBgIV = crystalGiftBgIV;
    this.crystalGiftBubbleLayout = crystalGiftBubbleLayout;
    this.crystalGiftSubTitleTv = crystalGiftSubTitleTv;
    this.crystalGiftTitleTv = crystalGiftTitleTv;
    this.crystalGiftTypeTv = crystalGiftTypeTv;
    this.crystalGiftView = crystalGiftView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemCrystalGiftBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemCrystalGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. addView below does it instead, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.chat_item_crystal_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemCrystalGiftBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its id.
    int id;
    missingId: {
      id = R.id.crystal_gift_bg_i_v;
      AppCompatImageView crystalGiftBgIV = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftBgIV == null) {
        break missingId;
      }

      id = R.id.crystal_gift_bubble_layout;
      BubbleLayout crystalGiftBubbleLayout = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftBubbleLayout == null) {
        break missingId;
      }

      id = R.id.crystal_gift_sub_title_tv;
      TextView crystalGiftSubTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftSubTitleTv == null) {
        break missingId;
      }

      id = R.id.crystal_gift_title_tv;
      TextView crystalGiftTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftTitleTv == null) {
        break missingId;
      }

      id = R.id.crystal_gift_type_tv;
      TextView crystalGiftTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (crystalGiftTypeTv == null) {
        break missingId;
      }

      // Taken from the root only after all five lookups pass, so it never causes a missing-id
      // error; a non-LinearLayout root fails this cast with ClassCastException.
      LinearLayout crystalGiftView = (LinearLayout) rootView;

      return new ChatItemCrystalGiftBinding((LinearLayout) rootView, crystalGiftBgIV,
          crystalGiftBubbleLayout, crystalGiftSubTitleTv, crystalGiftTitleTv, crystalGiftTypeTv,
          crystalGiftView);
    }
    // Example: with crystal_gift_title_tv absent, the break leaves id at that value, the type
    // lookup never runs, and the message names crystal_gift_title_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
