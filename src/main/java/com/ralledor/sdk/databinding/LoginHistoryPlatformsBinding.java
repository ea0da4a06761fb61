/*
 * Binds the login_history_platforms layout, exposing a RecyclerView and the head section as a
 * nested FragmentHeadBinding under a LinearLayout root. inflate builds the views and passes the
 * root to bind. bind resolves fragment_head, then login_history_platforms_list, and either returns
 * an instance with both set or throws naming the first missing id.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralledor.sdk.R;

public final class LoginHistoryPlatformsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentHeadBinding fragmentHead;

  /**
   * Only the list view itself; this class sets no adapter or layout manager, and a RecyclerView
   * lays out no rows until the caller attaches both.
   */
  @NonNull
  public final RecyclerView loginHistoryPlatformsList;

  private LoginHistoryPlatformsBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentHeadBinding fragmentHead,
      @NonNull RecyclerView loginHistoryPlatformsList) {
    this.rootView = rootView;
    this.fragmentHead = fragmentHead;
    this.loginHistoryPlatformsList = loginHistoryPlatformsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginHistoryPlatformsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginHistoryPlatformsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the inflater returns the new root rather than the parent; the parent only
    // contributes layout params.
    View root = inflater.inflate(R.layout.login_history_platforms, parent, false);
    // Requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginHistoryPlatformsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.fragment_head;
      View fragmentHead = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHead == null) {
        break missingId;
      }
      FragmentHeadBinding binding_fragmentHead = FragmentHeadBinding.bind(fragmentHead);

      id = R.id.login_history_platforms_list;
      RecyclerView loginHistoryPlatformsList = ViewBindings.findChildViewById(rootView, id);
      if (loginHistoryPlatformsList == null) {
        break missingId;
      }

      return new LoginHistoryPlatformsBinding((LinearLayout) rootView, binding_fragmentHead,
          loginHistoryPlatformsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
