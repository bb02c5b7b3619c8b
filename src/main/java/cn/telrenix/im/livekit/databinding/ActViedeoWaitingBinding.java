/*
 * Gives typed, final access to the views of the act_viedeo_waiting layout. It covers the same
 * views as ActVideoCallingBinding plus ivBtnAccept, llyBtnAccept and llyCamera. The inflate
 * overloads inflate the layout and hand its root to bind, which is also callable on its own. bind
 * resolves twenty-three children by id in a fixed order and builds the binding only when every one
 * is present. Otherwise it throws, naming the first absent id, so a constructed instance never
 * holds a missing view. The root FrameLayout serves both getRoot and the fryFull field.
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

import io.livekit.android.renderer.SurfaceViewRenderer;

public final class ActViedeoWaitingBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same cast root here and as fryFull, so the two fields
   * always refer to one view.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView avatarView;

  /**
   * Taken from the root itself rather than by id lookup, so it depends on the layout's root
   * element staying a FrameLayout.
   */
  @NonNull
  public final FrameLayout fryFull;

  /**
   * One of three views this binding has beyond ActVideoCallingBinding, along with llyBtnAccept and
   * llyCamera; code written against both bindings can use only the common fields.
   */
  @NonNull
  public final ImageView ivBtnAccept;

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
  public final LinearLayout llyBtnAccept;

  @NonNull
  public final LinearLayout llyBtnsContainer;

  @NonNull
  public final LinearLayout llyCamera;

  @NonNull
  public final LinearLayout llyMic;

  @NonNull
  public final LinearLayout llySpeaker;

  @NonNull
  public final LinearLayout llyUserContainer;

  @NonNull
  public final SurfaceViewRenderer mineRender;

  @NonNull
  public final SurfaceViewRenderer targetRender;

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
   * Private, so the only way to obtain an instance is bind. Because many parameters share a type,
   * a reordering here that is not mirrored in bind's call would still compile and bind views to
   * the wrong fields.
   */
  private ActViedeoWaitingBinding(@NonNull FrameLayout rootView, @NonNull ImageView avatarView,
      @NonNull FrameLayout fryFull, @NonNull ImageView ivBtnAccept, @NonNull ImageView ivBtnCancel,
      @NonNull ImageView ivCameraStatus, @NonNull ImageView ivCoverStatus,
      @NonNull ImageView ivMicStatus, @NonNull ImageView ivScope,
      @NonNull ImageView ivSpeakerStatus, @NonNull LinearLayout llyActions,
      @NonNull LinearLayout llyBtnAccept, @NonNull LinearLayout llyBtnsContainer,
      @NonNull LinearLayout llyCamera, @NonNull LinearLayout llyMic, @NonNull LinearLayout llySpeaker,
      @NonNull LinearLayout llyUserContainer, @NonNull SurfaceViewRenderer mineRender,
      @NonNull SurfaceViewRenderer targetRender, @NonNull TextView tvCallTime,
      @NonNull TextView tvCameraStatus, @NonNull TextView tvMicStatus,
      @NonNull TextView tvSpeakerStatus, @NonNull TextView tvTargetName,
      @NonNull TextView tvTargetStatus) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.fryFull = fryFull;
    this.ivBtnAccept = ivBtnAccept;
    this.ivBtnCancel = ivBtnCancel;
    this.ivCameraStatus = ivCameraStatus;
    this.ivCoverStatus = ivCoverStatus;
    this.ivMicStatus = ivMicStatus;
    this.ivScope = ivScope;
    this.ivSpeakerStatus = ivSpeakerStatus;
    this.llyActions = llyActions;
    this.llyBtnAccept = llyBtnAccept;
    this.llyBtnsContainer = llyBtnsContainer;
    this.llyCamera = llyCamera;
    this.llyMic = llyMic;
    this.llySpeaker = llySpeaker;
    this.llyUserContainer = llyUserContainer;
    this.mineRender = mineRender;
    this.targetRender = targetRender;
    this.tvCallTime = tvCallTime;
    this.tvCameraStatus = tvCameraStatus;
    this.tvMicStatus = tvMicStatus;
    this.tvSpeakerStatus = tvSpeakerStatus;
    this.tvTargetName = tvTargetName;
    this.tvTargetStatus = tvTargetStatus;
  }

  /**
   * Returns the same FrameLayout as fryFull.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with a null parent and no attaching, leaving the root without container layout
   * parameters.
   */
  @NonNull
  public static ActViedeoWaitingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, which receives the root through addView
   * after inflation.
   */
  @NonNull
  public static ActViedeoWaitingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's return value as the layout root instead of parent, which is
    // what bind must receive; parent still supplies the layout parameters for the root.
    View root = inflater.inflate(R.layout.act_viedeo_waiting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the root of an act_viedeo_waiting tree; the root is cast to FrameLayout after the
   * first lookup succeeds, so a root of another type then fails with ClassCastException.
   */
  @NonNull
  public static ActViedeoWaitingBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Checks follow the order below and stop at the first miss; if llyCamera and tvTargetName were
    // both absent, only llyCamera would appear in the message.
    missingId: {
      id = R.id.avatarView;
      // Searches the descendants of rootView for this id and returns null when none matches, which
      // sends control past the block to the exception.
      ImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      // The avatarView check comes first, so a missing avatarView is reported by id even if the
      // root type would make this cast fail.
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

      id = R.id.llyBtnsContainer;
      LinearLayout llyBtnsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llyBtnsContainer == null) {
        break missingId;
      }

      id = R.id.llyCamera;
      // The found view is cast to LinearLayout on assignment, so a view of another class carrying
      // this id raises ClassCastException, not the missing-view exception.
      LinearLayout llyCamera = ViewBindings.findChildViewById(rootView, id);
      if (llyCamera == null) {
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
      SurfaceViewRenderer mineRender = ViewBindings.findChildViewById(rootView, id);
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

      // Runs only after all twenty-three lookups found a view; the root is cast a second time for
      // the rootView argument, matching fryFull.
      return new ActViedeoWaitingBinding((FrameLayout) rootView, avatarView, fryFull, ivBtnAccept,
          ivBtnCancel, ivCameraStatus, ivCoverStatus, ivMicStatus, ivScope, ivSpeakerStatus,
          llyActions, llyBtnAccept, llyBtnsContainer, llyCamera, llyMic, llySpeaker, llyUserContainer,
          mineRender, targetRender, tvCallTime, tvCameraStatus, tvMicStatus, tvSpeakerStatus,
          tvTargetName, tvTargetStatus);
    }
    // Resolves the failing id to its package:type/entry resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException at bind time, before any caller code touches
    // the fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
