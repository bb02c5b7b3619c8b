/*
 * Binds the language picker layout. It has four options (auto, English, simplified Chinese,
 * traditional Chinese), each pairing a LinearLayout row with an AppCompatImageView. inflate
 * creates the tree and calls bind, which finds all eight children in field order and returns a
 * binding only when every one exists. Fields are public and final, so callers read rows and icons
 * directly off the binding. Nothing here keeps the four icons in step with each other; that is
 * left to whoever uses the binding.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActLanguageLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Icon paired with autoLayout. The other three options follow the same Iv/Layout pairing.
   */
  @NonNull
  public final AppCompatImageView autoIv;

  @NonNull
  public final LinearLayout autoLayout;

  @NonNull
  public final AppCompatImageView englishIv;

  @NonNull
  public final LinearLayout englishLayout;

  @NonNull
  public final AppCompatImageView simplifiedChineseIv;

  @NonNull
  public final LinearLayout simplifiedChineseLayout;

  @NonNull
  public final AppCompatImageView traditionalChineseIv;

  @NonNull
  public final LinearLayout traditionalChineseLayout;

  /**
   * Private. Instances come only from bind, which has already null-checked every argument.
   */
  private ActLanguageLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView autoIv, @NonNull LinearLayout autoLayout,
      @NonNull AppCompatImageView englishIv, @NonNull LinearLayout englishLayout,
      @NonNull AppCompatImageView simplifiedChineseIv,
      @NonNull LinearLayout simplifiedChineseLayout,
      @NonNull AppCompatImageView traditionalChineseIv,
      @NonNull LinearLayout traditionalChineseLayout) {
    this.rootView = rootView;
    this.autoIv = autoIv;
    this.autoLayout = autoLayout;
    this.englishIv = englishIv;
    this.englishLayout = englishLayout;
    this.simplifiedChineseIv = simplifiedChineseIv;
    this.simplifiedChineseLayout = simplifiedChineseLayout;
    this.traditionalChineseIv = traditionalChineseIv;
    this.traditionalChineseLayout = traditionalChineseLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActLanguageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): a detached root without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActLanguageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here with false still lets its layout params shape the root. The actual add
    // is left to the check below.
    View root = inflater.inflate(R.layout.act_language_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActLanguageLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.autoIv;
      // findChildViewById searches below rootView, so an id set on the root itself would not match
      // here.
      AppCompatImageView autoIv = ViewBindings.findChildViewById(rootView, id);
      if (autoIv == null) {
        break missingId;
      }

      id = R.id.autoLayout;
      LinearLayout autoLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoLayout == null) {
        break missingId;
      }

      id = R.id.englishIv;
      AppCompatImageView englishIv = ViewBindings.findChildViewById(rootView, id);
      if (englishIv == null) {
        break missingId;
      }

      id = R.id.englishLayout;
      LinearLayout englishLayout = ViewBindings.findChildViewById(rootView, id);
      if (englishLayout == null) {
        break missingId;
      }

      id = R.id.simplifiedChineseIv;
      AppCompatImageView simplifiedChineseIv = ViewBindings.findChildViewById(rootView, id);
      if (simplifiedChineseIv == null) {
        break missingId;
      }

      id = R.id.simplifiedChineseLayout;
      LinearLayout simplifiedChineseLayout = ViewBindings.findChildViewById(rootView, id);
      if (simplifiedChineseLayout == null) {
        break missingId;
      }

      id = R.id.traditionalChineseIv;
      AppCompatImageView traditionalChineseIv = ViewBindings.findChildViewById(rootView, id);
      if (traditionalChineseIv == null) {
        break missingId;
      }

      id = R.id.traditionalChineseLayout;
      LinearLayout traditionalChineseLayout = ViewBindings.findChildViewById(rootView, id);
      if (traditionalChineseLayout == null) {
        break missingId;
      }

      return new ActLanguageLayoutBinding((LinearLayout) rootView, autoIv, autoLayout, englishIv,
          englishLayout, simplifiedChineseIv, simplifiedChineseLayout, traditionalChineseIv,
          traditionalChineseLayout);
    }
    // Example: if only traditionalChineseLayout is missing, the first seven lookups succeed and id
    // ends as R.id.traditionalChineseLayout, so the exception names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
