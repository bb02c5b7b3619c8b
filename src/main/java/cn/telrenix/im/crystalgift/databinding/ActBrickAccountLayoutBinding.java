/*
 * Binds act_brick_account_layout to typed view references. inflate builds the tree and hands it to
 * bind, which looks up each required child by id. bind either returns a binding holding all five
 * children or throws, naming the first id it could not find. The root must be a LinearLayout,
 * since bind casts it.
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

public final class ActBrickAccountLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView availableTv;

  @NonNull
  public final TextView emptyTv;

  @NonNull
  public final TextView frozenTv;

  @NonNull
  public final LinearLayout ledgerContainer;

  @NonNull
  public final TextView refreshTv;

  private ActBrickAccountLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView availableTv,
      @NonNull TextView emptyTv, @NonNull TextView frozenTv, @NonNull LinearLayout ledgerContainer,
      @NonNull TextView refreshTv) {
    this.rootView = rootView;
    this.availableTv = availableTv;
    this.emptyTv = emptyTv;
    this.frozenTv = frozenTv;
    this.ledgerContainer = ledgerContainer;
    this.refreshTv = refreshTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActBrickAccountLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-based layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActBrickAccountLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for it, while false keeps the inflater
    // from attaching. Attaching happens only through the addView below, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.act_brick_account_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActBrickAccountLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break from this block skips the return and falls through to the throw. At that point id
    // still holds the id of the lookup that just failed.
    missingId: {
      id = R.id.availableTv;
      TextView availableTv = ViewBindings.findChildViewById(rootView, id);
      if (availableTv == null) {
        break missingId;
      }

      id = R.id.emptyTv;
      TextView emptyTv = ViewBindings.findChildViewById(rootView, id);
      if (emptyTv == null) {
        break missingId;
      }

      id = R.id.frozenTv;
      TextView frozenTv = ViewBindings.findChildViewById(rootView, id);
      if (frozenTv == null) {
        break missingId;
      }

      id = R.id.ledgerContainer;
      LinearLayout ledgerContainer = ViewBindings.findChildViewById(rootView, id);
      if (ledgerContainer == null) {
        break missingId;
      }

      id = R.id.refreshTv;
      TextView refreshTv = ViewBindings.findChildViewById(rootView, id);
      if (refreshTv == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. A root that is not a LinearLayout throws
      // ClassCastException here instead of the missing-view error.
      return new ActBrickAccountLayoutBinding((LinearLayout) rootView, availableTv, emptyTv,
          frozenTv, ledgerContainer, refreshTv);
    }
    // Example: if only refreshTv is absent, the four earlier lookups pass and id ends as
    // R.id.refreshTv. The message then ends with its full resource name, of the form
    // package:id/refreshTv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
