/*
 * Binds the act_send_crystal_gift_view_dialog tree: a LinearLayout root holding a close image, two
 * AppCompatEditText inputs, a quantity label, a header group and a send TextView. inflate builds
 * the tree and passes its root to bind. bind resolves each child by id and stops with an exception
 * at the first absent one; otherwise it builds the instance through the private constructor.
 * crystalGiftLayout is not looked up, because it is the root itself.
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

public final class ActSendCrystalGiftViewDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView closeIV;

  /**
   * Same object as rootView and as getRoot(); it takes no id lookup and so can never be reported
   * missing.
   */
  @NonNull
  public final LinearLayout crystalGiftLayout;

  @NonNull
  public final AppCompatEditText quantityEt;

  @NonNull
  public final TextView quantityTV;

  @NonNull
  public final AppCompatEditText remarkEt;

  @NonNull
  public final LinearLayout resetHeadLayout;

  @NonNull
  public final TextView sendButton;

  private ActSendCrystalGiftViewDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView closeIV, @NonNull LinearLayout crystalGiftLayout,
      @NonNull AppCompatEditText quantityEt, @NonNull TextView quantityTV,
      @NonNull AppCompatEditText remarkEt, @NonNull LinearLayout resetHeadLayout,
      @NonNull TextView sendButton) {
    this.rootView = rootView;
    this.closeIV = closeIV;
    this.crystalGiftLayout = crystalGiftLayout;
    this.quantityEt = quantityEt;
    this.quantityTV = quantityTV;
    this.remarkEt = remarkEt;
    this.resetHeadLayout = resetHeadLayout;
    this.sendButton = sendButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSendCrystalGiftViewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so layout_ attributes on the root are not applied as layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSendCrystalGiftViewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching. attachToParent is honoured by addView below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.act_send_crystal_gift_view_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSendCrystalGiftViewDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its id.
    int id;
    missingId: {
      id = R.id.close_i_v;
      AppCompatImageView closeIV = ViewBindings.findChildViewById(rootView, id);
      if (closeIV == null) {
        break missingId;
      }

      // This cast runs after only closeIV was checked. A root that is not a LinearLayout therefore
      // throws ClassCastException before the remaining ids are searched.
      LinearLayout crystalGiftLayout = (LinearLayout) rootView;

      id = R.id.quantity_et;
      AppCompatEditText quantityEt = ViewBindings.findChildViewById(rootView, id);
      if (quantityEt == null) {
        break missingId;
      }

      id = R.id.quantity_t_v;
      TextView quantityTV = ViewBindings.findChildViewById(rootView, id);
      if (quantityTV == null) {
        break missingId;
      }

      id = R.id.remark_et;
      AppCompatEditText remarkEt = ViewBindings.findChildViewById(rootView, id);
      if (remarkEt == null) {
        break missingId;
      }

      id = R.id.reset_head_layout;
      LinearLayout resetHeadLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetHeadLayout == null) {
        break missingId;
      }

      id = R.id.send_button;
      TextView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      return new ActSendCrystalGiftViewDialogBinding((LinearLayout) rootView, closeIV,
          crystalGiftLayout, quantityEt, quantityTV, remarkEt, resetHeadLayout, sendButton);
    }
    // Example: with quantity_et missing, id still holds quantity_et when the block is left, and
    // getResourceName gives its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
