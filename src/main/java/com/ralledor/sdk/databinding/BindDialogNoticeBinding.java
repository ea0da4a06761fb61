/*
 * Wraps the bind_dialog_notice layout, whose LinearLayout root holds a continuePlay text view and
 * an immediateAssociation LinearLayout. inflate creates the view tree and hands it to bind, which
 * looks up both children by id and builds the binding only when both exist.
 */
package com.ralledor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralledor.sdk.R;

public final class BindDialogNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView continuePlay;

  @NonNull
  public final LinearLayout immediateAssociation;

  private BindDialogNoticeBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView continuePlay, @NonNull LinearLayout immediateAssociation) {
    this.rootView = rootView;
    this.continuePlay = continuePlay;
    this.immediateAssociation = immediateAssociation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BindDialogNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to the inflater with attachToRoot false gives the root the parent's layout
   * params without adding it. addView then attaches it, which needs a non-null parent when
   * attachToParent is true.
   */
  @NonNull
  public static BindDialogNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bind_dialog_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * continue_play is checked before immediate_association, so if both are missing only
   * continue_play appears in the NullPointerException. The root must be a LinearLayout for the
   * cast on success.
   */
  @NonNull
  public static BindDialogNoticeBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing required view.
    int id;
    missingId: {
      id = R.id.continue_play;
      AppCompatTextView continuePlay = ViewBindings.findChildViewById(rootView, id);
      if (continuePlay == null) {
        break missingId;
      }

      id = R.id.immediate_association;
      LinearLayout immediateAssociation = ViewBindings.findChildViewById(rootView, id);
      if (immediateAssociation == null) {
        break missingId;
      }

      return new BindDialogNoticeBinding((LinearLayout) rootView, continuePlay,
          immediateAssociation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
