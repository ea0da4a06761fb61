/*
 * Wraps the verification code view inflated from R.layout.verification_code_view: an
 * AppCompatTextView and a TextInputEditText under a RelativeLayout root. inflate passes the root
 * to bind, which finds both children by ID and builds the binding only if both exist, otherwise
 * throwing with the missing ID's name.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.ralledor.sdk.R;

public final class VerificationCodeViewBinding implements ViewBinding {
  /**
   * bind casts the root to RelativeLayout, so the layout's top element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView codeSendText;

  @NonNull
  public final TextInputEditText inputCode;

  /**
   * Only bind calls this, after both lookups returned views.
   */
  private VerificationCodeViewBinding(@NonNull RelativeLayout rootView,
                                      @NonNull AppCompatTextView codeSendText,
                                      @NonNull TextInputEditText inputCode) {
    this.rootView = rootView;
    this.codeSendText = codeSendText;
    this.inputCode = inputCode;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerificationCodeViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root stays detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerificationCodeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout's root; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.verification_code_view, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerificationCodeViewBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding that view's ID.
    int id;
    missingId: {
      // If both children are absent, code_send_text is the one reported, as it is checked first.
      id = R.id.code_send_text;
      AppCompatTextView codeSendText = ViewBindings.findChildViewById(rootView, id);
      if (codeSendText == null) {
        break missingId;
      }

      id = R.id.input_code;
      TextInputEditText inputCode = ViewBindings.findChildViewById(rootView, id);
      if (inputCode == null) {
        break missingId;
      }

      return new VerificationCodeViewBinding((RelativeLayout) rootView, codeSendText, inputCode);
    }
    // The ID becomes its resource name for the message; an unknown ID throws
    // Resources.NotFoundException here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
