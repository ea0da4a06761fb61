/*
 * Wraps the registration screen inflated from R.layout.register, exposing two LinearLayout
 * containers and two AppCompatTextView selectors under a CoordinatorLayout root. inflate always
 * routes through bind, which resolves the four children by ID in order and throws on the first one
 * missing. Each field is therefore non-null once an instance exists.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralledor.sdk.R;

public final class RegisterBinding implements ViewBinding {
  /**
   * bind casts the root to CoordinatorLayout, so the layout's top element must be one.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout inputParent;

  @NonNull
  public final LinearLayout logoParent;

  @NonNull
  public final AppCompatTextView registerSelectEmail;

  @NonNull
  public final AppCompatTextView registerSelectPhone;

  /**
   * Only bind calls this, after every lookup returned a view.
   */
  private RegisterBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout inputParent,
                          @NonNull LinearLayout logoParent,
                          @NonNull AppCompatTextView registerSelectEmail,
                          @NonNull AppCompatTextView registerSelectPhone) {
    this.rootView = rootView;
    this.inputParent = inputParent;
    this.logoParent = logoParent;
    this.registerSelectEmail = registerSelectEmail;
    this.registerSelectPhone = registerSelectPhone;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is left detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root; attaching is
    // done by hand afterwards.
    View root = inflater.inflate(R.layout.register, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding that view's ID.
    int id;
    missingId: {
      // Order matters only for which ID is reported: if input_parent and logo_parent are both
      // absent, input_parent is named.
      id = R.id.input_parent;
      LinearLayout inputParent = ViewBindings.findChildViewById(rootView, id);
      if (inputParent == null) {
        break missingId;
      }

      id = R.id.logo_parent;
      LinearLayout logoParent = ViewBindings.findChildViewById(rootView, id);
      if (logoParent == null) {
        break missingId;
      }

      id = R.id.register_select_email;
      AppCompatTextView registerSelectEmail = ViewBindings.findChildViewById(rootView, id);
      if (registerSelectEmail == null) {
        break missingId;
      }

      id = R.id.register_select_phone;
      AppCompatTextView registerSelectPhone = ViewBindings.findChildViewById(rootView, id);
      if (registerSelectPhone == null) {
        break missingId;
      }

      // Runs only when all four lookups succeeded.
      return new RegisterBinding((CoordinatorLayout) rootView, inputParent, logoParent,
          registerSelectEmail, registerSelectPhone);
    }
    // The numeric ID is turned into its resource name for the message; an unknown ID throws
    // Resources.NotFoundException here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
