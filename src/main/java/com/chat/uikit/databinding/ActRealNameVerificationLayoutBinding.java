/*
 * Binds the views of act_real_name_verification_layout: inflate builds the tree from the layout
 * resource and passes its root to bind, which resolves eight required children in field order and
 * builds the binding from them. The binding holds plain references, so the input fields, text
 * views and button can be read or changed later without searching the tree again. Either every
 * child is found and an instance is returned, or bind throws naming the first ID it could not
 * find.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActRealNameVerificationLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A container bound like the leaf views; the views inside it are still looked up from the root,
   * because the search covers all descendants and not only direct children.
   */
  @NonNull
  public final LinearLayout formLayout;

  @NonNull
  public final EditText idNumberEt;

  @NonNull
  public final TextView identityTv;

  @NonNull
  public final EditText phoneEt;

  @NonNull
  public final EditText realNameEt;

  @NonNull
  public final TextView reasonTv;

  @NonNull
  public final TextView statusTv;

  @NonNull
  public final Button submitBtn;

  /**
   * Private, so instances come only from bind, which has checked every argument for null before
   * calling it.
   */
  private ActRealNameVerificationLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout formLayout, @NonNull EditText idNumberEt,
      @NonNull TextView identityTv, @NonNull EditText phoneEt, @NonNull EditText realNameEt,
      @NonNull TextView reasonTv, @NonNull TextView statusTv, @NonNull Button submitBtn) {
    this.rootView = rootView;
    this.formLayout = formLayout;
    this.idNumberEt = idNumberEt;
    this.identityTv = identityTv;
    this.phoneEt = phoneEt;
    this.realNameEt = realNameEt;
    this.reasonTv = reasonTv;
    this.statusTv = statusTv;
    this.submitBtn = submitBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActRealNameVerificationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActRealNameVerificationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while not attaching lets the root get layout params from that parent; the
    // manual addView below does the attaching instead.
    View root = inflater.inflate(R.layout.act_real_name_verification_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActRealNameVerificationLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error.
    int id;
    // id is declared outside the labeled block so that, after a break, it still holds the ID that
    // failed; the lines after the block turn it into a name for the error.
    missingId: {
      id = R.id.formLayout;
      LinearLayout formLayout = ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.idNumberEt;
      EditText idNumberEt = ViewBindings.findChildViewById(rootView, id);
      if (idNumberEt == null) {
        break missingId;
      }

      id = R.id.identityTv;
      TextView identityTv = ViewBindings.findChildViewById(rootView, id);
      if (identityTv == null) {
        break missingId;
      }

      id = R.id.phoneEt;
      EditText phoneEt = ViewBindings.findChildViewById(rootView, id);
      if (phoneEt == null) {
        break missingId;
      }

      id = R.id.realNameEt;
      EditText realNameEt = ViewBindings.findChildViewById(rootView, id);
      if (realNameEt == null) {
        break missingId;
      }

      id = R.id.reasonTv;
      TextView reasonTv = ViewBindings.findChildViewById(rootView, id);
      if (reasonTv == null) {
        break missingId;
      }

      id = R.id.statusTv;
      TextView statusTv = ViewBindings.findChildViewById(rootView, id);
      if (statusTv == null) {
        break missingId;
      }

      id = R.id.submitBtn;
      Button submitBtn = ViewBindings.findChildViewById(rootView, id);
      if (submitBtn == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast assumes the top element of the
      // layout is a LinearLayout.
      return new ActRealNameVerificationLayoutBinding((LinearLayout) rootView, formLayout,
          idNumberEt, identityTv, phoneEt, realNameEt, reasonTv, statusTv, submitBtn);
    }
    // Example: if realNameEt were missing, the first four lookups pass, id holds R.id.realNameEt,
    // the block breaks, and the message names that resource while reasonTv, statusTv and submitBtn
    // are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
