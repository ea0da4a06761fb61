/*
 * Binds the login_fragment_select layout to typed fields. These are seven login selectors (the
 * guest one is a TextView and the other six are Buttons), a register checkbox with its
 * RelativeLayout container, a PolicyTextView, a version label, a LinearLayout of other platforms
 * and the shared head section. inflate builds the tree under a LinearLayout root and calls bind.
 * bind looks up all thirteen ids in a fixed order, wraps the head in its own FragmentHeadBinding
 * and throws for the first id not found, so a returned binding never holds null.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralledor.sdk.R;
import com.ralledor.sdk.view.PolicyTextView;

public final class LoginFragmentSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding of the head section; callers reach its children through this object rather than
   * through a raw View.
   */
  @NonNull
  public final FragmentHeadBinding fragmentHead;

  @NonNull
  public final LinearLayout loginStyleOtherPlatform;

  @NonNull
  public final Button loginStyleSelectorEmail;

  @NonNull
  public final Button loginStyleSelectorFacebook;

  @NonNull
  public final Button loginStyleSelectorGoogle;

  /**
   * Unlike the other selectors this one is typed as a TextView, so only TextView methods are
   * available on it without a cast.
   */
  @NonNull
  public final TextView loginStyleSelectorGuest;

  @NonNull
  public final Button loginStyleSelectorKakao;

  @NonNull
  public final Button loginStyleSelectorLine;

  @NonNull
  public final Button loginStyleSelectorVk;

  /**
   * Both the checkbox and its RelativeLayout container are required ids; a layout that drops
   * either one makes bind throw.
   */
  @NonNull
  public final CheckBox registerCheckbox;

  @NonNull
  public final RelativeLayout registerCheckboxParent;

  @NonNull
  public final PolicyTextView registerPrivacy;

  @NonNull
  public final TextView textSdkVersion;

  /**
   * Private, so instances come only from bind, after every view has been found and the root has
   * been cast to LinearLayout.
   */
  private LoginFragmentSelectBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentHeadBinding fragmentHead,
      @NonNull LinearLayout loginStyleOtherPlatform, @NonNull Button loginStyleSelectorEmail,
      @NonNull Button loginStyleSelectorFacebook, @NonNull Button loginStyleSelectorGoogle,
      @NonNull TextView loginStyleSelectorGuest, @NonNull Button loginStyleSelectorKakao,
      @NonNull Button loginStyleSelectorLine, @NonNull Button loginStyleSelectorVk,
      @NonNull CheckBox registerCheckbox, @NonNull RelativeLayout registerCheckboxParent,
      @NonNull PolicyTextView registerPrivacy, @NonNull TextView textSdkVersion) {
    this.rootView = rootView;
    this.fragmentHead = fragmentHead;
    this.loginStyleOtherPlatform = loginStyleOtherPlatform;
    this.loginStyleSelectorEmail = loginStyleSelectorEmail;
    this.loginStyleSelectorFacebook = loginStyleSelectorFacebook;
    this.loginStyleSelectorGoogle = loginStyleSelectorGoogle;
    this.loginStyleSelectorGuest = loginStyleSelectorGuest;
    this.loginStyleSelectorKakao = loginStyleSelectorKakao;
    this.loginStyleSelectorLine = loginStyleSelectorLine;
    this.loginStyleSelectorVk = loginStyleSelectorVk;
    this.registerCheckbox = registerCheckbox;
    this.registerCheckboxParent = registerCheckboxParent;
    this.registerPrivacy = registerPrivacy;
    this.textSdkVersion = textSdkVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginFragmentSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginFragmentSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the inflater returns the layout root rather than the parent, which bind
    // and its LinearLayout cast depend on; the parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.login_fragment_select, parent, false);
    if (attachToParent) {
      // Only valid with a non-null parent; the overload without a parent always passes false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFragmentSelectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id in id before the lookup, so breaking out leaves id pointing at the
    // missing view.
    missingId: {
      id = R.id.fragment_head;
      View fragmentHead = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHead == null) {
        break missingId;
      }
      // Wrapping here means FragmentHeadBinding.bind runs before the remaining twelve ids are
      // checked.
      FragmentHeadBinding binding_fragmentHead = FragmentHeadBinding.bind(fragmentHead);

      id = R.id.login_style_other_platform;
      LinearLayout loginStyleOtherPlatform = ViewBindings.findChildViewById(rootView, id);
      if (loginStyleOtherPlatform == null) {
        break missingId;
      }

      id = R.id.login_style_selector_email;
      Button loginStyleSelectorEmail = ViewBindings.findChildViewById(rootView, id);
      if (loginStyleSelectorEmail == null) {
        break missingId;
      }

      id = R.id.login_style_selector_facebook;
      Button loginStyleSelectorFacebook = ViewBindings.findChildViewById(rootView, id);
      if (loginStyleSelectorFacebook == null) {
        break missingId;
      }

      id = R.id.login_style_selector_google;
      Button loginStyleSelectorGoogle = ViewBindings.findChildViewById(rootView, id);
      if (loginStyleSelectorGoogle == null) {
        break missingId;
      }

      id = R.id.login_style_selector_guest;
      TextView loginStyleSelectorGuest = ViewBindings.findChildViewById(rootView, id);
      if (loginStyleSelectorGuest == null) {
        break missingId;
      }

      id = R.id.login_style_selector_kakao;
      Button loginStyleSelectorKakao = ViewBindings.findChildViewById(rootView, id);
      if (loginStyleSelectorKakao == null) {
        break missingId;
      }

      id = R.id.login_style_selector_line;
      Button loginStyleSelectorLine = ViewBindings.findChildViewById(rootView, id);
      if (loginStyleSelectorLine == null) {
        break missingId;
      }

      id = R.id.login_style_selector_vk;
      Button loginStyleSelectorVk = ViewBindings.findChildViewById(rootView, id);
      if (loginStyleSelectorVk == null) {
        break missingId;
      }

      id = R.id.register_checkbox;
      CheckBox registerCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (registerCheckbox == null) {
        break missingId;
      }

      id = R.id.register_checkbox_parent;
      RelativeLayout registerCheckboxParent = ViewBindings.findChildViewById(rootView, id);
      if (registerCheckboxParent == null) {
        break missingId;
      }

      id = R.id.register_privacy;
      PolicyTextView registerPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (registerPrivacy == null) {
        break missingId;
      }

      id = R.id.text_sdk_version;
      TextView textSdkVersion = ViewBindings.findChildViewById(rootView, id);
      if (textSdkVersion == null) {
        break missingId;
      }

      // The six Button arguments share a type, so a swapped pair would still compile; their order
      // here must follow the constructor's parameter list exactly.
      return new LoginFragmentSelectBinding((LinearLayout) rootView, binding_fragmentHead,
          loginStyleOtherPlatform, loginStyleSelectorEmail, loginStyleSelectorFacebook,
          loginStyleSelectorGoogle, loginStyleSelectorGuest, loginStyleSelectorKakao,
          loginStyleSelectorLine, loginStyleSelectorVk, registerCheckbox, registerCheckboxParent,
          registerPrivacy, textSdkVersion);
    }
    // Example: a layout without register_privacy passes the first eleven lookups, breaks with id
    // set to R.id.register_privacy and throws with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
