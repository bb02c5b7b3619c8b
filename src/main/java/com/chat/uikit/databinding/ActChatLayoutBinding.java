/*
 * Binds the chat screen layout: inflate builds the view tree from R.layout.act_chat_layout and
 * passes its root to bind, which finds each required descendant by ID and hands them all to the
 * private constructor. The result holds final references to those views plus two nested bindings
 * for included sub-layouts, so callers reach views through fields instead of repeated lookups.
 * bind is the only path to an instance, and it either returns a fully populated object or throws,
 * naming the first ID it could not find.
 */
package com.chat.uikit.databinding;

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

import com.chat.base.views.RecyclerListView;
import com.chat.base.views.blurview.ShapeBlurView;
import com.chat.uikit.R;
import com.chat.uikit.chat.GroupAnnouncementTextView;
import com.chat.uikit.view.ChatInputPanel;
import com.chat.uikit.view.ChatMorePanel;
import com.superluo.textbannerlibrary.UIndicator;

public final class ActChatLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind fills it with the view passed in, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ShapeBlurView blurView;

  @NonNull
  public final ChatInputPanel chatInputPanel;

  /**
   * Holds a nested binding rather than a view; its own fields give access to the views inside the
   * chatUnreadLayout include.
   */
  @NonNull
  public final ChatUnreadLayoutBinding chatUnreadLayout;

  @NonNull
  public final LinearLayout groupAnnouncementRow;

  @NonNull
  public final GroupAnnouncementTextView groupAnnouncementText;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final ImageView ivPinnedDetail;

  @NonNull
  public final LinearLayout llyPinContent;

  @NonNull
  public final ChatMorePanel morePanel;

  @NonNull
  public final UIndicator pinIndicator;

  @NonNull
  public final LinearLayout pinnedLayout;

  @NonNull
  public final RecyclerListView recyclerView;

  @NonNull
  public final FrameLayout recyclerViewContentLayout;

  @NonNull
  public final RelativeLayout recyclerViewLayout;

  /**
   * Refers to the same RelativeLayout object as rootView, because bind assigns it from the root
   * instead of searching for it.
   */
  @NonNull
  public final RelativeLayout rllChat;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView timeTv;

  /**
   * Nested binding for the topLayout include, built by ChatTitleLayoutBinding.bind on the view
   * found under that ID.
   */
  @NonNull
  public final ChatTitleLayoutBinding topLayout;

  @NonNull
  public final LinearLayout topView;

  @NonNull
  public final TextView tvPinnedContent;

  @NonNull
  public final LinearLayout viewGroupLayout;

  /**
   * Private, so instances come only from bind, which has already confirmed that every argument is
   * non-null.
   */
  private ActChatLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ShapeBlurView blurView,
      @NonNull ChatInputPanel chatInputPanel, @NonNull ChatUnreadLayoutBinding chatUnreadLayout,
      @NonNull LinearLayout groupAnnouncementRow,
      @NonNull GroupAnnouncementTextView groupAnnouncementText,
      @NonNull AppCompatImageView imageView, @NonNull ImageView ivPinnedDetail,
      @NonNull LinearLayout llyPinContent, @NonNull ChatMorePanel morePanel,
      @NonNull UIndicator pinIndicator, @NonNull LinearLayout pinnedLayout,
      @NonNull RecyclerListView recyclerView, @NonNull FrameLayout recyclerViewContentLayout,
      @NonNull RelativeLayout recyclerViewLayout, @NonNull RelativeLayout rllChat,
      @NonNull RelativeLayout rootLayout, @NonNull TextView timeTv,
      @NonNull ChatTitleLayoutBinding topLayout, @NonNull LinearLayout topView,
      @NonNull TextView tvPinnedContent, @NonNull LinearLayout viewGroupLayout) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.chatInputPanel = chatInputPanel;
    this.chatUnreadLayout = chatUnreadLayout;
    this.groupAnnouncementRow = groupAnnouncementRow;
    this.groupAnnouncementText = groupAnnouncementText;
    this.imageView = imageView;
    this.ivPinnedDetail = ivPinnedDetail;
    this.llyPinContent = llyPinContent;
    this.morePanel = morePanel;
    this.pinIndicator = pinIndicator;
    this.pinnedLayout = pinnedLayout;
    this.recyclerView = recyclerView;
    this.recyclerViewContentLayout = recyclerViewContentLayout;
    this.recyclerViewLayout = recyclerViewLayout;
    this.rllChat = rllChat;
    this.rootLayout = rootLayout;
    this.timeTv = timeTv;
    this.topLayout = topLayout;
    this.topView = topView;
    this.tvPinnedContent = tvPinnedContent;
    this.viewGroupLayout = viewGroupLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's XML layout params are not applied
   * until the caller adds it to a container.
   */
  @NonNull
  public static ActChatLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActChatLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the returned View is the layout's own root, not
    // parent; parent, when given, still supplies the layout params for that root.
    View root = inflater.inflate(R.layout.act_chat_layout, parent, false);
    // Attachment is done here by hand instead, which keeps the value passed to bind correct; a
    // true flag requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup writes its resource ID into id before searching, so when a search comes back null,
   * breaking out of the labeled block leaves id naming exactly that view for the error message
   * below. Lookups run in a fixed order and stop at the first miss; later views are not checked.
   * Each cast assumes the view under that ID has the declared type and throws ClassCastException
   * otherwise.
   */
  @NonNull
  public static ActChatLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.blurView;
      ShapeBlurView blurView = (ShapeBlurView) ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.chat_input_panel;
      ChatInputPanel chatInputPanel = (ChatInputPanel) ViewBindings.findChildViewById(rootView, id);
      if (chatInputPanel == null) {
        break missingId;
      }

      id = R.id.chatUnreadLayout;
      View chatUnreadLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatUnreadLayout == null) {
        break missingId;
      }
      // The include is found as a plain View first and only then wrapped, so a missing include is
      // reported under its own ID before the nested bind runs.
      ChatUnreadLayoutBinding binding_chatUnreadLayout = ChatUnreadLayoutBinding.bind(chatUnreadLayout);

      id = R.id.groupAnnouncementRow;
      LinearLayout groupAnnouncementRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (groupAnnouncementRow == null) {
        break missingId;
      }

      id = R.id.groupAnnouncementText;
      GroupAnnouncementTextView groupAnnouncementText =
          (GroupAnnouncementTextView) ViewBindings.findChildViewById(rootView, id);
      if (groupAnnouncementText == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.ivPinnedDetail;
      ImageView ivPinnedDetail = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPinnedDetail == null) {
        break missingId;
      }

      id = R.id.llyPinContent;
      LinearLayout llyPinContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llyPinContent == null) {
        break missingId;
      }

      id = R.id.more_panel;
      ChatMorePanel morePanel = (ChatMorePanel) ViewBindings.findChildViewById(rootView, id);
      if (morePanel == null) {
        break missingId;
      }

      id = R.id.pinIndicator;
      UIndicator pinIndicator = (UIndicator) ViewBindings.findChildViewById(rootView, id);
      if (pinIndicator == null) {
        break missingId;
      }

      id = R.id.pinnedLayout;
      LinearLayout pinnedLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (pinnedLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerListView recyclerView = (RecyclerListView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.recyclerViewContentLayout;
      FrameLayout recyclerViewContentLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewContentLayout == null) {
        break missingId;
      }

      id = R.id.recyclerViewLayout;
      RelativeLayout recyclerViewLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewLayout == null) {
        break missingId;
      }

      // The root is cast directly instead of looked up, since findChildViewById searches only
      // below the view it is given and would not return the root itself.
      RelativeLayout rllChat = (RelativeLayout) rootView;

      id = R.id.rootLayout;
      RelativeLayout rootLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.timeTv;
      TextView timeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      id = R.id.topLayout;
      View topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }
      ChatTitleLayoutBinding binding_topLayout = ChatTitleLayoutBinding.bind(topLayout);

      id = R.id.topView;
      LinearLayout topView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      id = R.id.tvPinnedContent;
      TextView tvPinnedContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPinnedContent == null) {
        break missingId;
      }

      id = R.id.viewGroupLayout;
      LinearLayout viewGroupLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewGroupLayout == null) {
        break missingId;
      }

      // Reached only after all twenty lookups succeed; the root object is passed twice, once as
      // rootView and once as rllChat.
      return new ActChatLayoutBinding((RelativeLayout) rootView, blurView, chatInputPanel,
          binding_chatUnreadLayout, groupAnnouncementRow, groupAnnouncementText, imageView,
          ivPinnedDetail, llyPinContent, morePanel, pinIndicator, pinnedLayout, recyclerView,
          recyclerViewContentLayout, recyclerViewLayout, rllChat, rootLayout, timeTv,
          binding_topLayout, topView, tvPinnedContent, viewGroupLayout);
    }
    // Reached only via break: the last ID written to id is turned into its package:type/entry
    // resource name, so a missing timeTv, for example, yields a message ending in id/timeTv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
