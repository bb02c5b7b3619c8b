/*
 * Wraps the views of the act_moment_compose_layout layout in typed fields. Both inflate overloads
 * build the view tree and hand its root to bind. bind finds ten child views by ID and passes them,
 * with the root, to the private constructor. Because bind is the only way to get an instance and
 * it throws when any view is absent, every field of an existing object holds a non-null view.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActMomentComposeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton allowRb;

  @NonNull
  public final TextView audienceTv;

  @NonNull
  public final EditText contentEt;

  @NonNull
  public final TextView countTv;

  @NonNull
  public final RadioButton denyRb;

  @NonNull
  public final RadioButton friendsRb;

  @NonNull
  public final LinearLayout mediaContainer;

  @NonNull
  public final TextView mediaTipTv;

  @NonNull
  public final RadioButton privateRb;

  /**
   * Only a reference is stored here; nothing in this class links the four RadioButton fields to
   * this group or sets which one is checked.
   */
  @NonNull
  public final RadioGroup visibilityGroup;

  private ActMomentComposeLayoutBinding(@NonNull LinearLayout rootView, @NonNull RadioButton allowRb,
      @NonNull TextView audienceTv, @NonNull EditText contentEt, @NonNull TextView countTv,
      @NonNull RadioButton denyRb, @NonNull RadioButton friendsRb,
      @NonNull LinearLayout mediaContainer, @NonNull TextView mediaTipTv,
      @NonNull RadioButton privateRb, @NonNull RadioGroup visibilityGroup) {
    this.rootView = rootView;
    this.allowRb = allowRb;
    this.audienceTv = audienceTv;
    this.contentEt = contentEt;
    this.countTv = countTv;
    this.denyRb = denyRb;
    this.friendsRb = friendsRb;
    this.mediaContainer = mediaContainer;
    this.mediaTipTv = mediaTipTv;
    this.privateRb = privateRb;
    this.visibilityGroup = visibilityGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActMomentComposeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attach, so the root is built without parent LayoutParams and
    // stays detached until a caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActMomentComposeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching, since inflate with true would return the
    // parent instead of the layout's root; parent still provides LayoutParams, and addView
    // attaches afterward. With attachToParent true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.act_moment_compose_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActMomentComposeLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break leaves id on the first view not
    // found and skips the rest. Example: with contentEt absent, allowRb and audienceTv are found,
    // id is R.id.contentEt at the break, and the seven later views are never searched.
    missingId: {
      id = R.id.allowRb;
      RadioButton allowRb = ViewBindings.findChildViewById(rootView, id);
      if (allowRb == null) {
        break missingId;
      }

      id = R.id.audienceTv;
      TextView audienceTv = ViewBindings.findChildViewById(rootView, id);
      if (audienceTv == null) {
        break missingId;
      }

      id = R.id.contentEt;
      EditText contentEt = ViewBindings.findChildViewById(rootView, id);
      if (contentEt == null) {
        break missingId;
      }

      id = R.id.countTv;
      TextView countTv = ViewBindings.findChildViewById(rootView, id);
      if (countTv == null) {
        break missingId;
      }

      id = R.id.denyRb;
      RadioButton denyRb = ViewBindings.findChildViewById(rootView, id);
      if (denyRb == null) {
        break missingId;
      }

      id = R.id.friendsRb;
      RadioButton friendsRb = ViewBindings.findChildViewById(rootView, id);
      if (friendsRb == null) {
        break missingId;
      }

      id = R.id.mediaContainer;
      LinearLayout mediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaContainer == null) {
        break missingId;
      }

      id = R.id.mediaTipTv;
      TextView mediaTipTv = ViewBindings.findChildViewById(rootView, id);
      if (mediaTipTv == null) {
        break missingId;
      }

      id = R.id.privateRb;
      RadioButton privateRb = ViewBindings.findChildViewById(rootView, id);
      if (privateRb == null) {
        break missingId;
      }

      id = R.id.visibilityGroup;
      RadioGroup visibilityGroup = ViewBindings.findChildViewById(rootView, id);
      if (visibilityGroup == null) {
        break missingId;
      }

      return new ActMomentComposeLayoutBinding((LinearLayout) rootView, allowRb, audienceTv,
          contentEt, countTv, denyRb, friendsRb, mediaContainer, mediaTipTv, privateRb,
          visibilityGroup);
    }
    // getResourceName turns the int ID into its full resource name, so the message names the
    // missing view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
