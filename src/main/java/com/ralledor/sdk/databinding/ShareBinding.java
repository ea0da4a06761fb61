/*
 * Holds the views of the sharing panel inflated from R.layout.share: eight Buttons, one per share
 * target, and a LinearLayout container, all under a RelativeLayout root. Both inflate overloads
 * hand the inflated root to bind, which finds the nine children by ID one after another. The first
 * lookup that returns null ends binding with an exception naming that ID. An instance exists only
 * when every child was found, so callers can use all fields without null checks.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralledor.sdk.R;

public final class ShareBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; bind casts it to RelativeLayout, so the layout's top
   * element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button shareFacebook;

  @NonNull
  public final Button shareInstagram;

  @NonNull
  public final Button shareKakao;

  @NonNull
  public final Button shareLine;

  @NonNull
  public final Button shareMessenger;

  @NonNull
  public final Button shareTwitter;

  @NonNull
  public final Button shareVk;

  @NonNull
  public final Button shareWhatsapp;

  @NonNull
  public final LinearLayout viewParent;

  /**
   * Private so the only way to build a binding is bind, which has already checked each argument
   * for null.
   */
  private ShareBinding(@NonNull RelativeLayout rootView, @NonNull Button shareFacebook,
      @NonNull Button shareInstagram, @NonNull Button shareKakao, @NonNull Button shareLine,
      @NonNull Button shareMessenger, @NonNull Button shareTwitter, @NonNull Button shareVk,
      @NonNull Button shareWhatsapp, @NonNull LinearLayout viewParent) {
    this.rootView = rootView;
    this.shareFacebook = shareFacebook;
    this.shareInstagram = shareInstagram;
    this.shareKakao = shareKakao;
    this.shareLine = shareLine;
    this.shareMessenger = shareMessenger;
    this.shareTwitter = shareTwitter;
    this.shareVk = shareVk;
    this.shareWhatsapp = shareWhatsapp;
    this.viewParent = viewParent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the call returns the inflated root itself, not parent; parent
    // still provides layout params when present.
    View root = inflater.inflate(R.layout.share, parent, false);
    if (attachToParent) {
      // When attachToParent is true parent must be non-null, as addView is called on it without a
      // check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding that view's ID.
    int id;
    missingId: {
      // id is reassigned before each lookup so that, on a break, it holds the ID that failed; for
      // example, if the first four buttons resolve but share_messenger does not, the message names
      // share_messenger.
      id = R.id.share_facebook;
      Button shareFacebook = ViewBindings.findChildViewById(rootView, id);
      if (shareFacebook == null) {
        break missingId;
      }

      id = R.id.share_instagram;
      Button shareInstagram = ViewBindings.findChildViewById(rootView, id);
      if (shareInstagram == null) {
        break missingId;
      }

      id = R.id.share_kakao;
      Button shareKakao = ViewBindings.findChildViewById(rootView, id);
      if (shareKakao == null) {
        break missingId;
      }

      id = R.id.share_line;
      Button shareLine = ViewBindings.findChildViewById(rootView, id);
      if (shareLine == null) {
        break missingId;
      }

      id = R.id.share_messenger;
      Button shareMessenger = ViewBindings.findChildViewById(rootView, id);
      if (shareMessenger == null) {
        break missingId;
      }

      id = R.id.share_twitter;
      Button shareTwitter = ViewBindings.findChildViewById(rootView, id);
      if (shareTwitter == null) {
        break missingId;
      }

      id = R.id.share_vk;
      Button shareVk = ViewBindings.findChildViewById(rootView, id);
      if (shareVk == null) {
        break missingId;
      }

      id = R.id.share_whatsapp;
      Button shareWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (shareWhatsapp == null) {
        break missingId;
      }

      // The container is looked up last, so a layout missing both a button and view_parent reports
      // the button.
      id = R.id.view_parent;
      LinearLayout viewParent = ViewBindings.findChildViewById(rootView, id);
      if (viewParent == null) {
        break missingId;
      }

      // Reached only after all nine lookups returned views.
      return new ShareBinding((RelativeLayout) rootView, shareFacebook, shareInstagram, shareKakao,
          shareLine, shareMessenger, shareTwitter, shareVk, shareWhatsapp, viewParent);
    }
    // getResourceName gives the readable resource name for the message; for an ID these resources
    // do not know, it throws Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
