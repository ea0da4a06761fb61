/*
 * Gives typed access to the views of the email registration form inflated from
 * R.layout.regist_fragment_email: two edit fields, a checkbox with its container, a
 * PolicyTextView, a submit button and a LinearLayout container. Both inflate overloads end in
 * bind, which looks up each child by ID in a fixed order. An instance is built only when all seven
 * lookups succeed, so every public field is non-null. Callers inflate or bind once, then read the
 * fields and place getRoot in their hierarchy.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralledor.sdk.R;
import com.ralledor.sdk.view.PolicyTextView;

public final class RegistFragmentEmailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText inputEmail;

  @NonNull
  public final AppCompatEditText inputPassword;

  @NonNull
  public final LinearLayout loginSelectParent;

  @NonNull
  public final CheckBox registerCheckbox;

  @NonNull
  public final RelativeLayout registerCheckboxParent;

  @NonNull
  public final PolicyTextView registerPrivacy;

  @NonNull
  public final AppCompatButton submit;

  /**
   * Private so instances come only from bind, which passes a view here only after its lookup
   * returned non-null.
   */
  private RegistFragmentEmailBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText inputEmail, @NonNull AppCompatEditText inputPassword,
      @NonNull LinearLayout loginSelectParent, @NonNull CheckBox registerCheckbox,
      @NonNull RelativeLayout registerCheckboxParent,
      @NonNull PolicyTextView registerPrivacy, @NonNull AppCompatButton submit) {
    this.rootView = rootView;
    this.inputEmail = inputEmail;
    this.inputPassword = inputPassword;
    this.loginSelectParent = loginSelectParent;
    this.registerCheckbox = registerCheckbox;
    this.registerCheckboxParent = registerCheckboxParent;
    this.registerPrivacy = registerPrivacy;
    this.submit = submit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistFragmentEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no layout params from a container and leaves it detached, so
    // the caller must add getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistFragmentEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so LayoutInflater returns the layout's own root rather than
    // parent, which is what bind needs; parent, when given, still supplies the root's layout
    // params.
    View root = inflater.inflate(R.layout.regist_fragment_email, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistFragmentEmailBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding that view's ID.
    int id;
    missingId: {
      // Lookups stop at the first miss; for example, if input_email is found but input_password is
      // not, id still equals R.id.input_password at the break and the exception names that view.
      id = R.id.input_email;
      AppCompatEditText inputEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputEmail == null) {
        break missingId;
      }

      id = R.id.input_password;
      AppCompatEditText inputPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputPassword == null) {
        break missingId;
      }

      id = R.id.login_select_parent;
      LinearLayout loginSelectParent = ViewBindings.findChildViewById(rootView, id);
      if (loginSelectParent == null) {
        break missingId;
      }

      id = R.id.register_checkbox;
      CheckBox registerCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (registerCheckbox == null) {
        break missingId;
      }

      id = R.id.register_checkbox_parent;
      RelativeLayout registerCheckboxParent = ViewBindings.findChildViewById(rootView, id);
      if (registerCheckboxParent == null) {
        break missingId;
      }

      id = R.id.register_privacy;
      PolicyTextView registerPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (registerPrivacy == null) {
        break missingId;
      }

      id = R.id.submit;
      AppCompatButton submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded.
      return new RegistFragmentEmailBinding((LinearLayout) rootView, inputEmail, inputPassword,
          loginSelectParent, registerCheckbox, registerCheckboxParent, registerPrivacy, submit);
    }
    // getResourceName turns the int ID into its full resource name so the message is readable; an
    // ID unknown to these resources makes it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
