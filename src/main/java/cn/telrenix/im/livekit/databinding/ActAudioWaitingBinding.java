/*
 * Binds the views of the act_audio_waiting layout to typed final fields. Besides the mic, speaker
 * and cancel controls and the call time and target labels, this layout holds accept, hang-up and
 * refuse controls and a llyWaitingAction container. The inflate overloads create the tree and pass
 * it to bind. bind looks up every required child by id and calls the private constructor only when
 * all are present, otherwise it throws. The root FrameLayout is stored twice, as rootView and as
 * fryFull, so both refer to the same view.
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

public final class ActAudioWaitingBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same instance as fryFull, because bind passes the root to both
   * parameters.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView avatarView;

  /**
   * Assigned from the root in bind, not from a child lookup, so the layout needs no child of its
   * own for it.
   */
  @NonNull
  public final FrameLayout fryFull;

  @NonNull
  public final ImageView ivBtnAccept;

  @NonNull
  public final ImageView ivBtnCancel;

  @NonNull
  public final ImageView ivHangUp;

  @NonNull
  public final ImageView ivMicStatus;

  @NonNull
  public final ImageView ivScope;

  @NonNull
  public final ImageView ivSpeakerStatus;

  @NonNull
  public final LinearLayout llyActions;

  @NonNull
  public final LinearLayout llyBtnAccept;

  @NonNull
  public final LinearLayout llyHangUp;

  @NonNull
  public final LinearLayout llyMic;

  @NonNull
  public final LinearLayout llySpeaker;

  @NonNull
  public final LinearLayout llyWaitingAction;

  @NonNull
  public final TextView tvAccept;

  @NonNull
  public final TextView tvCallTime;

  @NonNull
  public final TextView tvHangUp;

  @NonNull
  public final TextView tvMicStatus;

  @NonNull
  public final TextView tvRefuse;

  @NonNull
  public final TextView tvSpeakerStatus;

  @NonNull
  public final TextView tvTargetName;

  @NonNull
  public final TextView tvTargetStatus;

  /**
   * Private, so every instance comes from bind with all 23 views already found. The argument order
   * must match the call in bind because several parameters share a type, and a swap would still
   * compile.
   */
  private ActAudioWaitingBinding(@NonNull FrameLayout rootView, @NonNull ImageView avatarView,
      @NonNull FrameLayout fryFull, @NonNull ImageView ivBtnAccept, @NonNull ImageView ivBtnCancel,
      @NonNull ImageView ivHangUp, @NonNull ImageView ivMicStatus, @NonNull ImageView ivScope,
      @NonNull ImageView ivSpeakerStatus, @NonNull LinearLayout llyActions,
      @NonNull LinearLayout llyBtnAccept, @NonNull LinearLayout llyHangUp,
      @NonNull LinearLayout llyMic, @NonNull LinearLayout llySpeaker,
      @NonNull LinearLayout llyWaitingAction, @NonNull TextView tvAccept,
      @NonNull TextView tvCallTime, @NonNull TextView tvHangUp, @NonNull TextView tvMicStatus,
      @NonNull TextView tvRefuse, @NonNull TextView tvSpeakerStatus,
      @NonNull TextView tvTargetName, @NonNull TextView tvTargetStatus) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.fryFull = fryFull;
    this.ivBtnAccept = ivBtnAccept;
    this.ivBtnCancel = ivBtnCancel;
    this.ivHangUp = ivHangUp;
    this.ivMicStatus = ivMicStatus;
    this.ivScope = ivScope;
    this.ivSpeakerStatus = ivSpeakerStatus;
    this.llyActions = llyActions;
    this.llyBtnAccept = llyBtnAccept;
    this.llyHangUp = llyHangUp;
    this.llyMic = llyMic;
    this.llySpeaker = llySpeaker;
    this.llyWaitingAction = llyWaitingAction;
    this.tvAccept = tvAccept;
    this.tvCallTime = tvCallTime;
    this.tvHangUp = tvHangUp;
    this.tvMicStatus = tvMicStatus;
    this.tvRefuse = tvRefuse;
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
   * Inflates with no parent and no attach. The root then has no layout parameters until the caller
   * adds it to a container.
   */
  @NonNull
  public static ActAudioWaitingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActAudioWaitingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so the call returns the layout's root instead of the
    // parent. The parent still supplies layout parameters for the root, and attaching is done by
    // the addView call below.
    View root = inflater.inflate(R.layout.act_audio_waiting, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; with a null parent and attachToParent true, this line throws
      // NullPointerException.
      parent.addView(root);
    }
    // The returned binding wraps root whether or not it was attached.
    return bind(root);
  }

  /**
   * Each of the 22 child lookups runs in field-name order, and the first null ends the block with
   * that id still in id. If ivHangUp and tvRefuse are both missing, only ivHangUp is reported,
   * because its check runs first.
   */
  @NonNull
  public static ActAudioWaitingBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id still set, so the error can name it.
    int id;
    missingId: {
      id = R.id.avatarView;
      // The generic lookup is cast to the declared type on assignment. A view with a matching id
      // but another class throws ClassCastException instead of taking the missing-view path.
      ImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      // Casts the root rather than searching for it. A root of another type throws
      // ClassCastException here, but only after avatarView was found.
      FrameLayout fryFull = (FrameLayout) rootView;

      id = R.id.ivBtnAccept;
      ImageView ivBtnAccept = ViewBindings.findChildViewById(rootView, id);
      if (ivBtnAccept == null) {
        break missingId;
      }

      id = R.id.ivBtnCancel;
      ImageView ivBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivBtnCancel == null) {
        break missingId;
      }

      id = R.id.ivHangUp;
      ImageView ivHangUp = ViewBindings.findChildViewById(rootView, id);
      if (ivHangUp == null) {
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

      id = R.id.llyBtnAccept;
      LinearLayout llyBtnAccept = ViewBindings.findChildViewById(rootView, id);
      if (llyBtnAccept == null) {
        break missingId;
      }

      id = R.id.llyHangUp;
      LinearLayout llyHangUp = ViewBindings.findChildViewById(rootView, id);
      if (llyHangUp == null) {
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

      id = R.id.llyWaitingAction;
      LinearLayout llyWaitingAction = ViewBindings.findChildViewById(rootView, id);
      if (llyWaitingAction == null) {
        break missingId;
      }

      id = R.id.tvAccept;
      TextView tvAccept = ViewBindings.findChildViewById(rootView, id);
      if (tvAccept == null) {
        break missingId;
      }

      id = R.id.tvCallTime;
      TextView tvCallTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCallTime == null) {
        break missingId;
      }

      id = R.id.tvHangUp;
      TextView tvHangUp = ViewBindings.findChildViewById(rootView, id);
      if (tvHangUp == null) {
        break missingId;
      }

      id = R.id.tvMicStatus;
      TextView tvMicStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvMicStatus == null) {
        break missingId;
      }

      id = R.id.tvRefuse;
      TextView tvRefuse = ViewBindings.findChildViewById(rootView, id);
      if (tvRefuse == null) {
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

      // Reached only after every lookup succeeded, so each constructor argument is non-null as the
      // annotations require.
      return new ActAudioWaitingBinding((FrameLayout) rootView, avatarView, fryFull, ivBtnAccept,
          ivBtnCancel, ivHangUp, ivMicStatus, ivScope, ivSpeakerStatus, llyActions, llyBtnAccept,
          llyHangUp, llyMic, llySpeaker, llyWaitingAction, tvAccept, tvCallTime, tvHangUp,
          tvMicStatus, tvRefuse, tvSpeakerStatus, tvTargetName, tvTargetStatus);
    }
    // Converts the id of the first missing child into its full resource name of the form
    // package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown for any missing child, always as this one exception type, with only the name varying.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
