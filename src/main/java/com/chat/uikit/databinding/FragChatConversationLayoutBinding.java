/*
 * Wraps the frag_chat_conversation layout's LinearLayout root and twenty-three child views found
 * by ID, holding each in a typed field so callers read fields instead of searching the tree.
 * inflate builds the view tree and hands it to bind, or a caller can pass bind a tree it already
 * has. bind looks up every child once, in a fixed order, and either returns a fully populated
 * binding or throws naming the first absent ID. The instance holds no state beyond these view
 * references.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;
import com.chat.uikit.utils.NotificationReminderBanner;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class FragChatConversationLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to LinearLayout only after every child
   * lookup succeeds, so a layout whose top element is another type fails there with a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is final and set only by the private constructor, which only bind calls
   * once all lookups have returned non-null, so no field is null on a binding. Each field holds
   * the view whose resource ID has the same name.
   */
  @NonNull
  public final TextView allReadTv;

  @NonNull
  public final TextView archiveTv;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final LinearLayout chatListHeader;

  /**
   * Typed only as View, like feedSectionIndicator, so bind accepts any view class at this ID, and
   * callers get only View methods unless they cast.
   */
  @NonNull
  public final View chatSectionIndicator;

  @NonNull
  public final TextView chatSectionTv;

  @NonNull
  public final AppCompatImageView deviceIv;

  @NonNull
  public final FrameLayout feedContainer;

  @NonNull
  public final TextView feedRefreshTv;

  @NonNull
  public final View feedSectionIndicator;

  @NonNull
  public final TextView feedSectionTv;

  @NonNull
  public final TextView feedUpdateBadge;

  @NonNull
  public final LinearLayout liveHighlightsRow;

  @NonNull
  public final HorizontalScrollView liveHighlightsScroll;

  @NonNull
  public final FrameLayout messageDawnHeader;

  @NonNull
  public final NotificationReminderBanner notificationReminder;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final AppCompatImageView rightIv;

  @NonNull
  public final AppCompatImageView searchIv;

  @NonNull
  public final FrameLayout searchLayout;

  @NonNull
  public final TextSwitcher textSwitcher;

  @NonNull
  public final TextView tvName;

  /**
   * The parameter order must match the call in bind exactly: seven parameters are TextViews, so a
   * swapped pair would still compile and put views in the wrong fields.
   */
  private FragChatConversationLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView allReadTv, @NonNull TextView archiveTv, @NonNull AvatarView avatarView,
      @NonNull LinearLayout chatListHeader, @NonNull View chatSectionIndicator,
      @NonNull TextView chatSectionTv, @NonNull AppCompatImageView deviceIv,
      @NonNull FrameLayout feedContainer, @NonNull TextView feedRefreshTv,
      @NonNull View feedSectionIndicator, @NonNull TextView feedSectionTv,
      @NonNull TextView feedUpdateBadge, @NonNull LinearLayout liveHighlightsRow,
      @NonNull HorizontalScrollView liveHighlightsScroll, @NonNull FrameLayout messageDawnHeader,
      @NonNull NotificationReminderBanner notificationReminder, @NonNull RecyclerView recyclerView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull AppCompatImageView rightIv,
      @NonNull AppCompatImageView searchIv, @NonNull FrameLayout searchLayout,
      @NonNull TextSwitcher textSwitcher, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.allReadTv = allReadTv;
    this.archiveTv = archiveTv;
    this.avatarView = avatarView;
    this.chatListHeader = chatListHeader;
    this.chatSectionIndicator = chatSectionIndicator;
    this.chatSectionTv = chatSectionTv;
    this.deviceIv = deviceIv;
    this.feedContainer = feedContainer;
    this.feedRefreshTv = feedRefreshTv;
    this.feedSectionIndicator = feedSectionIndicator;
    this.feedSectionTv = feedSectionTv;
    this.feedUpdateBadge = feedUpdateBadge;
    this.liveHighlightsRow = liveHighlightsRow;
    this.liveHighlightsScroll = liveHighlightsScroll;
    this.messageDawnHeader = messageDawnHeader;
    this.notificationReminder = notificationReminder;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.rightIv = rightIv;
    this.searchIv = searchIv;
    this.searchLayout = searchLayout;
    this.textSwitcher = textSwitcher;
    this.tvName = tvName;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers get the concrete root without
   * casting. It is the same object bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater creates no LayoutParams for the root from its XML layout
   * attributes until the root is added to a container.
   */
  @NonNull
  public static FragChatConversationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to the inflater, with the inflater's own attach flag forced to false, lets that
   * parent generate the root's LayoutParams without adding the root. The root is added here only
   * when attachToParent is true. parent may be null only when attachToParent is false, or addView
   * throws a NullPointerException.
   */
  @NonNull
  public static FragChatConversationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frag_chat_conversation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any attach, so if bind throws, the root is already a child of parent.
    return bind(root);
  }

  @NonNull
  public static FragChatConversationLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching, and a null result breaks out of this
    // labelled block with id still naming that view. For example, if allReadTv is found but
    // archiveTv is not, the break happens with id equal to R.id.archiveTv, and none of the later
    // lookups run.
    missingId: {
      id = R.id.allReadTv;
      // findChildViewById searches rootView's descendants and returns null when none has this ID.
      // The result is cast to the local's declared type, so a view of the wrong class throws
      // ClassCastException here instead of breaking out.
      TextView allReadTv = ViewBindings.findChildViewById(rootView, id);
      if (allReadTv == null) {
        break missingId;
      }

      id = R.id.archiveTv;
      TextView archiveTv = ViewBindings.findChildViewById(rootView, id);
      if (archiveTv == null) {
        break missingId;
      }

      id = R.id.avatarView;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.chatListHeader;
      LinearLayout chatListHeader = ViewBindings.findChildViewById(rootView, id);
      if (chatListHeader == null) {
        break missingId;
      }

      id = R.id.chatSectionIndicator;
      View chatSectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (chatSectionIndicator == null) {
        break missingId;
      }

      id = R.id.chatSectionTv;
      TextView chatSectionTv = ViewBindings.findChildViewById(rootView, id);
      if (chatSectionTv == null) {
        break missingId;
      }

      id = R.id.deviceIv;
      AppCompatImageView deviceIv = ViewBindings.findChildViewById(rootView, id);
      if (deviceIv == null) {
        break missingId;
      }

      id = R.id.feedContainer;
      FrameLayout feedContainer = ViewBindings.findChildViewById(rootView, id);
      if (feedContainer == null) {
        break missingId;
      }

      id = R.id.feedRefreshTv;
      TextView feedRefreshTv = ViewBindings.findChildViewById(rootView, id);
      if (feedRefreshTv == null) {
        break missingId;
      }

      id = R.id.feedSectionIndicator;
      View feedSectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (feedSectionIndicator == null) {
        break missingId;
      }

      id = R.id.feedSectionTv;
      TextView feedSectionTv = ViewBindings.findChildViewById(rootView, id);
      if (feedSectionTv == null) {
        break missingId;
      }

      id = R.id.feedUpdateBadge;
      TextView feedUpdateBadge = ViewBindings.findChildViewById(rootView, id);
      if (feedUpdateBadge == null) {
        break missingId;
      }

      id = R.id.liveHighlightsRow;
      LinearLayout liveHighlightsRow = ViewBindings.findChildViewById(rootView, id);
      if (liveHighlightsRow == null) {
        break missingId;
      }

      id = R.id.liveHighlightsScroll;
      HorizontalScrollView liveHighlightsScroll = ViewBindings.findChildViewById(rootView, id);
      if (liveHighlightsScroll == null) {
        break missingId;
      }

      id = R.id.messageDawnHeader;
      FrameLayout messageDawnHeader = ViewBindings.findChildViewById(rootView, id);
      if (messageDawnHeader == null) {
        break missingId;
      }

      id = R.id.notificationReminder;
      NotificationReminderBanner notificationReminder = ViewBindings.findChildViewById(rootView, id);
      if (notificationReminder == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rightIv;
      AppCompatImageView rightIv = ViewBindings.findChildViewById(rootView, id);
      if (rightIv == null) {
        break missingId;
      }

      id = R.id.searchIv;
      AppCompatImageView searchIv = ViewBindings.findChildViewById(rootView, id);
      if (searchIv == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      FrameLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.textSwitcher;
      TextSwitcher textSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (textSwitcher == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups found a view.
      return new FragChatConversationLayoutBinding((LinearLayout) rootView, allReadTv, archiveTv,
          avatarView, chatListHeader, chatSectionIndicator, chatSectionTv, deviceIv, feedContainer,
          feedRefreshTv, feedSectionIndicator, feedSectionTv, feedUpdateBadge, liveHighlightsRow,
          liveHighlightsScroll, messageDawnHeader, notificationReminder, recyclerView, refreshLayout,
          rightIv, searchIv, searchLayout, textSwitcher, tvName);
    }
    // Turns the ID left in id into its full resource name, of the form package:id/name, so the
    // message names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
