/*
 * Binds the login_success_notice layout, holding three TextViews for the logged-in account, its
 * title and the login method under a LinearLayout root. inflate creates the views and calls bind,
 * which looks them up in that order. bind throws naming the first id it cannot find, so no field
 * is ever null. The class sets no text itself.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralledor.sdk.R;

public final class LoginSuccessNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView userLoginAccount;

  @NonNull
  public final TextView userLoginAccountTitle;

  @NonNull
  public final TextView userLoginMethod;

  /**
   * Private; the three parameters are all TextViews, so their order must match the call in bind,
   * or the fields would hold the wrong views without any compile error.
   */
  private LoginSuccessNoticeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView userLoginAccount, @NonNull TextView userLoginAccountTitle,
      @NonNull TextView userLoginMethod) {
    this.rootView = rootView;
    this.userLoginAccount = userLoginAccount;
    this.userLoginAccountTitle = userLoginAccountTitle;
    this.userLoginMethod = userLoginMethod;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginSuccessNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginSuccessNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach set to false keeps the returned view the layout root that bind casts, while the
    // parent still sets its layout params.
    View root = inflater.inflate(R.layout.login_success_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginSuccessNoticeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.user_login_account;
      TextView userLoginAccount = ViewBindings.findChildViewById(rootView, id);
      if (userLoginAccount == null) {
        break missingId;
      }

      id = R.id.user_login_account_title;
      TextView userLoginAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (userLoginAccountTitle == null) {
        break missingId;
      }

      id = R.id.user_login_method;
      TextView userLoginMethod = ViewBindings.findChildViewById(rootView, id);
      if (userLoginMethod == null) {
        break missingId;
      }

      return new LoginSuccessNoticeBinding((LinearLayout) rootView, userLoginAccount,
          userLoginAccountTitle, userLoginMethod);
    }
    // Example: if only user_login_method is absent, the first two lookups pass, id is left at
    // R.id.user_login_method, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
