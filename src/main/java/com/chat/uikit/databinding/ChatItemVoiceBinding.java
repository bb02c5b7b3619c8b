/*
 * Gives typed access to the views of the chat_item_voice layout. inflate creates the view tree
 * from that resource and passes its root to bind. bind finds seven required descendants by id and
 * returns an instance holding them, or throws with the name of the first id it could not find. The
 * root itself also serves as contentLayout, so both fields refer to the same LinearLayout.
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

import com.chat.base.views.BubbleLayout;
import com.chat.uikit.R;
import com.chat.uikit.view.CircleProgress;
import com.chat.uikit.view.WaveformView;

/**
 * Created only through bind; the private constructor takes views that are already resolved.
 */
public final class ChatItemVoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind assigns the root here rather than a looked-up child.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final CircleProgress playBtn;

  @NonNull
  public final BubbleLayout voiceLayout;

  @NonNull
  public final TextView voiceTimeTv;

  @NonNull
  public final View voiceTranscriptDivider;

  @NonNull
  public final TextView voiceTranscriptIcon;

  @NonNull
  public final TextView voiceTranscriptText;

  @NonNull
  public final WaveformView voiceWaveform;

  private ChatItemVoiceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull CircleProgress playBtn,
      @NonNull BubbleLayout voiceLayout, @NonNull TextView voiceTimeTv,
      @NonNull View voiceTranscriptDivider, @NonNull TextView voiceTranscriptIcon,
      @NonNull TextView voiceTranscriptText, @NonNull WaveformView voiceWaveform) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.playBtn = playBtn;
    this.voiceLayout = voiceLayout;
    this.voiceTimeTv = voiceTimeTv;
    this.voiceTranscriptDivider = voiceTranscriptDivider;
    this.voiceTranscriptIcon = voiceTranscriptIcon;
    this.voiceTranscriptText = voiceTranscriptText;
    this.voiceWaveform = voiceWaveform;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false, so inflate returns the layout root itself. Attaching is then
    // done with addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.chat_item_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemVoiceBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this block with id set to the lookup that returned null. For example, if
    // voiceTimeTv is missing, playBtn and voiceLayout are found, id ends as R.id.voiceTimeTv, and
    // the later lookups never run.
    missingId: {
      // contentLayout needs no lookup because it is the root. The cast throws ClassCastException
      // when the root is not a LinearLayout, before any child is searched.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.playBtn;
      CircleProgress playBtn = ViewBindings.findChildViewById(rootView, id);
      if (playBtn == null) {
        break missingId;
      }

      id = R.id.voiceLayout;
      BubbleLayout voiceLayout = ViewBindings.findChildViewById(rootView, id);
      if (voiceLayout == null) {
        break missingId;
      }

      id = R.id.voiceTimeTv;
      TextView voiceTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (voiceTimeTv == null) {
        break missingId;
      }

      id = R.id.voiceTranscriptDivider;
      // Typed as a plain View, so a view of any class with this id satisfies the lookup.
      View voiceTranscriptDivider = ViewBindings.findChildViewById(rootView, id);
      if (voiceTranscriptDivider == null) {
        break missingId;
      }

      id = R.id.voiceTranscriptIcon;
      TextView voiceTranscriptIcon = ViewBindings.findChildViewById(rootView, id);
      if (voiceTranscriptIcon == null) {
        break missingId;
      }

      id = R.id.voiceTranscriptText;
      TextView voiceTranscriptText = ViewBindings.findChildViewById(rootView, id);
      if (voiceTranscriptText == null) {
        break missingId;
      }

      id = R.id.voiceWaveform;
      WaveformView voiceWaveform = ViewBindings.findChildViewById(rootView, id);
      if (voiceWaveform == null) {
        break missingId;
      }

      return new ChatItemVoiceBinding((LinearLayout) rootView, contentLayout, playBtn, voiceLayout,
          voiceTimeTv, voiceTranscriptDivider, voiceTranscriptIcon, voiceTranscriptText,
          voiceWaveform);
    }
    // getResourceName converts the numeric id left by the break into a readable resource name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
