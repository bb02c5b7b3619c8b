/*
 * Binds the views of the act_login_layout layout to typed final fields. The root is a
 * NestedScrollView, and under it sit the tab bar, several groups of input fields (phone with code,
 * phone with password, username with password), buttons, agreement links and two check boxes of
 * different classes. Both inflate overloads end in bind. bind looks up twenty-nine child ids and
 * takes the root itself as mainView, then passes all thirty views, plus the root, to the private
 * constructor. Every field is final and non-null once built, so callers can use any of them
 * without checks. Each binding belongs to the single hierarchy it was built from.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.login.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import org.telegram.ui.Components.RLottieImageView;

public final class ActLoginLayoutBinding implements ViewBinding {
  /**
   * The same object as mainView: bind passes the root in both parameters.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * checkBox is a platform android.widget.CheckBox. The field below, whose name differs only in
   * case, has a separate id and the class com.chat.base.ui.components.CheckBox, so the two must
   * not be confused when editing.
   */
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final com.chat.base.ui.components.CheckBox checkbox;

  @NonNull
  public final LinearLayout chooseCodeTv;

  @NonNull
  public final TextView codeLoginTv;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final TextView faceLoginBtn;

  @NonNull
  public final TextView forgetPwdTv;

  @NonNull
  public final MaterialButton getVCodeBtn;

  /**
   * RLottieImageView comes from org.telegram.ui.Components. findChildViewById infers this type
   * from the assignment, so a layout that declares a different view class under ivLogo fails with
   * ClassCastException in bind.
   */
  @NonNull
  public final RLottieImageView ivLogo;

  @NonNull
  public final LinearLayout llyContent;

  @NonNull
  public final LinearLayout llyLoginPhonePwd;

  @NonNull
  public final LinearLayout llyLoginUserNamePwd;

  @NonNull
  public final MaterialButton loginBtn;

  @NonNull
  public final TextView loginSubtitleTv;

  @NonNull
  public final TextView loginTitleTv;

  /**
   * Not found through an id lookup; bind casts the root view to fill this field, because
   * findChildViewById searches only the root's children.
   */
  @NonNull
  public final NestedScrollView mainView;

  @NonNull
  public final TextView myTv;

  @NonNull
  public final FrameLayout otherView;

  @NonNull
  public final LinearLayout phoneCodeFields;

  @NonNull
  public final AppCompatEditText phoneEt;

  @NonNull
  public final LinearLayout phonePasswordFields;

  @NonNull
  public final TextView privacyPolicyTv;

  @NonNull
  public final AppCompatEditText pwdEt;

  @NonNull
  public final TextView registerTv;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView userAgreementTv;

  @NonNull
  public final CheckBox userNamePwdCheckBox;

  @NonNull
  public final AppCompatEditText userPwdEt;

  @NonNull
  public final AppCompatEditText usernameEt;

  @NonNull
  public final AppCompatEditText verfiEt;

  /**
   * Takes thirty views after the root, in the same order that bind resolves them. Reordering
   * parameters of the same type, such as the many TextView or AppCompatEditText ones, would still
   * compile but would swap fields silently.
   */
  private ActLoginLayoutBinding(@NonNull NestedScrollView rootView, @NonNull CheckBox checkBox,
      @NonNull com.chat.base.ui.components.CheckBox checkbox, @NonNull LinearLayout chooseCodeTv,
      @NonNull TextView codeLoginTv, @NonNull TextView codeTv, @NonNull TextView faceLoginBtn,
      @NonNull TextView forgetPwdTv, @NonNull MaterialButton getVCodeBtn,
      @NonNull RLottieImageView ivLogo, @NonNull LinearLayout llyContent,
      @NonNull LinearLayout llyLoginPhonePwd, @NonNull LinearLayout llyLoginUserNamePwd,
      @NonNull MaterialButton loginBtn, @NonNull TextView loginSubtitleTv,
      @NonNull TextView loginTitleTv, @NonNull NestedScrollView mainView, @NonNull TextView myTv,
      @NonNull FrameLayout otherView, @NonNull LinearLayout phoneCodeFields,
      @NonNull AppCompatEditText phoneEt, @NonNull LinearLayout phonePasswordFields,
      @NonNull TextView privacyPolicyTv, @NonNull AppCompatEditText pwdEt,
      @NonNull TextView registerTv, @NonNull TabLayout tabLayout, @NonNull TextView userAgreementTv,
      @NonNull CheckBox userNamePwdCheckBox, @NonNull AppCompatEditText userPwdEt,
      @NonNull AppCompatEditText usernameEt, @NonNull AppCompatEditText verfiEt) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.checkbox = checkbox;
    this.chooseCodeTv = chooseCodeTv;
    this.codeLoginTv = codeLoginTv;
    this.codeTv = codeTv;
    this.faceLoginBtn = faceLoginBtn;
    this.forgetPwdTv = forgetPwdTv;
    this.getVCodeBtn = getVCodeBtn;
    this.ivLogo = ivLogo;
    this.llyContent = llyContent;
    this.llyLoginPhonePwd = llyLoginPhonePwd;
    this.llyLoginUserNamePwd = llyLoginUserNamePwd;
    this.loginBtn = loginBtn;
    this.loginSubtitleTv = loginSubtitleTv;
    this.loginTitleTv = loginTitleTv;
    this.mainView = mainView;
    this.myTv = myTv;
    this.otherView = otherView;
    this.phoneCodeFields = phoneCodeFields;
    this.phoneEt = phoneEt;
    this.phonePasswordFields = phonePasswordFields;
    this.privacyPolicyTv = privacyPolicyTv;
    this.pwdEt = pwdEt;
    this.registerTv = registerTv;
    this.tabLayout = tabLayout;
    this.userAgreementTv = userAgreementTv;
    this.userNamePwdCheckBox = userNamePwdCheckBox;
    this.userPwdEt = userPwdEt;
    this.usernameEt = usernameEt;
    this.verfiEt = verfiEt;
  }

  /**
   * Returns the same NestedScrollView instance that mainView holds.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, so the root is created without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; a non-null parent only provides layout params, and addView
    // attaches when requested. attachToParent set to true with a null parent is not supported.
    View root = inflater.inflate(R.layout.act_login_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActLoginLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order, and each step writes id before searching, so a break leaves id
    // set to the first view that was not found. For example, if forgetPwdTv is absent, the six
    // lookups before it succeed, the break happens with id equal to R.id.forgetPwdTv, and the
    // remaining ids are never checked.
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.checkbox;
      // The class is fully qualified here because CheckBox is already imported as the platform
      // widget used for checkBox.
      com.chat.base.ui.components.CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.chooseCodeTv;
      LinearLayout chooseCodeTv = ViewBindings.findChildViewById(rootView, id);
      if (chooseCodeTv == null) {
        break missingId;
      }

      id = R.id.codeLoginTv;
      TextView codeLoginTv = ViewBindings.findChildViewById(rootView, id);
      if (codeLoginTv == null) {
        break missingId;
      }

      id = R.id.codeTv;
      TextView codeTv = ViewBindings.findChildViewById(rootView, id);
      if (codeTv == null) {
        break missingId;
      }

      id = R.id.faceLoginBtn;
      TextView faceLoginBtn = ViewBindings.findChildViewById(rootView, id);
      if (faceLoginBtn == null) {
        break missingId;
      }

      id = R.id.forgetPwdTv;
      TextView forgetPwdTv = ViewBindings.findChildViewById(rootView, id);
      if (forgetPwdTv == null) {
        break missingId;
      }

      id = R.id.getVCodeBtn;
      MaterialButton getVCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (getVCodeBtn == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      RLottieImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.llyContent;
      LinearLayout llyContent = ViewBindings.findChildViewById(rootView, id);
      if (llyContent == null) {
        break missingId;
      }

      id = R.id.llyLoginPhonePwd;
      LinearLayout llyLoginPhonePwd = ViewBindings.findChildViewById(rootView, id);
      if (llyLoginPhonePwd == null) {
        break missingId;
      }

      id = R.id.llyLoginUserNamePwd;
      LinearLayout llyLoginUserNamePwd = ViewBindings.findChildViewById(rootView, id);
      if (llyLoginUserNamePwd == null) {
        break missingId;
      }

      id = R.id.loginBtn;
      MaterialButton loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.loginSubtitleTv;
      TextView loginSubtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (loginSubtitleTv == null) {
        break missingId;
      }

      id = R.id.loginTitleTv;
      TextView loginTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (loginTitleTv == null) {
        break missingId;
      }

      // The cast runs after the title lookups but before the later ones. If the root is not a
      // NestedScrollView, ClassCastException is thrown here even when views further down are also
      // missing.
      NestedScrollView mainView = (NestedScrollView) rootView;

      // id is not changed by the mainView step, so the labeled-break logic continues with myTv as
      // the next reported id.
      id = R.id.myTv;
      TextView myTv = ViewBindings.findChildViewById(rootView, id);
      if (myTv == null) {
        break missingId;
      }

      id = R.id.otherView;
      FrameLayout otherView = ViewBindings.findChildViewById(rootView, id);
      if (otherView == null) {
        break missingId;
      }

      id = R.id.phoneCodeFields;
      LinearLayout phoneCodeFields = ViewBindings.findChildViewById(rootView, id);
      if (phoneCodeFields == null) {
        break missingId;
      }

      id = R.id.phoneEt;
      AppCompatEditText phoneEt = ViewBindings.findChildViewById(rootView, id);
      if (phoneEt == null) {
        break missingId;
      }

      id = R.id.phonePasswordFields;
      LinearLayout phonePasswordFields = ViewBindings.findChildViewById(rootView, id);
      if (phonePasswordFields == null) {
        break missingId;
      }

      id = R.id.privacyPolicyTv;
      TextView privacyPolicyTv = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyTv == null) {
        break missingId;
      }

      id = R.id.pwdEt;
      AppCompatEditText pwdEt = ViewBindings.findChildViewById(rootView, id);
      if (pwdEt == null) {
        break missingId;
      }

      id = R.id.registerTv;
      TextView registerTv = ViewBindings.findChildViewById(rootView, id);
      if (registerTv == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.userAgreementTv;
      TextView userAgreementTv = ViewBindings.findChildViewById(rootView, id);
      if (userAgreementTv == null) {
        break missingId;
      }

      // userNamePwdCheckBox is a third check box, a platform CheckBox, separate from both checkBox
      // and checkbox.
      id = R.id.userNamePwdCheckBox;
      CheckBox userNamePwdCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (userNamePwdCheckBox == null) {
        break missingId;
      }

      id = R.id.userPwdEt;
      AppCompatEditText userPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (userPwdEt == null) {
        break missingId;
      }

      id = R.id.usernameEt;
      AppCompatEditText usernameEt = ViewBindings.findChildViewById(rootView, id);
      if (usernameEt == null) {
        break missingId;
      }

      id = R.id.verfiEt;
      AppCompatEditText verfiEt = ViewBindings.findChildViewById(rootView, id);
      if (verfiEt == null) {
        break missingId;
      }

      // Reached only when all twenty-nine child lookups succeed. The root is cast again for the
      // rootView parameter, so rootView and mainView hold the same object.
      return new ActLoginLayoutBinding((NestedScrollView) rootView, checkBox, checkbox, chooseCodeTv,
          codeLoginTv, codeTv, faceLoginBtn, forgetPwdTv, getVCodeBtn, ivLogo, llyContent,
          llyLoginPhonePwd, llyLoginUserNamePwd, loginBtn, loginSubtitleTv, loginTitleTv, mainView,
          myTv, otherView, phoneCodeFields, phoneEt, phonePasswordFields, privacyPolicyTv, pwdEt,
          registerTv, tabLayout, userAgreementTv, userNamePwdCheckBox, userPwdEt, usernameEt,
          verfiEt);
    }
    // Converts the recorded numeric id to its resource name for the message. Only the first
    // missing view is reported, even if several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
