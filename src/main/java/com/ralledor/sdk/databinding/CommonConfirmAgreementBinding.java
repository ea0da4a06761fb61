/*
 * Holds the views of the common_confirm_agreement layout: agree and disagree buttons, a title text
 * view and a PolicyTextView under a LinearLayout root. Inflating through either inflate overload
 * ends in bind, which finds the four views by id in a fixed order and creates the binding only if
 * none is missing.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralledor.sdk.R;
import com.ralledor.sdk.view.PolicyTextView;

public final class CommonConfirmAgreementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton confirmAgree;

  @NonNull
  public final AppCompatButton confirmDisagree;

  @NonNull
  public final TextView confirmTitle;

  /**
   * Typed as PolicyTextView, so the view with id policyTextView must be of that class or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final PolicyTextView policyTextView;

  private CommonConfirmAgreementBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton confirmAgree, @NonNull AppCompatButton confirmDisagree,
      @NonNull TextView confirmTitle, @NonNull PolicyTextView policyTextView) {
    this.rootView = rootView;
    this.confirmAgree = confirmAgree;
    this.confirmDisagree = confirmDisagree;
    this.confirmTitle = confirmTitle;
    this.policyTextView = policyTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonConfirmAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false the root is returned unattached; with true it is added to parent
   * after inflation, which requires parent to be non-null.
   */
  @NonNull
  public static CommonConfirmAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.common_confirm_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The checks run confirm_agree, confirm_disagree, confirm_title, policyTextView in that order,
   * so a layout lacking both the title and the policy view is reported as missing confirm_title
   * only.
   */
  @NonNull
  public static CommonConfirmAgreementBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing required view.
    int id;
    missingId: {
      id = R.id.confirm_agree;
      AppCompatButton confirmAgree = ViewBindings.findChildViewById(rootView, id);
      if (confirmAgree == null) {
        break missingId;
      }

      id = R.id.confirm_disagree;
      AppCompatButton confirmDisagree = ViewBindings.findChildViewById(rootView, id);
      if (confirmDisagree == null) {
        break missingId;
      }

      id = R.id.confirm_title;
      TextView confirmTitle = ViewBindings.findChildViewById(rootView, id);
      if (confirmTitle == null) {
        break missingId;
      }

      id = R.id.policyTextView;
      PolicyTextView policyTextView = ViewBindings.findChildViewById(rootView, id);
      if (policyTextView == null) {
        break missingId;
      }

      return new CommonConfirmAgreementBinding((LinearLayout) rootView, confirmAgree,
          confirmDisagree, confirmTitle, policyTextView);
    }
    // This point is reached only by breaking out of the block; the resource name lookup gives a
    // readable package:id/entry form instead of the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
