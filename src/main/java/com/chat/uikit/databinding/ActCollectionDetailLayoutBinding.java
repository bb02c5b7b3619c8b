/*
 * Binds the views of the act_collection_detail_layout resource to typed fields, so callers reach
 * each child without looking it up themselves. Either inflate overload builds the view tree and
 * hands its root to bind. bind looks up all eighteen child ids in a fixed order and passes every
 * view it finds to the private constructor. If an id is not found, the lookup stops and a
 * NullPointerException naming that resource is thrown. Every field is final, so after bind returns
 * each one points at the same view for the life of the binding.
 */
package com.chat.uikit.databinding;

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

import com.chat.base.ui.components.AvatarView;
import com.chat.base.ui.components.FilterImageView;
import com.chat.uikit.R;
import com.chat.uikit.view.CircleProgress;
import com.chat.uikit.view.WaveformView;

public final class ActCollectionDetailLayoutBinding implements ViewBinding {
  /**
   * Top view of the bound tree, reached only through getRoot; bind casts it to LinearLayout, so a
   * layout whose root has any other type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is filled by bind from the child with the id of the same name, and
   * none is null once the constructor has run, because bind throws before construction if any
   * lookup returns null.
   */
  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final View coverView;

  @NonNull
  public final FrameLayout fryFileType;

  @NonNull
  public final FrameLayout fryVideoDetail;

  @NonNull
  public final FilterImageView imageCover;

  @NonNull
  public final AppCompatImageView ivDetail;

  @NonNull
  public final ImageView ivFileType;

  @NonNull
  public final LinearLayout llyFileCollectionDetail;

  @NonNull
  public final LinearLayout llyVoiceDetail;

  @NonNull
  public final CircleProgress playBtn;

  @NonNull
  public final AppCompatImageView playIv;

  @NonNull
  public final TextView tvDetail;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvFileSize;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView voiceTimeTv;

  @NonNull
  public final WaveformView voiceWaveform;

  /**
   * Called only from bind, after every lookup has succeeded; the arguments arrive in the same
   * order as the fields are declared.
   */
  private ActCollectionDetailLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarView avatarView, @NonNull View coverView, @NonNull FrameLayout fryFileType,
      @NonNull FrameLayout fryVideoDetail, @NonNull FilterImageView imageCover,
      @NonNull AppCompatImageView ivDetail, @NonNull ImageView ivFileType,
      @NonNull LinearLayout llyFileCollectionDetail, @NonNull LinearLayout llyVoiceDetail,
      @NonNull CircleProgress playBtn, @NonNull AppCompatImageView playIv,
      @NonNull TextView tvDetail, @NonNull TextView tvFileName, @NonNull TextView tvFileSize,
      @NonNull TextView tvName, @NonNull TextView tvTime, @NonNull TextView voiceTimeTv,
      @NonNull WaveformView voiceWaveform) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.coverView = coverView;
    this.fryFileType = fryFileType;
    this.fryVideoDetail = fryVideoDetail;
    this.imageCover = imageCover;
    this.ivDetail = ivDetail;
    this.ivFileType = ivFileType;
    this.llyFileCollectionDetail = llyFileCollectionDetail;
    this.llyVoiceDetail = llyVoiceDetail;
    this.playBtn = playBtn;
    this.playIv = playIv;
    this.tvDetail = tvDetail;
    this.tvFileName = tvFileName;
    this.tvFileSize = tvFileSize;
    this.tvName = tvName;
    this.tvTime = tvTime;
    this.voiceTimeTv = voiceTimeTv;
    this.voiceWaveform = voiceWaveform;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActCollectionDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is inflated without any container's layout params and is
    // returned detached; the caller has to add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActCollectionDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so that it returns the inflated root rather than
    // the parent, which is what bind needs; the parent only supplies layout params, and attaching
    // is done by hand below.
    View root = inflater.inflate(R.layout.act_collection_detail_layout, parent, false);
    // With attachToParent true, a null parent fails at addView with NullPointerException; null is
    // only workable for the detached case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActCollectionDetailLayoutBinding bind(@NonNull View rootView) {
    // Any missing required view jumps out of the block to the error below.
    int id;
    // id always holds the last id tried, so after a break it names the view that was not found;
    // lookups run in declaration order and stop at the first miss, so if both coverView and
    // playBtn are absent only coverView is reported.
    missingId: {
      id = R.id.avatarView;
      // findChildViewById searches the views beneath rootView and returns null when none has this
      // id, which sends a layout or id mismatch to the error path instead of leaving a null field.
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.coverView;
      View coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.fryFileType;
      FrameLayout fryFileType = ViewBindings.findChildViewById(rootView, id);
      if (fryFileType == null) {
        break missingId;
      }

      id = R.id.fryVideoDetail;
      FrameLayout fryVideoDetail = ViewBindings.findChildViewById(rootView, id);
      if (fryVideoDetail == null) {
        break missingId;
      }

      id = R.id.imageCover;
      FilterImageView imageCover = ViewBindings.findChildViewById(rootView, id);
      if (imageCover == null) {
        break missingId;
      }

      id = R.id.ivDetail;
      AppCompatImageView ivDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivDetail == null) {
        break missingId;
      }

      id = R.id.ivFileType;
      ImageView ivFileType = ViewBindings.findChildViewById(rootView, id);
      if (ivFileType == null) {
        break missingId;
      }

      id = R.id.llyFileCollectionDetail;
      LinearLayout llyFileCollectionDetail = ViewBindings.findChildViewById(rootView, id);
      if (llyFileCollectionDetail == null) {
        break missingId;
      }

      id = R.id.llyVoiceDetail;
      LinearLayout llyVoiceDetail = ViewBindings.findChildViewById(rootView, id);
      if (llyVoiceDetail == null) {
        break missingId;
      }

      id = R.id.playBtn;
      CircleProgress playBtn = ViewBindings.findChildViewById(rootView, id);
      if (playBtn == null) {
        break missingId;
      }

      id = R.id.playIv;
      AppCompatImageView playIv = ViewBindings.findChildViewById(rootView, id);
      if (playIv == null) {
        break missingId;
      }

      id = R.id.tvDetail;
      TextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tvFileSize;
      TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.voiceTimeTv;
      TextView voiceTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (voiceTimeTv == null) {
        break missingId;
      }

      id = R.id.voiceWaveform;
      WaveformView voiceWaveform = ViewBindings.findChildViewById(rootView, id);
      if (voiceWaveform == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups found a view; the cast assumes the layout's top
      // element is a LinearLayout.
      return new ActCollectionDetailLayoutBinding((LinearLayout) rootView, avatarView, coverView,
          fryFileType, fryVideoDetail, imageCover, ivDetail, ivFileType, llyFileCollectionDetail,
          llyVoiceDetail, playBtn, playIv, tvDetail, tvFileName, tvFileSize, tvName, tvTime,
          voiceTimeTv, voiceWaveform);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message; it
    // throws Resources.NotFoundException itself if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
