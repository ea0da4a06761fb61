/*
 * Collects the views of the activity_user_center layout behind one object: buttons, text views and
 * linear layouts, an optional ScrollView, and a nested FragmentHeadBinding for the header view.
 * The inflate overloads inflate the layout and pass the root to bind. bind looks up each required
 * view by id in a fixed order, tolerates a missing scroll view, and wraps the header through
 * FragmentHeadBinding.bind before constructing the instance. If a required view is missing,
 * construction never happens, so a returned binding has no null required field.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralledor.sdk.R;

public final class ActivityUserCenterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btOrderDetails;

  @NonNull
  public final AppCompatButton btnOfficeSite;

  @NonNull
  public final TextView btnOfficeSiteBonus;

  @NonNull
  public final LinearLayout layoutOrderDetails;

  @NonNull
  public final LinearLayout rvAccountBindings;

  @NonNull
  public final LinearLayout rvSocialMedia;

  /**
   * This is the only nullable field. bind stores null here when the layout lacks
   * scrollViewUserCenter, so callers must check it before use.
   */
  @Nullable
  public final ScrollView scrollViewUserCenter;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvAccountTitle;

  @NonNull
  public final TextView tvAccountType;

  @NonNull
  public final TextView tvCustomerServiceEmail;

  @NonNull
  public final AppCompatButton tvCustomerServiceOnline;

  /**
   * This is not a view but the binding built from the view found under user_center_head, which
   * gives typed access to that header.
   */
  @NonNull
  public final FragmentHeadBinding userCenterHead;

  private ActivityUserCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btOrderDetails, @NonNull AppCompatButton btnOfficeSite,
      @NonNull TextView btnOfficeSiteBonus, @NonNull LinearLayout layoutOrderDetails,
      @NonNull LinearLayout rvAccountBindings, @NonNull LinearLayout rvSocialMedia,
      @Nullable ScrollView scrollViewUserCenter, @NonNull TextView tvAccount,
      @NonNull TextView tvAccountTitle, @NonNull TextView tvAccountType,
      @NonNull TextView tvCustomerServiceEmail, @NonNull AppCompatButton tvCustomerServiceOnline,
      @NonNull FragmentHeadBinding userCenterHead) {
    this.rootView = rootView;
    this.btOrderDetails = btOrderDetails;
    this.btnOfficeSite = btnOfficeSite;
    this.btnOfficeSiteBonus = btnOfficeSiteBonus;
    this.layoutOrderDetails = layoutOrderDetails;
    this.rvAccountBindings = rvAccountBindings;
    this.rvSocialMedia = rvSocialMedia;
    this.scrollViewUserCenter = scrollViewUserCenter;
    this.tvAccount = tvAccount;
    this.tvAccountTitle = tvAccountTitle;
    this.tvAccountType = tvAccountType;
    this.tvCustomerServiceEmail = tvCustomerServiceEmail;
    this.tvCustomerServiceOnline = tvCustomerServiceOnline;
    this.userCenterHead = userCenterHead;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent with attachToRoot false lets the inflater give the root the parent's layout
   * params without adding it. addView then attaches it only on request, which requires a non-null
   * parent when attachToParent is true.
   */
  @NonNull
  public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_user_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each required lookup first stores its id in id, so a failed check breaks out with that id and
   * the message names it. For example, if tvAccount is missing, the error names tvAccount even
   * though the six views before it were found.
   */
  @NonNull
  public static ActivityUserCenterBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing required view.
    int id;
    missingId: {
      id = R.id.btOrderDetails;
      AppCompatButton btOrderDetails = ViewBindings.findChildViewById(rootView, id);
      if (btOrderDetails == null) {
        break missingId;
      }

      id = R.id.btnOfficeSite;
      AppCompatButton btnOfficeSite = ViewBindings.findChildViewById(rootView, id);
      if (btnOfficeSite == null) {
        break missingId;
      }

      id = R.id.btnOfficeSiteBonus;
      TextView btnOfficeSiteBonus = ViewBindings.findChildViewById(rootView, id);
      if (btnOfficeSiteBonus == null) {
        break missingId;
      }

      id = R.id.layoutOrderDetails;
      LinearLayout layoutOrderDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutOrderDetails == null) {
        break missingId;
      }

      id = R.id.rvAccountBindings;
      LinearLayout rvAccountBindings = ViewBindings.findChildViewById(rootView, id);
      if (rvAccountBindings == null) {
        break missingId;
      }

      id = R.id.rvSocialMedia;
      LinearLayout rvSocialMedia = ViewBindings.findChildViewById(rootView, id);
      if (rvSocialMedia == null) {
        break missingId;
      }

      // Optional view, may be absent in some layout variants.
      ScrollView scrollViewUserCenter = ViewBindings.findChildViewById(rootView, R.id.scrollViewUserCenter);

      // The optional scroll view lookup above neither touches id nor breaks out, so a missing
      // scroll view can never be reported as an error.
      id = R.id.tvAccount;
      TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAccount == null) {
        break missingId;
      }

      id = R.id.tvAccount_title;
      TextView tvAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountTitle == null) {
        break missingId;
      }

      id = R.id.tvAccountType;
      TextView tvAccountType = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountType == null) {
        break missingId;
      }

      id = R.id.tvCustomerServiceEmail;
      TextView tvCustomerServiceEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerServiceEmail == null) {
        break missingId;
      }

      id = R.id.tvCustomerServiceOnline;
      AppCompatButton tvCustomerServiceOnline = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerServiceOnline == null) {
        break missingId;
      }

      id = R.id.user_center_head;
      // The header is looked up as a plain View; FragmentHeadBinding.bind then wraps it into the
      // nested binding stored in userCenterHead.
      View userCenterHead = ViewBindings.findChildViewById(rootView, id);
      if (userCenterHead == null) {
        break missingId;
      }
      FragmentHeadBinding binduserCenterHead = FragmentHeadBinding.bind(userCenterHead);

      // The root is cast to ConstraintLayout only here, so a tree with another root type fails
      // with ClassCastException after all lookups have succeeded.
      return new ActivityUserCenterBinding((ConstraintLayout) rootView, btOrderDetails,
          btnOfficeSite, btnOfficeSiteBonus, layoutOrderDetails, rvAccountBindings, rvSocialMedia,
          scrollViewUserCenter, tvAccount, tvAccountTitle, tvAccountType, tvCustomerServiceEmail,
          tvCustomerServiceOnline, binduserCenterHead);
    }
    // This point is reached only through break, with id holding the first missing required view;
    // getResourceName turns it into a package:id/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
