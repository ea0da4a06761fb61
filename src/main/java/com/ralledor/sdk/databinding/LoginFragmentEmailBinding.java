/*
 * Binds the login_fragment_email layout, exposing the email field, submit button, verification
 * code view, a LinearLayout container and the shared head section as fields. inflate creates the
 * views under a LinearLayout root and passes them to bind. bind checks the ids in declaration
 * order and throws an exception naming the first one that is missing. The head section is not
 * stored as a raw view: bind wraps it in its own FragmentHeadBinding, so callers reach its
 * children through that nested object.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.ralledor.sdk.R;
import com.ralledor.sdk.view.VerificationCodeView;

public final class LoginFragmentEmailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding for the included head, built by FragmentHeadBinding.bind from the view found
   * under the fragment_head id.
   */
  @NonNull
  public final FragmentHeadBinding fragmentHead;

  @NonNull
  public final TextInputEditText inputEmail;

  @NonNull
  public final LinearLayout loginSelectParent;

  @NonNull
  public final AppCompatButton submit;

  @NonNull
  public final VerificationCodeView verificationCode;

  private LoginFragmentEmailBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentHeadBinding fragmentHead, @NonNull TextInputEditText inputEmail,
      @NonNull LinearLayout loginSelectParent, @NonNull AppCompatButton submit,
      @NonNull VerificationCodeView verificationCode) {
    this.rootView = rootView;
    this.fragmentHead = fragmentHead;
    this.inputEmail = inputEmail;
    this.loginSelectParent = loginSelectParent;
    this.submit = submit;
    this.verificationCode = verificationCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginFragmentEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginFragmentEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but with attach set to false gives the root layout params fit for
    // that parent. It also keeps the returned view the layout root, which bind needs, and leaves
    // attaching to the flag below.
    View root = inflater.inflate(R.layout.login_fragment_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFragmentEmailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.fragment_head;
      View fragmentHead = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHead == null) {
        break missingId;
      }
      // The head is wrapped before input_email is looked up, so this call runs even if a later id
      // turns out to be missing.
      FragmentHeadBinding binding_fragmentHead = FragmentHeadBinding.bind(fragmentHead);

      id = R.id.input_email;
      TextInputEditText inputEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputEmail == null) {
        break missingId;
      }

      id = R.id.login_select_parent;
      LinearLayout loginSelectParent = ViewBindings.findChildViewById(rootView, id);
      if (loginSelectParent == null) {
        break missingId;
      }

      id = R.id.submit;
      AppCompatButton submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.verificationCode;
      VerificationCodeView verificationCode = ViewBindings.findChildViewById(rootView, id);
      if (verificationCode == null) {
        break missingId;
      }

      return new LoginFragmentEmailBinding((LinearLayout) rootView, binding_fragmentHead, inputEmail,
          loginSelectParent, submit, verificationCode);
    }
    // When, say, submit is absent, id was last set to R.id.submit, so the message names that view
    // and not any view found earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
