/*
 * Binds the bind_fragment layout: a CoordinatorLayout root and four views found below it, namely a
 * close icon, a RelativeLayout, a LinearLayout and a TextView. Both inflate overloads end in bind,
 * which can also be called on its own on an existing tree. bind looks up the four views by id in
 * order and returns a binding only when all are present; otherwise it throws a
 * NullPointerException naming the first one not found.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralledor.sdk.R;
import com.ralledor.sdk.view.IconFontTextView;

public final class BindFragmentBinding implements ViewBinding {
  /**
   * Exposed through getRoot, whose return type is narrowed to CoordinatorLayout so callers need no
   * cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final IconFontTextView commonClose;

  @NonNull
  public final LinearLayout unconnectedContent;

  @NonNull
  public final RelativeLayout unconnectedParent;

  @NonNull
  public final TextView unconnectedText;

  private BindFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull IconFontTextView commonClose, @NonNull LinearLayout unconnectedContent,
      @NonNull RelativeLayout unconnectedParent, @NonNull TextView unconnectedText) {
    this.rootView = rootView;
    this.commonClose = commonClose;
    this.unconnectedContent = unconnectedContent;
    this.unconnectedParent = unconnectedParent;
    this.unconnectedText = unconnectedText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent, so the root is returned unattached and without
   * layout params from a container.
   */
  @NonNull
  public static BindFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bind_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order common_close, unconnected_content, unconnected_parent,
   * unconnected_text, and the first null breaks out with id still set. For example, a missing
   * unconnected_parent yields the message for that id even if unconnected_text is also missing.
   */
  @NonNull
  public static BindFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing required view.
    int id;
    missingId: {
      id = R.id.common_close;
      IconFontTextView commonClose = ViewBindings.findChildViewById(rootView, id);
      if (commonClose == null) {
        break missingId;
      }

      id = R.id.unconnected_content;
      LinearLayout unconnectedContent = ViewBindings.findChildViewById(rootView, id);
      if (unconnectedContent == null) {
        break missingId;
      }

      id = R.id.unconnected_parent;
      RelativeLayout unconnectedParent = ViewBindings.findChildViewById(rootView, id);
      if (unconnectedParent == null) {
        break missingId;
      }

      id = R.id.unconnected_text;
      TextView unconnectedText = ViewBindings.findChildViewById(rootView, id);
      if (unconnectedText == null) {
        break missingId;
      }

      // The cast requires the root to be a CoordinatorLayout; any other root type throws
      // ClassCastException.
      return new BindFragmentBinding((CoordinatorLayout) rootView, commonClose, unconnectedContent,
          unconnectedParent, unconnectedText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
