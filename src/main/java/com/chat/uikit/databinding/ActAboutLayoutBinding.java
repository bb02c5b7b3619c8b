/*
 * Wraps the view tree of act_about_layout so callers reach its nineteen named child views through
 * typed, non-null fields instead of repeated lookups. The inflate overloads build the tree from
 * the layout resource and hand it to bind. bind can also be called directly on a tree that already
 * exists. bind resolves each ID in a fixed order and calls the constructor only after every lookup
 * has succeeded, so a binding never holds a null view. The first ID that cannot be found ends the
 * call with an exception naming that resource.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActAboutLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and set once in the constructor to a view found below the root by
   * its resource ID, so code can read these fields without null checks.
   */
  @NonNull
  public final TextView appNameTv;

  @NonNull
  public final LinearLayout authorizationInfoLayout;

  @NonNull
  public final AppCompatImageView brandIv;

  @NonNull
  public final LinearLayout collectionListLayout;

  @NonNull
  public final LinearLayout contactSupportLayout;

  @NonNull
  public final LinearLayout exportMediaDiagnosticsLayout;

  @NonNull
  public final TextView icpTV;

  @NonNull
  public final LinearLayout permissionsInfoLayout;

  @NonNull
  public final LinearLayout privacyGuideLayout;

  @NonNull
  public final LinearLayout privacyPolicyLayout;

  @NonNull
  public final TextView proDescTv;

  @NonNull
  public final LinearLayout proLayout;

  @NonNull
  public final SwitchCompat proSwitch;

  @NonNull
  public final LinearLayout thirdPartiesLayout;

  @NonNull
  public final LinearLayout userAgreementLayout;

  @NonNull
  public final AppCompatImageView versionDotIv;

  @NonNull
  public final LinearLayout versionLayout;

  @NonNull
  public final TextView versionSummaryTv;

  @NonNull
  public final TextView versionTv;

  /**
   * Private, so every instance comes from bind, which passes only views it has already checked for
   * null; the constructor itself stores references and checks nothing.
   */
  private ActAboutLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView appNameTv,
      @NonNull LinearLayout authorizationInfoLayout, @NonNull AppCompatImageView brandIv,
      @NonNull LinearLayout collectionListLayout, @NonNull LinearLayout contactSupportLayout,
      @NonNull LinearLayout exportMediaDiagnosticsLayout, @NonNull TextView icpTV,
      @NonNull LinearLayout permissionsInfoLayout, @NonNull LinearLayout privacyGuideLayout,
      @NonNull LinearLayout privacyPolicyLayout, @NonNull TextView proDescTv,
      @NonNull LinearLayout proLayout, @NonNull SwitchCompat proSwitch,
      @NonNull LinearLayout thirdPartiesLayout, @NonNull LinearLayout userAgreementLayout,
      @NonNull AppCompatImageView versionDotIv, @NonNull LinearLayout versionLayout,
      @NonNull TextView versionSummaryTv, @NonNull TextView versionTv) {
    this.rootView = rootView;
    this.appNameTv = appNameTv;
    this.authorizationInfoLayout = authorizationInfoLayout;
    this.brandIv = brandIv;
    this.collectionListLayout = collectionListLayout;
    this.contactSupportLayout = contactSupportLayout;
    this.exportMediaDiagnosticsLayout = exportMediaDiagnosticsLayout;
    this.icpTV = icpTV;
    this.permissionsInfoLayout = permissionsInfoLayout;
    this.privacyGuideLayout = privacyGuideLayout;
    this.privacyPolicyLayout = privacyPolicyLayout;
    this.proDescTv = proDescTv;
    this.proLayout = proLayout;
    this.proSwitch = proSwitch;
    this.thirdPartiesLayout = thirdPartiesLayout;
    this.userAgreementLayout = userAgreementLayout;
    this.versionDotIv = versionDotIv;
    this.versionLayout = versionLayout;
    this.versionSummaryTv = versionSummaryTv;
    this.versionTv = versionTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view given to bind, typed as LinearLayout; every field above lies inside this
    // tree.
    return rootView;
  }

  @NonNull
  public static ActAboutLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes from the XML are not applied until the view is
    // added to some container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActAboutLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed, even when attaching, so the inflater returns the layout's own root
    // rather than parent; a non-null parent still supplies layout parameters for that root.
    View root = inflater.inflate(R.layout.act_about_layout, parent, false);
    // attachToParent true requires a non-null parent, or addView throws NullPointerException; the
    // view is added before bind runs, so a failing bind leaves it attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a view inflated elsewhere too, as long as it is a LinearLayout holding every ID
   * looked up below.
   */
  @NonNull
  public static ActAboutLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the constructor call and
    // landing on the error code, with id still holding the ID that was last tried.
    missingId: {
      id = R.id.appNameTv;
      // findChildViewById searches the views inside rootView and returns null when none has the
      // ID; the check below turns that null into a jump out of the block.
      TextView appNameTv = ViewBindings.findChildViewById(rootView, id);
      if (appNameTv == null) {
        break missingId;
      }

      id = R.id.authorizationInfoLayout;
      LinearLayout authorizationInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (authorizationInfoLayout == null) {
        break missingId;
      }

      id = R.id.brandIv;
      AppCompatImageView brandIv = ViewBindings.findChildViewById(rootView, id);
      if (brandIv == null) {
        break missingId;
      }

      id = R.id.collectionListLayout;
      LinearLayout collectionListLayout = ViewBindings.findChildViewById(rootView, id);
      if (collectionListLayout == null) {
        break missingId;
      }

      id = R.id.contactSupportLayout;
      LinearLayout contactSupportLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactSupportLayout == null) {
        break missingId;
      }

      id = R.id.exportMediaDiagnosticsLayout;
      LinearLayout exportMediaDiagnosticsLayout = ViewBindings.findChildViewById(rootView, id);
      if (exportMediaDiagnosticsLayout == null) {
        break missingId;
      }

      id = R.id.icpTV;
      TextView icpTV = ViewBindings.findChildViewById(rootView, id);
      if (icpTV == null) {
        break missingId;
      }

      id = R.id.permissionsInfoLayout;
      LinearLayout permissionsInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionsInfoLayout == null) {
        break missingId;
      }

      id = R.id.privacyGuideLayout;
      LinearLayout privacyGuideLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyGuideLayout == null) {
        break missingId;
      }

      id = R.id.privacyPolicyLayout;
      LinearLayout privacyPolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLayout == null) {
        break missingId;
      }

      id = R.id.proDescTv;
      TextView proDescTv = ViewBindings.findChildViewById(rootView, id);
      if (proDescTv == null) {
        break missingId;
      }

      id = R.id.proLayout;
      LinearLayout proLayout = ViewBindings.findChildViewById(rootView, id);
      if (proLayout == null) {
        break missingId;
      }

      // The lookup is typed by assignment, so a view with this ID that is not a SwitchCompat fails
      // here with ClassCastException rather than producing null.
      id = R.id.proSwitch;
      SwitchCompat proSwitch = ViewBindings.findChildViewById(rootView, id);
      if (proSwitch == null) {
        break missingId;
      }

      id = R.id.thirdPartiesLayout;
      LinearLayout thirdPartiesLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdPartiesLayout == null) {
        break missingId;
      }

      id = R.id.userAgreementLayout;
      LinearLayout userAgreementLayout = ViewBindings.findChildViewById(rootView, id);
      if (userAgreementLayout == null) {
        break missingId;
      }

      id = R.id.versionDotIv;
      AppCompatImageView versionDotIv = ViewBindings.findChildViewById(rootView, id);
      if (versionDotIv == null) {
        break missingId;
      }

      id = R.id.versionLayout;
      LinearLayout versionLayout = ViewBindings.findChildViewById(rootView, id);
      if (versionLayout == null) {
        break missingId;
      }

      id = R.id.versionSummaryTv;
      TextView versionSummaryTv = ViewBindings.findChildViewById(rootView, id);
      if (versionSummaryTv == null) {
        break missingId;
      }

      // Last lookup; if versionTv is absent, id still equals R.id.versionTv when control leaves
      // the block, so the message names it.
      id = R.id.versionTv;
      TextView versionTv = ViewBindings.findChildViewById(rootView, id);
      if (versionTv == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups succeed; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new ActAboutLayoutBinding((LinearLayout) rootView, appNameTv, authorizationInfoLayout,
          brandIv, collectionListLayout, contactSupportLayout, exportMediaDiagnosticsLayout, icpTV,
          permissionsInfoLayout, privacyGuideLayout, privacyPolicyLayout, proDescTv, proLayout,
          proSwitch, thirdPartiesLayout, userAgreementLayout, versionDotIv, versionLayout,
          versionSummaryTv, versionTv);
    }
    // Runs only after a break; for example, if brandIv is absent, appNameTv and
    // authorizationInfoLayout are found, id is left at R.id.brandIv, and its full resource name
    // goes into the message, while the later views are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull promise on bind's return type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
