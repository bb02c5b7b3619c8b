/*
 * Binds the act_account_cancellation_layout tree and exposes its six named child views as typed,
 * non-null fields. inflate builds the tree and passes it to bind. bind looks the views up in a
 * fixed order and constructs the binding only when all of them are found; otherwise it throws,
 * naming the first missing ID.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;
import com.google.android.material.button.MaterialButton;

public final class ActAccountCancellationLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton cancellationBtn;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView destroyAccountSpecificationTv;

  @NonNull
  public final TextView myTv;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView userAgreementTv;

  /**
   * Private, so every instance comes from bind with views that were already checked for null.
   */
  private ActAccountCancellationLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton cancellationBtn, @NonNull CheckBox checkbox,
      @NonNull TextView destroyAccountSpecificationTv, @NonNull TextView myTv,
      @NonNull TextView tvNum, @NonNull TextView userAgreementTv) {
    this.rootView = rootView;
    this.cancellationBtn = cancellationBtn;
    this.checkbox = checkbox;
    this.destroyAccountSpecificationTv = destroyAccountSpecificationTv;
    this.myTv = myTv;
    this.tvNum = tvNum;
    this.userAgreementTv = userAgreementTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActAccountCancellationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActAccountCancellationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so it returns the layout's own root; a
    // non-null parent only supplies layout parameters here.
    View root = inflater.inflate(R.layout.act_account_cancellation_layout, parent, false);
    // attachToParent true with a null parent fails at addView with NullPointerException, before
    // any binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActAccountCancellationLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves this block with id set to the lookup that failed, skipping the constructor.
    missingId: {
      id = R.id.cancellationBtn;
      MaterialButton cancellationBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancellationBtn == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      // The resource ID is written with underscores while the field is camel case; callers use the
      // field name, but the error message would show the resource name.
      id = R.id.destroy_account_specification_tv;
      TextView destroyAccountSpecificationTv = ViewBindings.findChildViewById(rootView, id);
      if (destroyAccountSpecificationTv == null) {
        break missingId;
      }

      id = R.id.myTv;
      TextView myTv = ViewBindings.findChildViewById(rootView, id);
      if (myTv == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      id = R.id.userAgreementTv;
      TextView userAgreementTv = ViewBindings.findChildViewById(rootView, id);
      if (userAgreementTv == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, else ClassCastException.
      return new ActAccountCancellationLayoutBinding((LinearLayout) rootView, cancellationBtn,
          checkbox, destroyAccountSpecificationTv, myTv, tvNum, userAgreementTv);
    }
    // For example, if checkbox is missing, cancellationBtn is found, id stays at R.id.checkbox,
    // and that ID's resource name goes into the message; the views after it are not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
