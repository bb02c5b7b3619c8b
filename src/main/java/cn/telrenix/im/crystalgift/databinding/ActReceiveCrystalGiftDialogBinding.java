/*
 * Holds typed references to the five child views of the act_receive_crystal_gift_dialog layout,
 * which has a LinearLayout root. Either inflate overload builds the view tree and passes its root
 * to bind. bind looks up each child by id and only then calls the private constructor, so an
 * instance exists only with every field filled. A layout lacking any of the ids makes bind throw
 * instead of returning.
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

public final class ActReceiveCrystalGiftDialogBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the exact view that was given to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView closeCrystalGiftIV;

  @NonNull
  public final AppCompatImageView openCrystalGiftIV;

  @NonNull
  public final TextView receiveDescribeTV;

  @NonNull
  public final TextView receiveTitleTV;

  @NonNull
  public final AppCompatImageView userImageAvIV;

  private ActReceiveCrystalGiftDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView closeCrystalGiftIV,
      @NonNull AppCompatImageView openCrystalGiftIV, @NonNull TextView receiveDescribeTV,
      @NonNull TextView receiveTitleTV, @NonNull AppCompatImageView userImageAvIV) {
    this.rootView = rootView;
    this.closeCrystalGiftIV = closeCrystalGiftIV;
    this.openCrystalGiftIV = openCrystalGiftIV;
    this.receiveDescribeTV = receiveDescribeTV;
    this.receiveTitleTV = receiveTitleTV;
    this.userImageAvIV = userImageAvIV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActReceiveCrystalGiftDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes have no container to build layout params
    // from, so they are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActReceiveCrystalGiftDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while parent still shapes the root's layout
    // params. Attaching happens by addView on the next line, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.act_receive_crystal_gift_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActReceiveCrystalGiftDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its id.
    int id;
    // A break out of this labeled block skips the return and falls to the throw below, with id
    // still set to the lookup that failed.
    missingId: {
      id = R.id.close_crystal_gift_i_v;
      AppCompatImageView closeCrystalGiftIV = ViewBindings.findChildViewById(rootView, id);
      if (closeCrystalGiftIV == null) {
        break missingId;
      }

      id = R.id.open_crystal_gift_i_v;
      AppCompatImageView openCrystalGiftIV = ViewBindings.findChildViewById(rootView, id);
      if (openCrystalGiftIV == null) {
        break missingId;
      }

      id = R.id.receive_describe_t_v;
      TextView receiveDescribeTV = ViewBindings.findChildViewById(rootView, id);
      if (receiveDescribeTV == null) {
        break missingId;
      }

      id = R.id.receive_title_t_v;
      TextView receiveTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (receiveTitleTV == null) {
        break missingId;
      }

      id = R.id.user_image_av_i_v;
      AppCompatImageView userImageAvIV = ViewBindings.findChildViewById(rootView, id);
      if (userImageAvIV == null) {
        break missingId;
      }

      // The cast makes a root that is not a LinearLayout fail with ClassCastException, and only
      // after all five children were found.
      return new ActReceiveCrystalGiftDialogBinding((LinearLayout) rootView, closeCrystalGiftIV,
          openCrystalGiftIV, receiveDescribeTV, receiveTitleTV, userImageAvIV);
    }
    // Lookups run in field order, so with both receive_title_t_v and user_image_av_i_v absent the
    // break happens at receive_title_t_v. getResourceName turns that int into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
