/*
 * Binds the permission layout, a LinearLayout holding two AppCompatButtons and two TextViews for a
 * title and content. inflate builds the views and hands the root to bind, which finds
 * permission_agree, permission_cancel, permission_content and permission_title in that order. bind
 * returns an instance only when all four exist; otherwise it throws an exception naming the first
 * missing one. Click handling and text are left to the caller.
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

public final class PermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both buttons share the AppCompatButton type, so agree and cancel are told apart only by the
   * ids bind resolved them from.
   */
  @NonNull
  public final AppCompatButton permissionAgree;

  @NonNull
  public final AppCompatButton permissionCancel;

  @NonNull
  public final TextView permissionContent;

  @NonNull
  public final TextView permissionTitle;

  private PermissionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton permissionAgree, @NonNull AppCompatButton permissionCancel,
      @NonNull TextView permissionContent, @NonNull TextView permissionTitle) {
    this.rootView = rootView;
    this.permissionAgree = permissionAgree;
    this.permissionCancel = permissionCancel;
    this.permissionContent = permissionContent;
    this.permissionTitle = permissionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Creates the views without a parent, so the root's own layout_ attributes from the XML are not
   * turned into layout params and nothing is attached.
   */
  @NonNull
  public static PermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.permission, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; the view was inflated unattached, so it is added here exactly
      // once.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.permission_agree;
      AppCompatButton permissionAgree = ViewBindings.findChildViewById(rootView, id);
      if (permissionAgree == null) {
        break missingId;
      }

      id = R.id.permission_cancel;
      AppCompatButton permissionCancel = ViewBindings.findChildViewById(rootView, id);
      if (permissionCancel == null) {
        break missingId;
      }

      id = R.id.permission_content;
      TextView permissionContent = ViewBindings.findChildViewById(rootView, id);
      if (permissionContent == null) {
        break missingId;
      }

      id = R.id.permission_title;
      TextView permissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionTitle == null) {
        break missingId;
      }

      return new PermissionBinding((LinearLayout) rootView, permissionAgree, permissionCancel,
          permissionContent, permissionTitle);
    }
    // id still names the lookup that failed, for example R.id.permission_cancel when only the
    // cancel button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
