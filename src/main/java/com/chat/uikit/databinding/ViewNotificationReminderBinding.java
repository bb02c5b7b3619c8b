/*
 * Gives typed access to the dismiss, settings and message text views of the
 * view_notification_reminder layout. Both inflate overloads send the inflated view through bind,
 * and bind can also be given a view that already exists. bind requires all three TextViews and
 * throws on the first one absent, so a binding it returns has no null field.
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

import com.chat.uikit.R;

/**
 * The constructor is private and the fields are final, so bind is the only way to get an instance
 * and its views never change.
 */
public final class ViewNotificationReminderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView notificationReminderDismiss;

  @NonNull
  public final TextView notificationReminderSettings;

  @NonNull
  public final TextView notificationReminderText;

  private ViewNotificationReminderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView notificationReminderDismiss,
      @NonNull TextView notificationReminderSettings, @NonNull TextView notificationReminderText) {
    this.rootView = rootView;
    this.notificationReminderDismiss = notificationReminderDismiss;
    this.notificationReminderSettings = notificationReminderSettings;
    this.notificationReminderText = notificationReminderText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationReminderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the root stays detached and gets default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotificationReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation borrows parent only for layout params, and attaching is a separate addView step.
    // That step needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_notification_reminder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNotificationReminderBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is dismiss, then settings, then text. For example, if only
    // notificationReminderSettings is missing, id ends on its ID and notificationReminderText is
    // never searched.
    missingId: {
      id = R.id.notificationReminderDismiss;
      TextView notificationReminderDismiss = ViewBindings.findChildViewById(rootView, id);
      if (notificationReminderDismiss == null) {
        break missingId;
      }

      id = R.id.notificationReminderSettings;
      TextView notificationReminderSettings = ViewBindings.findChildViewById(rootView, id);
      if (notificationReminderSettings == null) {
        break missingId;
      }

      id = R.id.notificationReminderText;
      TextView notificationReminderText = ViewBindings.findChildViewById(rootView, id);
      if (notificationReminderText == null) {
        break missingId;
      }

      // A top view that is not a LinearLayout makes this cast throw ClassCastException.
      return new ViewNotificationReminderBinding((LinearLayout) rootView,
          notificationReminderDismiss, notificationReminderSettings, notificationReminderText);
    }
    // The exception carries the package:type/entry name of the first missing ID, which is held in
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
