/*
 * Binds the item_brick_ledger tree, a LinearLayout root with three TextViews found by the ids
 * deltaTv, sceneTv and timeTv. inflate builds the tree and passes it to bind. bind returns an
 * instance only when all three are present; otherwise it throws, naming the first one missing.
 */
package cn.telrenix.im.crystalgift.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.telrenix.im.crystalgift.R;

public final class ItemBrickLedgerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deltaTv;

  @NonNull
  public final TextView sceneTv;

  @NonNull
  public final TextView timeTv;

  private ItemBrickLedgerBinding(@NonNull LinearLayout rootView, @NonNull TextView deltaTv,
      @NonNull TextView sceneTv, @NonNull TextView timeTv) {
    this.rootView = rootView;
    this.deltaTv = deltaTv;
    this.sceneTv = sceneTv;
    this.timeTv = timeTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBrickLedgerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBrickLedgerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_brick_ledger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBrickLedgerBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its id.
    int id;
    missingId: {
      // These ids are spelled like the fields, so the reported resource name ends in deltaTv,
      // sceneTv or timeTv.
      id = R.id.deltaTv;
      TextView deltaTv = ViewBindings.findChildViewById(rootView, id);
      if (deltaTv == null) {
        break missingId;
      }

      id = R.id.sceneTv;
      TextView sceneTv = ViewBindings.findChildViewById(rootView, id);
      if (sceneTv == null) {
        break missingId;
      }

      id = R.id.timeTv;
      TextView timeTv = ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      // Example: a root without sceneTv breaks at the second lookup, and timeTv is never searched.
      return new ItemBrickLedgerBinding((LinearLayout) rootView, deltaTv, sceneTv, timeTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
