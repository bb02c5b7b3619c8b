/*
 * Binds the location chat item layout to typed fields for two address labels, a bubble container
 * and a cover image. inflate builds the tree from R.layout.chat_item_location and passes its root
 * to bind. bind looks up the four children by id and throws on the first one missing. The root
 * LinearLayout is exposed both by getRoot and as locationView.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.FilterImageView;
import com.chat.base.views.BubbleLayout;
import com.chat.uikit.R;

public final class ChatItemLocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressDetailTv;

  @NonNull
  public final TextView addressTv;

  @NonNull
  public final BubbleLayout bubbleLayout;

  @NonNull
  public final FilterImageView locationCoverIv;

  @NonNull
  public final LinearLayout locationView;

  private ChatItemLocationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addressDetailTv, @NonNull TextView addressTv,
      @NonNull BubbleLayout bubbleLayout, @NonNull FilterImageView locationCoverIv,
      @NonNull LinearLayout locationView) {
    this.rootView = rootView;
    this.addressDetailTv = addressDetailTv;
    this.addressTv = addressTv;
    this.bubbleLayout = bubbleLayout;
    this.locationCoverIv = locationCoverIv;
    this.locationView = locationView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root has no container yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. addView below attaches the root, so bind always
    // receives the layout's root view.
    View root = inflater.inflate(R.layout.chat_item_location, parent, false);
    // parent must not be null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemLocationBinding bind(@NonNull View rootView) {
    int id;
    // All four child lookups run before the root cast. A missing child is reported by id before
    // any ClassCastException from a wrong root type.
    missingId: {
      id = R.id.addressDetailTv;
      TextView addressDetailTv = ViewBindings.findChildViewById(rootView, id);
      if (addressDetailTv == null) {
        break missingId;
      }

      id = R.id.addressTv;
      TextView addressTv = ViewBindings.findChildViewById(rootView, id);
      if (addressTv == null) {
        break missingId;
      }

      id = R.id.bubbleLayout;
      BubbleLayout bubbleLayout = ViewBindings.findChildViewById(rootView, id);
      if (bubbleLayout == null) {
        break missingId;
      }

      id = R.id.locationCoverIv;
      FilterImageView locationCoverIv = ViewBindings.findChildViewById(rootView, id);
      if (locationCoverIv == null) {
        break missingId;
      }

      // locationView is the same object as rootView; the cast fails if the root is not a
      // LinearLayout.
      LinearLayout locationView = (LinearLayout) rootView;

      return new ChatItemLocationBinding((LinearLayout) rootView, addressDetailTv, addressTv,
          bubbleLayout, locationCoverIv, locationView);
    }
    // For example, if bubbleLayout is absent, id still holds R.id.bubbleLayout. Its resource name
    // then becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
