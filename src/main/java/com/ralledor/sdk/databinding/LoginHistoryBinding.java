/*
 * Binds the login_history layout, giving typed access to a RecyclerView list and to the head
 * section wrapped in its own FragmentHeadBinding. inflate creates the tree under a LinearLayout
 * root and calls bind. bind finds fragment_head_layout and then login_history_list, and throws
 * naming the first of them that is absent.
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

public final class LoginHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under the id fragment_head_layout, unlike the other screens in this package that use
   * fragment_head, so the head element in this layout must carry that id.
   */
  @NonNull
  public final FragmentHeadBinding fragmentHeadLayout;

  @NonNull
  public final RecyclerView loginHistoryList;

  private LoginHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentHeadBinding fragmentHeadLayout,
      @NonNull RecyclerView loginHistoryList) {
    this.rootView = rootView;
    this.fragmentHeadLayout = fragmentHeadLayout;
    this.loginHistoryList = loginHistoryList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; with attach set to false the inflater returns
    // this layout's root, which is what bind expects.
    View root = inflater.inflate(R.layout.login_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.fragment_head_layout;
      View fragmentHeadLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHeadLayout == null) {
        break missingId;
      }
      FragmentHeadBinding binding_fragmentHeadLayout = FragmentHeadBinding.bind(fragmentHeadLayout);

      id = R.id.login_history_list;
      RecyclerView loginHistoryList = ViewBindings.findChildViewById(rootView, id);
      if (loginHistoryList == null) {
        break missingId;
      }

      return new LoginHistoryBinding((LinearLayout) rootView, binding_fragmentHeadLayout,
          loginHistoryList);
    }
    // If the RecyclerView is missing, id is R.id.login_history_list here, and the head has already
    // been wrapped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
