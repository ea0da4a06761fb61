/*
 * Wraps a header layout: bind() looks up the close icon and title views by id once, keeps them in
 * final fields, and getRoot() returns the RelativeLayout they sit in.
 */
package com.ralledor.sdk.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralledor.sdk.R;
import com.ralledor.sdk.view.IconFontTextView;

/**
 * Binding for fragment_head, the header that the screens include: a title and a close button.
 */
public final class FragmentHeadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IconFontTextView commonClose;

  @NonNull
  public final TextView commonTitle;

  private FragmentHeadBinding(@NonNull RelativeLayout rootView,
      @NonNull IconFontTextView commonClose, @NonNull TextView commonTitle) {
    this.rootView = rootView;
    this.commonClose = commonClose;
    this.commonTitle = commonTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHeadBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block while id still holds the id that was not
    // found, so the exception names the first missing view.
    missingId: {
      id = R.id.common_close;
      IconFontTextView commonClose = ViewBindings.findChildViewById(rootView, id);
      if (commonClose == null) {
        break missingId;
      }

      id = R.id.common_title;
      TextView commonTitle = ViewBindings.findChildViewById(rootView, id);
      if (commonTitle == null) {
        break missingId;
      }

      // The cast requires the passed view to be a RelativeLayout, or it throws ClassCastException.
      return new FragmentHeadBinding((RelativeLayout) rootView, commonClose, commonTitle);
    }
    // The numeric id is turned into its resource name for a readable error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
