/*
 * Wraps the views of the act_live_video_receiving layout in typed fields, built by the same
 * inflate-then-bind path as the calling screen. bind looks up 29 child views by id in a fixed
 * order and stops at the first one missing, reporting its resource name. The one field not found
 * by id, fryFull, is the root view itself, cast to FrameLayout early in bind. Only a complete set
 * of lookups reaches the private constructor, so every public field is non-null once a binding
 * exists. The fields are final and set once, so a binding stays tied to the tree it was bound
 * from.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.telrenix.im.livekit.R;

import io.livekit.android.renderer.SurfaceViewRenderer;
import io.livekit.android.renderer.TextureViewRenderer;

public final class ActLiveVideoReceivingBinding implements ViewBinding {
  /**
   * Holds the view given to bind; getRoot returns it, and fryFull refers to the same object.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView avatarView;

  @NonNull
  public final AppCompatImageView blurLogo;

  /**
   * Filled from the root cast rather than a lookup, so fryFull and getRoot() are one view; layout
   * or visibility changes made through either show on both.
   */
  @NonNull
  public final FrameLayout fryFull;

  @NonNull
  public final ImageView ivBtnAccept;

  @NonNull
  public final ImageView ivBtnCancel;

  @NonNull
  public final ImageView ivCameraStatus;

  @NonNull
  public final ImageView ivCoverStatus;

  @NonNull
  public final ImageView ivHangUp;

  @NonNull
  public final ImageView ivMicStatus;

  @NonNull
  public final ImageView ivScope;

  @NonNull
  public final ImageView ivSpeakerStatus;

  @NonNull
  public final LinearLayout llyAcceptBottom;

  @NonNull
  public final LinearLayout llyActions;

  @NonNull
  public final LinearLayout llyBtnAccept;

  @NonNull
  public final LinearLayout llyBtnsContainer;

  @NonNull
  public final LinearLayout llyCamera;

  @NonNull
  public final LinearLayout llyFullTouch;

  @NonNull
  public final LinearLayout llyHangUp;

  @NonNull
  public final LinearLayout llyMic;

  @NonNull
  public final LinearLayout llySpeaker;

  @NonNull
  public final LinearLayout llyUserContainer;

  /**
   * A TextureViewRenderer here and a SurfaceViewRenderer for targetRender; the layout must declare
   * these exact classes under these ids, or the implicit cast in bind throws ClassCastException.
   */
  @NonNull
  public final TextureViewRenderer mineRender;

  @NonNull
  public final SurfaceViewRenderer targetRender;

  @NonNull
  public final TextView tvCallTime;

  @NonNull
  public final TextView tvCameraStatus;

  @NonNull
  public final TextView tvHangUp;

  @NonNull
  public final TextView tvMicStatus;

  @NonNull
  public final TextView tvSpeakerStatus;

  @NonNull
  public final TextView tvTargetName;

  @NonNull
  public final TextView tvTargetStatus;

  /**
   * Private, so instances come only from bind, which calls it after all 29 lookups have returned
   * non-null views; rootView and fryFull always receive the same view.
   */
  private ActLiveVideoReceivingBinding(@NonNull FrameLayout rootView, @NonNull ImageView avatarView,
      @NonNull AppCompatImageView blurLogo, @NonNull FrameLayout fryFull,
      @NonNull ImageView ivBtnAccept, @NonNull ImageView ivBtnCancel,
      @NonNull ImageView ivCameraStatus, @NonNull ImageView ivCoverStatus,
      @NonNull ImageView ivHangUp, @NonNull ImageView ivMicStatus, @NonNull ImageView ivScope,
      @NonNull ImageView ivSpeakerStatus, @NonNull LinearLayout llyAcceptBottom,
      @NonNull LinearLayout llyActions, @NonNull LinearLayout llyBtnAccept,
      @NonNull LinearLayout llyBtnsContainer, @NonNull LinearLayout llyCamera,
      @NonNull LinearLayout llyFullTouch, @NonNull LinearLayout llyHangUp,
      @NonNull LinearLayout llyMic, @NonNull LinearLayout llySpeaker,
      @NonNull LinearLayout llyUserContainer, @NonNull TextureViewRenderer mineRender,
      @NonNull SurfaceViewRenderer targetRender, @NonNull TextView tvCallTime,
      @NonNull TextView tvCameraStatus, @NonNull TextView tvHangUp, @NonNull TextView tvMicStatus,
      @NonNull TextView tvSpeakerStatus, @NonNull TextView tvTargetName,
      @NonNull TextView tvTargetStatus) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.blurLogo = blurLogo;
    this.fryFull = fryFull;
    this.ivBtnAccept = ivBtnAccept;
    this.ivBtnCancel = ivBtnCancel;
    this.ivCameraStatus = ivCameraStatus;
    this.ivCoverStatus = ivCoverStatus;
    this.ivHangUp = ivHangUp;
    this.ivMicStatus = ivMicStatus;
    this.ivScope = ivScope;
    this.ivSpeakerStatus = ivSpeakerStatus;
    this.llyAcceptBottom = llyAcceptBottom;
    this.llyActions = llyActions;
    this.llyBtnAccept = llyBtnAccept;
    this.llyBtnsContainer = llyBtnsContainer;
    this.llyCamera = llyCamera;
    this.llyFullTouch = llyFullTouch;
    this.llyHangUp = llyHangUp;
    this.llyMic = llyMic;
    this.llySpeaker = llySpeaker;
    this.llyUserContainer = llyUserContainer;
    this.mineRender = mineRender;
    this.targetRender = targetRender;
    this.tvCallTime = tvCallTime;
    this.tvCameraStatus = tvCameraStatus;
    this.tvHangUp = tvHangUp;
    this.tvMicStatus = tvMicStatus;
    this.tvSpeakerStatus = tvSpeakerStatus;
    this.tvTargetName = tvTargetName;
    this.tvTargetStatus = tvTargetStatus;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout, sparing callers a cast of the root.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActLiveVideoReceivingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater cannot build LayoutParams for the root and the XML root's
    // layout attributes are ignored until it is added to a container; the returned view is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActLiveVideoReceivingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the call returns the layout's own root instead
    // of parent, while a non-null parent still supplies LayoutParams.
    View root = inflater.inflate(R.layout.act_live_video_receiving, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it; the view
    // is attached before bind, which only searches below root and is unaffected.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActLiveVideoReceivingBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named below.
    int id;
    // Labeled block: each failed lookup breaks out past the constructor to the error code below; a
    // successful run always leaves through the return at the end of the block.
    missingId: {
      id = R.id.avatarView;
      // findChildViewById looks through the children of rootView, excluding rootView, and returns
      // null if the id is absent; the generic result is cast implicitly to ImageView, so a view of
      // another class under this id throws ClassCastException instead of breaking out.
      ImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.blurLogo;
      AppCompatImageView blurLogo = ViewBindings.findChildViewById(rootView, id);
      if (blurLogo == null) {
        break missingId;
      }

      // No lookup and no null check: the root is cast directly, and this runs after avatarView and
      // blurLogo but before any later id; if the root is not a FrameLayout and ivHangUp is also
      // absent, ClassCastException is thrown here and the missing-id error is never reached.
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

      id = R.id.ivCameraStatus;
      ImageView ivCameraStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraStatus == null) {
        break missingId;
      }

      id = R.id.ivCoverStatus;
      ImageView ivCoverStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivCoverStatus == null) {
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

      id = R.id.llyAcceptBottom;
      LinearLayout llyAcceptBottom = ViewBindings.findChildViewById(rootView, id);
      if (llyAcceptBottom == null) {
        break missingId;
      }

      id = R.id.llyActions;
      LinearLayout llyActions = ViewBindings.findChildViewById(rootView, id);
      if (llyActions == null) {
        break missingId;
      }

      // Order decides what is reported: if llyBtnAccept and tvHangUp are both absent, the break
      // happens here and only llyBtnAccept is named.
      id = R.id.llyBtnAccept;
      LinearLayout llyBtnAccept = ViewBindings.findChildViewById(rootView, id);
      if (llyBtnAccept == null) {
        break missingId;
      }

      id = R.id.llyBtnsContainer;
      LinearLayout llyBtnsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llyBtnsContainer == null) {
        break missingId;
      }

      id = R.id.llyCamera;
      LinearLayout llyCamera = ViewBindings.findChildViewById(rootView, id);
      if (llyCamera == null) {
        break missingId;
      }

      id = R.id.llyFullTouch;
      LinearLayout llyFullTouch = ViewBindings.findChildViewById(rootView, id);
      if (llyFullTouch == null) {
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

      id = R.id.llyUserContainer;
      LinearLayout llyUserContainer = ViewBindings.findChildViewById(rootView, id);
      if (llyUserContainer == null) {
        break missingId;
      }

      id = R.id.mineRender;
      TextureViewRenderer mineRender = ViewBindings.findChildViewById(rootView, id);
      if (mineRender == null) {
        break missingId;
      }

      id = R.id.targetRender;
      SurfaceViewRenderer targetRender = ViewBindings.findChildViewById(rootView, id);
      if (targetRender == null) {
        break missingId;
      }

      id = R.id.tvCallTime;
      TextView tvCallTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCallTime == null) {
        break missingId;
      }

      id = R.id.tvCameraStatus;
      TextView tvCameraStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraStatus == null) {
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

      // Reached only after all 29 lookups and the early root cast succeed; the root is cast again
      // for the rootView argument, which cannot fail at this point.
      return new ActLiveVideoReceivingBinding((FrameLayout) rootView, avatarView, blurLogo, fryFull,
          ivBtnAccept, ivBtnCancel, ivCameraStatus, ivCoverStatus, ivHangUp, ivMicStatus, ivScope,
          ivSpeakerStatus, llyAcceptBottom, llyActions, llyBtnAccept, llyBtnsContainer, llyCamera,
          llyFullTouch, llyHangUp, llyMic, llySpeaker, llyUserContainer, mineRender, targetRender,
          tvCallTime, tvCameraStatus, tvHangUp, tvMicStatus, tvSpeakerStatus, tvTargetName,
          tvTargetStatus);
    }
    // id still holds the value assigned before the failing lookup, and getResourceName turns it
    // into a package:type/entry name; for example, with ivHangUp absent, the lookups through
    // ivCoverStatus pass, id is R.id.ivHangUp, and that entry appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null ensures callers of bind or either inflate overload never
    // hold a binding with an unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
