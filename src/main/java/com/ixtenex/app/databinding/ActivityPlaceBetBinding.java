/*
 * Binds the place-bet layout. inflate builds the tree and passes it to bind, which finds fifteen
 * child views by id and hands them, with the root cast to LinearLayout, to the private
 * constructor. Callers reach the number, second-digit and points inputs, the place button, the
 * second-digit row, the swap control and the title, label, hint, note and badge texts through the
 * public fields. Field types follow the layout, not the names: btnBack is a TextView and
 * btnSwapHalf is a LinearLayout, so neither can be treated as a Button.
 */
package com.ixtenex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtenex.app.R;

/** Binding for activity_place_bet.xml. */
public final class ActivityPlaceBetBinding implements ViewBinding {
  /**
   * The inflated root, exposed only through getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final Button btnPlace;

  @NonNull
  public final LinearLayout btnSwapHalf;

  @NonNull
  public final EditText etDigit2;

  @NonNull
  public final EditText etNumber;

  @NonNull
  public final EditText etPoints;

  @NonNull
  public final LinearLayout rowDigit2;

  @NonNull
  public final TextView tvBetNote;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvLabel1;

  @NonNull
  public final TextView tvLabel2;

  @NonNull
  public final TextView tvSessionBadge;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvSwapHalfLabel;

  @NonNull
  public final TextView tvTitle;

  /**
   * The constructor is private, so a binding exists only after bind has found all fifteen views,
   * and each field is then non-null.
   */
  private ActivityPlaceBetBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull Button btnPlace, @NonNull LinearLayout btnSwapHalf, @NonNull EditText etDigit2,
      @NonNull EditText etNumber, @NonNull EditText etPoints, @NonNull LinearLayout rowDigit2,
      @NonNull TextView tvBetNote, @NonNull TextView tvHint, @NonNull TextView tvLabel1,
      @NonNull TextView tvLabel2, @NonNull TextView tvSessionBadge, @NonNull TextView tvSubtitle,
      @NonNull TextView tvSwapHalfLabel, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPlace = btnPlace;
    this.btnSwapHalf = btnSwapHalf;
    this.etDigit2 = etDigit2;
    this.etNumber = etNumber;
    this.etPoints = etPoints;
    this.rowDigit2 = rowDigit2;
    this.tvBetNote = tvBetNote;
    this.tvHint = tvHint;
    this.tvLabel1 = tvLabel1;
    this.tvLabel2 = tvLabel2;
    this.tvSessionBadge = tvSessionBadge;
    this.tvSubtitle = tvSubtitle;
    this.tvSwapHalfLabel = tvSwapHalfLabel;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlaceBetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no params; pass a parent when the root
    // will live in one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaceBetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives the layout root and not the parent. Attaching is then
    // done by hand.
    View root = inflater.inflate(R.layout.activity_place_bet, parent, false);
    // A true attachToParent with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlaceBetBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so breaking out of the labeled block leaves the missing view's
    // id here.
    int id;
    missingId: {
      // The lookups stop at the first miss. For example, if etNumber and tvTitle are both absent,
      // the message names etNumber, because it is looked up first.
      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnPlace;
      Button btnPlace = ViewBindings.findChildViewById(rootView, id);
      if (btnPlace == null) {
        break missingId;
      }

      // The generic result is cast at this assignment. If the layout gives this id to a view that
      // is not a LinearLayout, bind fails here with ClassCastException, not in the null check.
      id = R.id.btnSwapHalf;
      LinearLayout btnSwapHalf = ViewBindings.findChildViewById(rootView, id);
      if (btnSwapHalf == null) {
        break missingId;
      }

      id = R.id.etDigit2;
      EditText etDigit2 = ViewBindings.findChildViewById(rootView, id);
      if (etDigit2 == null) {
        break missingId;
      }

      id = R.id.etNumber;
      EditText etNumber = ViewBindings.findChildViewById(rootView, id);
      if (etNumber == null) {
        break missingId;
      }

      id = R.id.etPoints;
      EditText etPoints = ViewBindings.findChildViewById(rootView, id);
      if (etPoints == null) {
        break missingId;
      }

      id = R.id.rowDigit2;
      LinearLayout rowDigit2 = ViewBindings.findChildViewById(rootView, id);
      if (rowDigit2 == null) {
        break missingId;
      }

      id = R.id.tvBetNote;
      TextView tvBetNote = ViewBindings.findChildViewById(rootView, id);
      if (tvBetNote == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvLabel1;
      TextView tvLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel1 == null) {
        break missingId;
      }

      id = R.id.tvLabel2;
      TextView tvLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel2 == null) {
        break missingId;
      }

      id = R.id.tvSessionBadge;
      TextView tvSessionBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionBadge == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvSwapHalfLabel;
      TextView tvSwapHalfLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSwapHalfLabel == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This is reached only when all fifteen lookups succeeded; the cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new ActivityPlaceBetBinding((LinearLayout) rootView, btnBack, btnPlace, btnSwapHalf,
          etDigit2, etNumber, etPoints, rowDigit2, tvBetNote, tvHint, tvLabel1, tvLabel2,
          tvSessionBadge, tvSubtitle, tvSwapHalfLabel, tvTitle);
    }
    // The message carries the full resource name of the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
