/*
 * Binds the frag_connect layout: a LinearLayout root plus eighteen child views found by ID and
 * held in public final fields. Callers use inflate, which inflates the layout and passes the tree
 * to bind, or call bind on a tree they already have. bind resolves the children in a fixed order
 * and builds the object only when all are present. The first absent ID stops the search and is
 * named in a NullPointerException.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class FragConnectLayoutBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind casts the given view to LinearLayout after all child lookups, so
   * a different root type throws ClassCastException at that point.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is assigned once by the constructor and is non-null on any binding bind
   * returns.
   */
  @NonNull
  public final TextView balanceDataState;

  @NonNull
  public final ImageView balanceImage;

  @NonNull
  public final FrameLayout balanceLayout;

  /**
   * balanceToggle and the seven hotspot fields are typed only as View, so bind accepts any view
   * class at those IDs, and callers get only View methods unless they cast.
   */
  @NonNull
  public final View balanceToggle;

  @NonNull
  public final TextView crystalBalanceValue;

  @NonNull
  public final LinearLayout ecosystemContent;

  @NonNull
  public final TextView emberBalanceValue;

  @NonNull
  public final TextView exchangeEntry;

  @NonNull
  public final View hotspotAlliance;

  @NonNull
  public final View hotspotDrama;

  @NonNull
  public final View hotspotDream;

  @NonNull
  public final View hotspotInternational;

  @NonNull
  public final View hotspotLive;

  @NonNull
  public final View hotspotStar;

  @NonNull
  public final View hotspotZhixuan;

  @NonNull
  public final FrameLayout mapFrame;

  @NonNull
  public final ImageView mapImage;

  @NonNull
  public final TextView titleText;

  /**
   * Only bind calls this constructor, and the parameter order must mirror that call. Eight
   * parameters are View and five are TextView, so a swapped pair would still compile and put views
   * in the wrong fields.
   */
  private FragConnectLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView balanceDataState, @NonNull ImageView balanceImage,
      @NonNull FrameLayout balanceLayout, @NonNull View balanceToggle,
      @NonNull TextView crystalBalanceValue, @NonNull LinearLayout ecosystemContent,
      @NonNull TextView emberBalanceValue, @NonNull TextView exchangeEntry,
      @NonNull View hotspotAlliance, @NonNull View hotspotDrama, @NonNull View hotspotDream,
      @NonNull View hotspotInternational, @NonNull View hotspotLive, @NonNull View hotspotStar,
      @NonNull View hotspotZhixuan, @NonNull FrameLayout mapFrame, @NonNull ImageView mapImage,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.balanceDataState = balanceDataState;
    this.balanceImage = balanceImage;
    this.balanceLayout = balanceLayout;
    this.balanceToggle = balanceToggle;
    this.crystalBalanceValue = crystalBalanceValue;
    this.ecosystemContent = ecosystemContent;
    this.emberBalanceValue = emberBalanceValue;
    this.exchangeEntry = exchangeEntry;
    this.hotspotAlliance = hotspotAlliance;
    this.hotspotDrama = hotspotDrama;
    this.hotspotDream = hotspotDream;
    this.hotspotInternational = hotspotInternational;
    this.hotspotLive = hotspotLive;
    this.hotspotStar = hotspotStar;
    this.hotspotZhixuan = hotspotZhixuan;
    this.mapFrame = mapFrame;
    this.mapImage = mapImage;
    this.titleText = titleText;
  }

  /**
   * Returns the root as a LinearLayout, the same object bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the root's XML layout attributes produce no LayoutParams until it is added
   * to a container.
   */
  @NonNull
  public static FragConnectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent only to generate LayoutParams and is told not to attach. The root is
   * added by hand when attachToParent is true, which requires a non-null parent, or addView
   * throws.
   */
  @NonNull
  public static FragConnectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frag_connect_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing child throws with the root already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragConnectLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes its ID to id first, and a null result breaks out of this block with id
    // naming that view. For example, if the five views from balanceDataState to
    // crystalBalanceValue are found but ecosystemContent is missing, the break leaves id as
    // R.id.ecosystemContent, and the twelve lookups after it never run.
    missingId: {
      id = R.id.balanceDataState;
      // findChildViewById returns null when no descendant of rootView has this ID. A view of
      // another class at the ID throws ClassCastException on this assignment instead of breaking
      // out.
      TextView balanceDataState = ViewBindings.findChildViewById(rootView, id);
      if (balanceDataState == null) {
        break missingId;
      }

      id = R.id.balanceImage;
      ImageView balanceImage = ViewBindings.findChildViewById(rootView, id);
      if (balanceImage == null) {
        break missingId;
      }

      id = R.id.balanceLayout;
      FrameLayout balanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (balanceLayout == null) {
        break missingId;
      }

      id = R.id.balanceToggle;
      View balanceToggle = ViewBindings.findChildViewById(rootView, id);
      if (balanceToggle == null) {
        break missingId;
      }

      id = R.id.crystalBalanceValue;
      TextView crystalBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (crystalBalanceValue == null) {
        break missingId;
      }

      id = R.id.ecosystemContent;
      LinearLayout ecosystemContent = ViewBindings.findChildViewById(rootView, id);
      if (ecosystemContent == null) {
        break missingId;
      }

      id = R.id.emberBalanceValue;
      TextView emberBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (emberBalanceValue == null) {
        break missingId;
      }

      id = R.id.exchangeEntry;
      TextView exchangeEntry = ViewBindings.findChildViewById(rootView, id);
      if (exchangeEntry == null) {
        break missingId;
      }

      id = R.id.hotspotAlliance;
      View hotspotAlliance = ViewBindings.findChildViewById(rootView, id);
      if (hotspotAlliance == null) {
        break missingId;
      }

      id = R.id.hotspotDrama;
      View hotspotDrama = ViewBindings.findChildViewById(rootView, id);
      if (hotspotDrama == null) {
        break missingId;
      }

      id = R.id.hotspotDream;
      View hotspotDream = ViewBindings.findChildViewById(rootView, id);
      if (hotspotDream == null) {
        break missingId;
      }

      id = R.id.hotspotInternational;
      View hotspotInternational = ViewBindings.findChildViewById(rootView, id);
      if (hotspotInternational == null) {
        break missingId;
      }

      id = R.id.hotspotLive;
      View hotspotLive = ViewBindings.findChildViewById(rootView, id);
      if (hotspotLive == null) {
        break missingId;
      }

      id = R.id.hotspotStar;
      View hotspotStar = ViewBindings.findChildViewById(rootView, id);
      if (hotspotStar == null) {
        break missingId;
      }

      id = R.id.hotspotZhixuan;
      View hotspotZhixuan = ViewBindings.findChildViewById(rootView, id);
      if (hotspotZhixuan == null) {
        break missingId;
      }

      id = R.id.mapFrame;
      FrameLayout mapFrame = ViewBindings.findChildViewById(rootView, id);
      if (mapFrame == null) {
        break missingId;
      }

      id = R.id.mapImage;
      ImageView mapImage = ViewBindings.findChildViewById(rootView, id);
      if (mapImage == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new FragConnectLayoutBinding((LinearLayout) rootView, balanceDataState, balanceImage,
          balanceLayout, balanceToggle, crystalBalanceValue, ecosystemContent, emberBalanceValue,
          exchangeEntry, hotspotAlliance, hotspotDrama, hotspotDream, hotspotInternational,
          hotspotLive, hotspotStar, hotspotZhixuan, mapFrame, mapImage, titleText);
    }
    // getResourceName gives the full package:id/name form of the failing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
