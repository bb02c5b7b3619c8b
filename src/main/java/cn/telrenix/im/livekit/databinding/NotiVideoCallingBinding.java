/*
 * Binds the noti_video_calling layout, a CardView root holding ivAvatar, ivCallAccept,
 * ivCallRefuse, llyTouch, tvDesc and tvName. Both inflate overloads hand the new root to bind.
 * bind looks up the six children by id in order and throws at the first one missing, so a built
 * binding always has all six set.
 */
package cn.telrenix.im.livekit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.telrenix.im.livekit.R;

public final class NotiVideoCallingBinding implements ViewBinding {
  /**
   * Not looked up by id: bind casts the view it is given, so the layout's root must be a CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivCallAccept;

  @NonNull
  public final ImageView ivCallRefuse;

  @NonNull
  public final LinearLayout llyTouch;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvName;

  /**
   * Reached only from bind, after every child was found.
   */
  private NotiVideoCallingBinding(@NonNull CardView rootView, @NonNull ImageView ivAvatar,
      @NonNull ImageView ivCallAccept, @NonNull ImageView ivCallRefuse,
      @NonNull LinearLayout llyTouch, @NonNull TextView tvDesc, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.ivCallAccept = ivCallAccept;
    this.ivCallRefuse = ivCallRefuse;
    this.llyTouch = llyTouch;
    this.tvDesc = tvDesc;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NotiVideoCallingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotiVideoCallingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root, not parent. parent, if given, only shapes
    // the root's layout parameters and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.noti_video_calling, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike ActVideoCallingBinding, no field refers to the root besides rootView; the CardView cast
   * happens only in the return statement, after all six lookups.
   */
  @NonNull
  public static NotiVideoCallingBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Order fixes which id is named when several are absent: with ivCallRefuse and tvName both
    // missing, the message names ivCallRefuse.
    missingId: {
      id = R.id.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivCallAccept;
      ImageView ivCallAccept = ViewBindings.findChildViewById(rootView, id);
      if (ivCallAccept == null) {
        break missingId;
      }

      id = R.id.ivCallRefuse;
      ImageView ivCallRefuse = ViewBindings.findChildViewById(rootView, id);
      if (ivCallRefuse == null) {
        break missingId;
      }

      id = R.id.llyTouch;
      LinearLayout llyTouch = ViewBindings.findChildViewById(rootView, id);
      if (llyTouch == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The CardView cast here is the first point a wrong root type is detected, so a missing
      // child is always reported before a ClassCastException.
      return new NotiVideoCallingBinding((CardView) rootView, ivAvatar, ivCallAccept, ivCallRefuse,
          llyTouch, tvDesc, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
