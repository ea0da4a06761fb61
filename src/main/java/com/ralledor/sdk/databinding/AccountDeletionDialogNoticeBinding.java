/*
 * Holds typed references to the views of the account_deletion_dialog_notice layout: a description
 * text view, a quit button and a close icon under a ConstraintLayout root. Callers either inflate
 * the layout through one of the inflate overloads, which then hand the new view to bind, or call
 * bind directly on a view tree they already have. bind looks up every child by id and builds the
 * object only when all three are found, so each public field is non-null once construction
 * succeeds.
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

public final class AccountDeletionDialogNoticeBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountDeletionDescription;

  @NonNull
  public final AppCompatButton accountDeletionQuit;

  @NonNull
  public final IconFontTextView commonClose;

  private AccountDeletionDialogNoticeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountDeletionDescription, @NonNull AppCompatButton accountDeletionQuit,
      @NonNull IconFontTextView commonClose) {
    this.rootView = rootView;
    this.accountDeletionDescription = accountDeletionDescription;
    this.accountDeletionQuit = accountDeletionQuit;
    this.commonClose = commonClose;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountDeletionDialogNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets the parent only so it can build layout params for the root; attachToRoot
   * stays false and attachment is done with addView, so a true attachToParent needs a non-null
   * parent.
   */
  @NonNull
  public static AccountDeletionDialogNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_deletion_dialog_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required id not found; for example, when both the
   * description and the quit button are absent, only account_deletion_description is reported. On
   * success the root must be a ConstraintLayout or the cast throws ClassCastException.
   */
  @NonNull
  public static AccountDeletionDialogNoticeBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing required view.
    int id;
    missingId: {
      id = R.id.account_deletion_description;
      TextView accountDeletionDescription = ViewBindings.findChildViewById(rootView, id);
      if (accountDeletionDescription == null) {
        break missingId;
      }

      id = R.id.account_deletion_quit;
      AppCompatButton accountDeletionQuit = ViewBindings.findChildViewById(rootView, id);
      if (accountDeletionQuit == null) {
        break missingId;
      }

      id = R.id.common_close;
      IconFontTextView commonClose = ViewBindings.findChildViewById(rootView, id);
      if (commonClose == null) {
        break missingId;
      }

      return new AccountDeletionDialogNoticeBinding((ConstraintLayout) rootView,
          accountDeletionDescription, accountDeletionQuit, commonClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
