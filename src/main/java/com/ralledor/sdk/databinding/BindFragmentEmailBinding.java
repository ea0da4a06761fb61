/*
 * Gives typed access to the bind_fragment_email layout: an email input field, a verification code
 * view, a submit button, a LinearLayout and a nested FragmentHeadBinding for the header view. The
 * inflate overloads inflate the layout and delegate to bind. bind looks up the header first, wraps
 * it with FragmentHeadBinding.bind, then finds the remaining views by id. The binding is created
 * only when every lookup succeeds; otherwise a NullPointerException names the first id not found.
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

public final class BindFragmentEmailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the nested binding built from the view under fragment_head, not that view itself.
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

  private BindFragmentEmailBinding(@NonNull LinearLayout rootView,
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
  public static BindFragmentEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false for the inflater. When attachToParent is true, the root is added
   * to parent afterwards, so parent must then be non-null.
   */
  @NonNull
  public static BindFragmentEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bind_fragment_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BindFragmentEmailBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing required view.
    int id;
    missingId: {
      id = R.id.fragment_head;
      View fragmentHead = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHead == null) {
        break missingId;
      }
      // The header is wrapped as soon as it is found, before the other lookups run, so its binding
      // is built even when a later view turns out to be missing and bind throws.
      FragmentHeadBinding binduserCenterHead = FragmentHeadBinding.bind(fragmentHead);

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

      // The root must be a LinearLayout for this cast to succeed; otherwise ClassCastException is
      // thrown after all lookups have passed.
      return new BindFragmentEmailBinding((LinearLayout) rootView, binduserCenterHead, inputEmail,
          loginSelectParent, submit, verificationCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
