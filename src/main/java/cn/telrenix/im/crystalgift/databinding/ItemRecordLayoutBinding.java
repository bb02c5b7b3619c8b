/*
 * Binds the item_record_layout tree: a LinearLayout root holding an image and three TextViews for
 * create time, quantity and user name. inflate builds the tree and passes its root to bind. bind
 * looks up the four children in field order and only then constructs the instance, so a returned
 * binding has every field set. An absent child stops bind with a NullPointerException naming its
 * id.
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

public final class ItemRecordLayoutBinding implements ViewBinding {
  /**
   * getRoot returns this view, the same one given to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView openCrystalGiftIV;

  @NonNull
  public final TextView receiveCreateAtTV;

  @NonNull
  public final TextView receiveQuantityTV;

  @NonNull
  public final TextView receiveUserNameTV;

  private ItemRecordLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView openCrystalGiftIV, @NonNull TextView receiveCreateAtTV,
      @NonNull TextView receiveQuantityTV, @NonNull TextView receiveUserNameTV) {
    this.rootView = rootView;
    this.openCrystalGiftIV = openCrystalGiftIV;
    this.receiveCreateAtTV = receiveCreateAtTV;
    this.receiveQuantityTV = receiveQuantityTV;
    this.receiveUserNameTV = receiveUserNameTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching; addView below handles attachToParent and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_record_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its id.
    int id;
    missingId: {
      // open_crystal_gift_i_v is also bound by ActReceiveCrystalGiftDialogBinding. Lookups are
      // scoped to this root, so the two do not interfere.
      id = R.id.open_crystal_gift_i_v;
      AppCompatImageView openCrystalGiftIV = ViewBindings.findChildViewById(rootView, id);
      if (openCrystalGiftIV == null) {
        break missingId;
      }

      id = R.id.receive_create_at_t_v;
      TextView receiveCreateAtTV = ViewBindings.findChildViewById(rootView, id);
      if (receiveCreateAtTV == null) {
        break missingId;
      }

      id = R.id.receive_quantity_t_v;
      TextView receiveQuantityTV = ViewBindings.findChildViewById(rootView, id);
      if (receiveQuantityTV == null) {
        break missingId;
      }

      id = R.id.receive_user_name_t_v;
      TextView receiveUserNameTV = ViewBindings.findChildViewById(rootView, id);
      if (receiveUserNameTV == null) {
        break missingId;
      }

      // The cast happens after all lookups, so a root of another class throws ClassCastException
      // rather than the missing-id error.
      return new ItemRecordLayoutBinding((LinearLayout) rootView, openCrystalGiftIV,
          receiveCreateAtTV, receiveQuantityTV, receiveUserNameTV);
    }
    // Example: if receive_quantity_t_v is missing, id holds it at the break, and
    // receive_user_name_t_v is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
