/*
 * Wraps the bind_platform_button layout, a LinearLayout root with a single Button found by id.
 * With only one required view, bind checks it directly instead of using a labelled block, and
 * throws a NullPointerException naming bind_platform_button when it is missing.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralledor.sdk.R;

public final class BindPlatformButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bindPlatformButton;

  private BindPlatformButtonBinding(@NonNull LinearLayout rootView,
      @NonNull Button bindPlatformButton) {
    this.rootView = rootView;
    this.bindPlatformButton = bindPlatformButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BindPlatformButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, only supplies layout params during inflation. Attachment happens
   * through addView when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static BindPlatformButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bind_platform_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BindPlatformButtonBinding bind(@NonNull View rootView) {
    int id = R.id.bind_platform_button;
    Button bindPlatformButton = ViewBindings.findChildViewById(rootView, id);
    if (bindPlatformButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Succeeds only when the root is a LinearLayout; any other root type throws
    // ClassCastException.
    return new BindPlatformButtonBinding((LinearLayout) rootView, bindPlatformButton);
  }
}
