/*
 * Binds the confirmation dialog inflated from R.layout.user_switch_confirm_dialog: four TextViews,
 * an IconFontTextView, and an AppCompatButton under a ConstraintLayout root. inflate always
 * delegates to bind, which resolves the six children in a fixed order and throws on the first one
 * it cannot find. Because construction happens only after every lookup succeeds, all public fields
 * are non-null for the life of the binding. Callers typically inflate once, fill the text fields,
 * hook up the button and close view, then show getRoot.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralledor.sdk.R;
import com.ralledor.sdk.view.IconFontTextView;

public final class UserSwitchConfirmDialogBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so a layout whose top element is another type fails
   * with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountDeletion4;

  @NonNull
  public final IconFontTextView commonClose;

  @NonNull
  public final TextView userSwitchConfirmAccount;

  @NonNull
  public final AppCompatButton userSwitchConfirmContinue;

  @NonNull
  public final TextView userSwitchConfirmMethod;

  @NonNull
  public final TextView userSwitchConfirmRole;

  /**
   * Private; bind is the only caller and hands in views already checked for null.
   */
  private UserSwitchConfirmDialogBinding(@NonNull ConstraintLayout rootView,
                                         @NonNull TextView accountDeletion4,
                                         @NonNull IconFontTextView commonClose,
                                         @NonNull TextView userSwitchConfirmAccount,
                                         @NonNull AppCompatButton userSwitchConfirmContinue,
                                         @NonNull TextView userSwitchConfirmMethod,
                                         @NonNull TextView userSwitchConfirmRole) {
    this.rootView = rootView;
    this.accountDeletion4 = accountDeletion4;
    this.commonClose = commonClose;
    this.userSwitchConfirmAccount = userSwitchConfirmAccount;
    this.userSwitchConfirmContinue = userSwitchConfirmContinue;
    this.userSwitchConfirmMethod = userSwitchConfirmMethod;
    this.userSwitchConfirmRole = userSwitchConfirmRole;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserSwitchConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root stays detached and gets no container layout params, so the
    // caller must attach getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserSwitchConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using attachToRoot false makes inflate return the layout's root instead of parent, which
    // bind needs; parent still sets layout params if given.
    View root = inflater.inflate(R.layout.user_switch_confirm_dialog, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it unchecked.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserSwitchConfirmDialogBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding that view's ID.
    int id;
    missingId: {
      // Lookups run in this order and the first null wins; for example, if account_deletion_4 and
      // common_close resolve but user_switch_confirm_account does not, id holds
      // R.id.user_switch_confirm_account at the break.
      id = R.id.account_deletion_4;
      TextView accountDeletion4 = ViewBindings.findChildViewById(rootView, id);
      if (accountDeletion4 == null) {
        break missingId;
      }

      id = R.id.common_close;
      IconFontTextView commonClose = ViewBindings.findChildViewById(rootView, id);
      if (commonClose == null) {
        break missingId;
      }

      id = R.id.user_switch_confirm_account;
      TextView userSwitchConfirmAccount = ViewBindings.findChildViewById(rootView, id);
      if (userSwitchConfirmAccount == null) {
        break missingId;
      }

      id = R.id.user_switch_confirm_continue;
      AppCompatButton userSwitchConfirmContinue = ViewBindings.findChildViewById(rootView, id);
      if (userSwitchConfirmContinue == null) {
        break missingId;
      }

      id = R.id.user_switch_confirm_method;
      TextView userSwitchConfirmMethod = ViewBindings.findChildViewById(rootView, id);
      if (userSwitchConfirmMethod == null) {
        break missingId;
      }

      id = R.id.user_switch_confirm_role;
      TextView userSwitchConfirmRole = ViewBindings.findChildViewById(rootView, id);
      if (userSwitchConfirmRole == null) {
        break missingId;
      }

      // Reached only when all six lookups returned views.
      return new UserSwitchConfirmDialogBinding((ConstraintLayout) rootView, accountDeletion4,
          commonClose, userSwitchConfirmAccount, userSwitchConfirmContinue, userSwitchConfirmMethod,
          userSwitchConfirmRole);
    }
    // getResourceName maps the numeric ID to its resource name for a readable message; an ID
    // missing from these resources makes it throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
