/*
 * Binds the views of the act_audio_calling layout to typed final fields, so callers reach the
 * avatar, the mic, speaker and cancel controls, and the call time and target labels without doing
 * their own lookups. Either inflate overload builds the view tree and passes it to bind. bind
 * looks up each required child by id and then calls the private constructor, and it can also be
 * called directly on a tree inflated elsewhere. The root view also fills fryFull, so both names
 * refer to one FrameLayout. If any required child is missing, bind throws instead of returning a
 * partial binding.
 */
package cn.telrenix.im.livekit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.telrenix.im.livekit.R;

public final class ActAudioCallingBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It holds the same object as fryFull.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView avatarView;

  /**
   * Not found by a child lookup: bind assigns the root itself here, so this is the view getRoot
   * returns.
   */
  @NonNull
  public final FrameLayout fryFull;

  @NonNull
  public final ImageView ivBtnCancel;

  @NonNull
  public final ImageView ivMicStatus;

  @NonNull
  public final ImageView ivScope;

  @NonNull
  public final ImageView ivSpeakerStatus;

  @NonNull
  public final LinearLayout llyActions;

  @NonNull
  public final LinearLayout llyCancel;

  @NonNull
  public final LinearLayout llyMic;

  @NonNull
  public final LinearLayout llySpeaker;

  @NonNull
  public final TextView tvCallTime;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvMicStatus;

  @NonNull
  public final TextView tvSpeakerStatus;

  @NonNull
  public final TextView tvTargetName;

  @NonNull
  public final TextView tvTargetStatus;

  /**
   * Private so that instances come only from bind, after every argument has been found.
   */
  private ActAudioCallingBinding(@NonNull FrameLayout rootView, @NonNull ImageView avatarView,
      @NonNull FrameLayout fryFull, @NonNull ImageView ivBtnCancel, @NonNull ImageView ivMicStatus,
      @NonNull ImageView ivScope, @NonNull ImageView ivSpeakerStatus,
      @NonNull LinearLayout llyActions, @NonNull LinearLayout llyCancel, @NonNull LinearLayout llyMic,
      @NonNull LinearLayout llySpeaker, @NonNull TextView tvCallTime, @NonNull TextView tvCancel,
      @NonNull TextView tvMicStatus, @NonNull TextView tvSpeakerStatus,
      @NonNull TextView tvTargetName, @NonNull TextView tvTargetStatus) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.fryFull = fryFull;
    this.ivBtnCancel = ivBtnCancel;
    this.ivMicStatus = ivMicStatus;
    this.ivScope = ivScope;
    this.ivSpeakerStatus = ivSpeakerStatus;
    this.llyActions = llyActions;
    this.llyCancel = llyCancel;
    this.llyMic = llyMic;
    this.llySpeaker = llySpeaker;
    this.tvCallTime = tvCallTime;
    this.tvCancel = tvCancel;
    this.tvMicStatus = tvMicStatus;
    this.tvSpeakerStatus = tvSpeakerStatus;
    this.tvTargetName = tvTargetName;
    this.tvTargetStatus = tvTargetStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater creates no layout parameters for the root, so whoever adds the
   * root to a container must supply them.
   */
  @NonNull
  public static ActAudioCallingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActAudioCallingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view afterwards. This way bind
    // receives the layout's own root, not the parent that an attaching inflate would return. The
    // parent is still passed so the root gets layout parameters from it.
    View root = inflater.inflate(R.layout.act_audio_calling, parent, false);
    // If attachToParent is true while parent is null, this addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are checked in field-name order and only the first missing one is reported. For
   * example, if ivMicStatus and tvCallTime are both absent, the message names only ivMicStatus.
   */
  @NonNull
  public static ActAudioCallingBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id still set, so the error can name it.
    int id;
    missingId: {
      id = R.id.avatarView;
      // The generic lookup casts to the declared type. A view with this id but a different class
      // therefore fails with ClassCastException, not with the missing-view error.
      ImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root that is not a FrameLayout throws
      // ClassCastException here, but only after avatarView has been found.
      FrameLayout fryFull = (FrameLayout) rootView;

      id = R.id.ivBtnCancel;
      ImageView ivBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivBtnCancel == null) {
        break missingId;
      }

      id = R.id.ivMicStatus;
      ImageView ivMicStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivMicStatus == null) {
        break missingId;
      }

      id = R.id.ivScope;
      ImageView ivScope = ViewBindings.findChildViewById(rootView, id);
      if (ivScope == null) {
        break missingId;
      }

      id = R.id.ivSpeakerStatus;
      ImageView ivSpeakerStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivSpeakerStatus == null) {
        break missingId;
      }

      id = R.id.llyActions;
      LinearLayout llyActions = ViewBindings.findChildViewById(rootView, id);
      if (llyActions == null) {
        break missingId;
      }

      id = R.id.llyCancel;
      LinearLayout llyCancel = ViewBindings.findChildViewById(rootView, id);
      if (llyCancel == null) {
        break missingId;
      }

      id = R.id.llyMic;
      LinearLayout llyMic = ViewBindings.findChildViewById(rootView, id);
      if (llyMic == null) {
        break missingId;
      }

      id = R.id.llySpeaker;
      LinearLayout llySpeaker = ViewBindings.findChildViewById(rootView, id);
      if (llySpeaker == null) {
        break missingId;
      }

      id = R.id.tvCallTime;
      TextView tvCallTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCallTime == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvMicStatus;
      TextView tvMicStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvMicStatus == null) {
        break missingId;
      }

      id = R.id.tvSpeakerStatus;
      TextView tvSpeakerStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeakerStatus == null) {
        break missingId;
      }

      id = R.id.tvTargetName;
      TextView tvTargetName = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetName == null) {
        break missingId;
      }

      id = R.id.tvTargetStatus;
      TextView tvTargetStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetStatus == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view.
      return new ActAudioCallingBinding((FrameLayout) rootView, avatarView, fryFull, ivBtnCancel,
          ivMicStatus, ivScope, ivSpeakerStatus, llyActions, llyCancel, llyMic, llySpeaker,
          tvCallTime, tvCancel, tvMicStatus, tvSpeakerStatus, tvTargetName, tvTargetStatus);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the layout entry rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
