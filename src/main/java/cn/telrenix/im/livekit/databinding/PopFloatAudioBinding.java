/*
 * Binds the pop_float_audio layout, whose root LinearLayout is exposed both through getRoot and as
 * llyFloatAudioWaiting, plus the single child tvAudioSmall found by id in bind, which throws if
 * that child is absent.
 */
package cn.telrenix.im.livekit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.telrenix.im.livekit.R;

public final class PopFloatAudioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root; bind supplies it by casting rootView, not by an id lookup.
   */
  @NonNull
  public final LinearLayout llyFloatAudioWaiting;

  @NonNull
  public final TextView tvAudioSmall;

  private PopFloatAudioBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llyFloatAudioWaiting, @NonNull TextView tvAudioSmall) {
    this.rootView = rootView;
    this.llyFloatAudioWaiting = llyFloatAudioWaiting;
    this.tvAudioSmall = tvAudioSmall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopFloatAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopFloatAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pop_float_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopFloatAudioBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException even when tvAudioSmall is also missing.
    LinearLayout llyFloatAudioWaiting = (LinearLayout) rootView;

    int id;
    // Only one view is checked, so the labeled block either returns a binding or leaves with id
    // set to R.id.tvAudioSmall.
    missingId: {
      id = R.id.tvAudioSmall;
      TextView tvAudioSmall = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioSmall == null) {
        break missingId;
      }

      return new PopFloatAudioBinding((LinearLayout) rootView, llyFloatAudioWaiting, tvAudioSmall);
    }
    // The name resolved here is always that of tvAudioSmall, since it is the only id the block can
    // leave with.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
