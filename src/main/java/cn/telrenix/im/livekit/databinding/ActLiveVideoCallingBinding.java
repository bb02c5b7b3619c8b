/*
 * Wraps the views of the act_live_video_calling layout so callers reach each one through a typed
 * field instead of repeated lookups. Both inflate overloads end in bind, which looks up 27 child
 * views by id in a fixed order and passes them, with the FrameLayout root, to the private
 * constructor. A binding is built only when every lookup succeeded, so each public field is
 * non-null for the binding's lifetime. The first missing id instead aborts with an exception that
 * names it. The fields are final and set once, so a binding stays tied to the view tree it was
 * bound from.
 */
package cn.telrenix.im.livekit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.telrenix.im.livekit.R;

import io.livekit.android.renderer.SurfaceViewRenderer;
import io.livekit.android.renderer.TextureViewRenderer;

public final class ActLiveVideoCallingBinding implements ViewBinding {
  /**
   * Root of the inflated tree, reachable only through getRoot; it is the same view passed to bind,
   * cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView avatarView;

  @NonNull
  public final AppCompatImageView blurLogo;

  @NonNull
  public final ImageView ivAudioBtnCancel;

  @NonNull
  public final ImageView ivBtnCancel;

  @NonNull
  public final ImageView ivCameraStatus;

  @NonNull
  public final ImageView ivCoverStatus;

  @NonNull
  public final ImageView ivMicStatus;

  @NonNull
  public final ImageView ivScope;

  @NonNull
  public final ImageView ivSpeakerStatus;

  @NonNull
  public final LinearLayout llyActions;

  @NonNull
  public final LinearLayout llyAudioCancel;

  @NonNull
  public final LinearLayout llyBtnsContainer;

  @NonNull
  public final LinearLayout llyCameraStatus;

  @NonNull
  public final LinearLayout llyFullTouch;

  @NonNull
  public final LinearLayout llyMic;

  @NonNull
  public final LinearLayout llySpeaker;

  @NonNull
  public final LinearLayout llyUserContainer;

  /**
   * Declared as a TextureViewRenderer, while targetRender is a SurfaceViewRenderer; the layout
   * must use these exact classes under these ids, or the implicit cast in bind throws
   * ClassCastException.
   */
  @NonNull
  public final TextureViewRenderer mineRender;

  @NonNull
  public final RelativeLayout rlyVideoBottom;

  @NonNull
  public final SurfaceViewRenderer targetRender;

  @NonNull
  public final TextView tvAudioCancel;

  @NonNull
  public final TextView tvCallTime;

  @NonNull
  public final TextView tvCameraStatus;

  @NonNull
  public final TextView tvMicStatus;

  @NonNull
  public final TextView tvSpeakerStatus;

  @NonNull
  public final TextView tvTargetName;

  @NonNull
  public final TextView tvTargetStatus;

  /**
   * Private, so an instance can only come from bind, directly or through inflate, which reaches
   * this call only after all 27 lookups returned non-null views.
   */
  private ActLiveVideoCallingBinding(@NonNull FrameLayout rootView, @NonNull ImageView avatarView,
      @NonNull AppCompatImageView blurLogo, @NonNull ImageView ivAudioBtnCancel,
      @NonNull ImageView ivBtnCancel, @NonNull ImageView ivCameraStatus,
      @NonNull ImageView ivCoverStatus, @NonNull ImageView ivMicStatus, @NonNull ImageView ivScope,
      @NonNull ImageView ivSpeakerStatus, @NonNull LinearLayout llyActions,
      @NonNull LinearLayout llyAudioCancel, @NonNull LinearLayout llyBtnsContainer,
      @NonNull LinearLayout llyCameraStatus, @NonNull LinearLayout llyFullTouch,
      @NonNull LinearLayout llyMic, @NonNull LinearLayout llySpeaker,
      @NonNull LinearLayout llyUserContainer, @NonNull TextureViewRenderer mineRender,
      @NonNull RelativeLayout rlyVideoBottom, @NonNull SurfaceViewRenderer targetRender,
      @NonNull TextView tvAudioCancel, @NonNull TextView tvCallTime,
      @NonNull TextView tvCameraStatus, @NonNull TextView tvMicStatus,
      @NonNull TextView tvSpeakerStatus, @NonNull TextView tvTargetName,
      @NonNull TextView tvTargetStatus) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.blurLogo = blurLogo;
    this.ivAudioBtnCancel = ivAudioBtnCancel;
    this.ivBtnCancel = ivBtnCancel;
    this.ivCameraStatus = ivCameraStatus;
    this.ivCoverStatus = ivCoverStatus;
    this.ivMicStatus = ivMicStatus;
    this.ivScope = ivScope;
    this.ivSpeakerStatus = ivSpeakerStatus;
    this.llyActions = llyActions;
    this.llyAudioCancel = llyAudioCancel;
    this.llyBtnsContainer = llyBtnsContainer;
    this.llyCameraStatus = llyCameraStatus;
    this.llyFullTouch = llyFullTouch;
    this.llyMic = llyMic;
    this.llySpeaker = llySpeaker;
    this.llyUserContainer = llyUserContainer;
    this.mineRender = mineRender;
    this.rlyVideoBottom = rlyVideoBottom;
    this.targetRender = targetRender;
    this.tvAudioCancel = tvAudioCancel;
    this.tvCallTime = tvCallTime;
    this.tvCameraStatus = tvCameraStatus;
    this.tvMicStatus = tvMicStatus;
    this.tvSpeakerStatus = tvSpeakerStatus;
    this.tvTargetName = tvTargetName;
    this.tvTargetStatus = tvTargetStatus;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout, so callers get the layout root without
   * casting it themselves.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActLiveVideoCallingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build LayoutParams from, so the layout
    // attributes on the XML root are dropped until the view is added somewhere; the result is
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActLiveVideoCallingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than the
    // parent; a non-null parent is still used to build matching LayoutParams for that root.
    View root = inflater.inflate(R.layout.act_live_video_calling, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly; attaching first does not change bind, which only searches under root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActLiveVideoCallingBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named below.
    int id;
    // Labeled block: a failed lookup breaks out to the code after it, skipping the remaining
    // lookups and the constructor; the block can't be left any other way, since its last statement
    // returns.
    missingId: {
      id = R.id.avatarView;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when the id is absent; its generic result is cast implicitly to ImageView, so a view of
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

      id = R.id.ivAudioBtnCancel;
      ImageView ivAudioBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivAudioBtnCancel == null) {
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

      id = R.id.llyAudioCancel;
      LinearLayout llyAudioCancel = ViewBindings.findChildViewById(rootView, id);
      if (llyAudioCancel == null) {
        break missingId;
      }

      id = R.id.llyBtnsContainer;
      LinearLayout llyBtnsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llyBtnsContainer == null) {
        break missingId;
      }

      id = R.id.llyCameraStatus;
      LinearLayout llyCameraStatus = ViewBindings.findChildViewById(rootView, id);
      if (llyCameraStatus == null) {
        break missingId;
      }

      id = R.id.llyFullTouch;
      LinearLayout llyFullTouch = ViewBindings.findChildViewById(rootView, id);
      if (llyFullTouch == null) {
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

      id = R.id.rlyVideoBottom;
      RelativeLayout rlyVideoBottom = ViewBindings.findChildViewById(rootView, id);
      if (rlyVideoBottom == null) {
        break missingId;
      }

      id = R.id.targetRender;
      SurfaceViewRenderer targetRender = ViewBindings.findChildViewById(rootView, id);
      if (targetRender == null) {
        break missingId;
      }

      id = R.id.tvAudioCancel;
      TextView tvAudioCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioCancel == null) {
        break missingId;
      }

      // Lookups stop at the first null, so order decides what is reported: if tvCallTime and
      // tvTargetName are both absent, only tvCallTime is named.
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

      // The cast of rootView happens here, after every lookup, so a root that isn't a FrameLayout
      // but has all 27 children fails with ClassCastException rather than the missing-id error.
      return new ActLiveVideoCallingBinding((FrameLayout) rootView, avatarView, blurLogo,
          ivAudioBtnCancel, ivBtnCancel, ivCameraStatus, ivCoverStatus, ivMicStatus, ivScope,
          ivSpeakerStatus, llyActions, llyAudioCancel, llyBtnsContainer, llyCameraStatus,
          llyFullTouch, llyMic, llySpeaker, llyUserContainer, mineRender, rlyVideoBottom,
          targetRender, tvAudioCancel, tvCallTime, tvCameraStatus, tvMicStatus, tvSpeakerStatus,
          tvTargetName, tvTargetStatus);
    }
    // id still holds the value assigned just before the failing lookup, and getResourceName turns
    // it into a readable package:type/entry name; for example, if ivScope is absent, the lookups
    // through ivMicStatus succeed, id is R.id.ivScope, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with an exception rather than returning null means callers of bind and inflate never
    // receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
