/*
 * Binds the views of the act_group_voice_meeting layout to typed final fields: back, invite,
 * leave, mic and speaker controls, the group name, meeting state and participant count labels, and
 * a participantList container. The inflate overloads build the tree and hand it to bind. bind
 * finds each child by id and returns a binding only when all nine are present. Unlike the calling
 * screens, the root is a LinearLayout and no field other than rootView refers to it.
 */
package cn.telrenix.im.livekit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.telrenix.im.livekit.R;

public final class ActGroupVoiceMeetingBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it was given to LinearLayout for this field.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView rather than Button, so the layout entry must be a TextView or a subclass of
   * it.
   */
  @NonNull
  public final TextView backButton;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final Button inviteButton;

  @NonNull
  public final Button leaveButton;

  @NonNull
  public final TextView meetingState;

  @NonNull
  public final Button micButton;

  @NonNull
  public final TextView participantCount;

  @NonNull
  public final LinearLayout participantList;

  @NonNull
  public final Button speakerButton;

  /**
   * Private so that only bind, after finding every child, can create a binding.
   */
  private ActGroupVoiceMeetingBinding(@NonNull LinearLayout rootView, @NonNull TextView backButton,
      @NonNull TextView groupName, @NonNull Button inviteButton, @NonNull Button leaveButton,
      @NonNull TextView meetingState, @NonNull Button micButton,
      @NonNull TextView participantCount, @NonNull LinearLayout participantList,
      @NonNull Button speakerButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.groupName = groupName;
    this.inviteButton = inviteButton;
    this.leaveButton = leaveButton;
    this.meetingState = meetingState;
    this.micButton = micButton;
    this.participantCount = participantCount;
    this.participantList = participantList;
    this.speakerButton = speakerButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container.
   */
  @NonNull
  public static ActGroupVoiceMeetingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActGroupVoiceMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so that root is the layout's own root. The parent only
    // provides layout parameters, and attaching happens in the addView call below.
    View root = inflater.inflate(R.layout.act_group_voice_meeting, parent, false);
    if (attachToParent) {
      // With a null parent and attachToParent true, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field-name order, and only the first missing child is named. If micButton and
   * speakerButton are both absent, the message names micButton.
   */
  @NonNull
  public static ActGroupVoiceMeetingBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id still set, so the error can name it.
    int id;
    missingId: {
      id = R.id.backButton;
      // A view with this id but a class other than TextView makes the generic cast fail with
      // ClassCastException.
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.groupName;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.inviteButton;
      Button inviteButton = ViewBindings.findChildViewById(rootView, id);
      if (inviteButton == null) {
        break missingId;
      }

      id = R.id.leaveButton;
      Button leaveButton = ViewBindings.findChildViewById(rootView, id);
      if (leaveButton == null) {
        break missingId;
      }

      id = R.id.meetingState;
      TextView meetingState = ViewBindings.findChildViewById(rootView, id);
      if (meetingState == null) {
        break missingId;
      }

      id = R.id.micButton;
      Button micButton = ViewBindings.findChildViewById(rootView, id);
      if (micButton == null) {
        break missingId;
      }

      id = R.id.participantCount;
      TextView participantCount = ViewBindings.findChildViewById(rootView, id);
      if (participantCount == null) {
        break missingId;
      }

      id = R.id.participantList;
      LinearLayout participantList = ViewBindings.findChildViewById(rootView, id);
      if (participantList == null) {
        break missingId;
      }

      id = R.id.speakerButton;
      Button speakerButton = ViewBindings.findChildViewById(rootView, id);
      if (speakerButton == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all children are found. A root of another type
      // therefore throws ClassCastException here, not the missing-view error.
      return new ActGroupVoiceMeetingBinding((LinearLayout) rootView, backButton, groupName,
          inviteButton, leaveButton, meetingState, micButton, participantCount, participantList,
          speakerButton);
    }
    // Builds the full package:type/entry name of the missing id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
