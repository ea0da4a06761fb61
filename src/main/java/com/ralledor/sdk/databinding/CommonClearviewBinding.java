/*
 * Binds the common_clearview layout, whose root is itself the only view, an AppCompatImageButton.
 * No child lookup takes place, so the same object is exposed both as the root and as clearIcon.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import com.ralledor.sdk.R;

public final class CommonClearviewBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageButton rootView;

  @NonNull
  public final AppCompatImageButton clearIcon;

  private CommonClearviewBinding(@NonNull AppCompatImageButton rootView,
      @NonNull AppCompatImageButton clearIcon) {
    this.rootView = rootView;
    this.clearIcon = clearIcon;
  }

  @Override
  @NonNull
  public AppCompatImageButton getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonClearviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonClearviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.common_clearview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Without the explicit check, a null root would pass both casts and yield a binding with null
   * fields; with it, bind throws NullPointerException with the message rootView. A non-null root
   * that is not an AppCompatImageButton fails at the first cast.
   */
  @NonNull
  public static CommonClearviewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    AppCompatImageButton clearIcon = (AppCompatImageButton) rootView;

    return new CommonClearviewBinding((AppCompatImageButton) rootView, clearIcon);
  }
}
