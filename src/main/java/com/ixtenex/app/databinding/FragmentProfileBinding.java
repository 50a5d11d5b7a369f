/*
 * Binds the profile screen's view tree, rooted at a NestedScrollView, to typed final fields. It
 * uses the same flow as the home binding: inflate loads R.layout.fragment_profile, bind resolves
 * each id in order and wraps every tile container in an ItemWalletTileBinding, and the private
 * constructor stores the results. All seven tiles share one binding type, so each exposes the same
 * child fields and differs only in the container it wraps. A missing id makes bind throw before
 * any instance is created.
 */
package com.ixtenex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtenex.app.R;

public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Only the bar view is held; its progress and max values are left to the caller.
   */
  @NonNull
  public final ProgressBar progressLevel;

  @NonNull
  public final ItemWalletTileBinding tileAppLock;

  @NonNull
  public final ItemWalletTileBinding tileAppUpdate;

  @NonNull
  public final ItemWalletTileBinding tileBank;

  @NonNull
  public final ItemWalletTileBinding tileEdit;

  @NonNull
  public final ItemWalletTileBinding tileLogout;

  @NonNull
  public final ItemWalletTileBinding tileMpin;

  @NonNull
  public final ItemWalletTileBinding tileNotif;

  @NonNull
  public final TextView tvAvatar;

  @NonNull
  public final TextView tvBal;

  @NonNull
  public final TextView tvLevel;

  @NonNull
  public final TextView tvMobile;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSpend;

  @NonNull
  public final TextView tvToGo;

  @NonNull
  public final TextView tvUserId;

  @NonNull
  public final TextView tvWon;

  /**
   * Reached only from bind. Seven parameters share the tile binding type and nine share TextView,
   * so a reordering here or in the call would compile and silently attach, say, the logout tile to
   * tileBank.
   */
  private FragmentProfileBinding(@NonNull NestedScrollView rootView,
      @NonNull ProgressBar progressLevel, @NonNull ItemWalletTileBinding tileAppLock,
      @NonNull ItemWalletTileBinding tileAppUpdate, @NonNull ItemWalletTileBinding tileBank,
      @NonNull ItemWalletTileBinding tileEdit, @NonNull ItemWalletTileBinding tileLogout,
      @NonNull ItemWalletTileBinding tileMpin, @NonNull ItemWalletTileBinding tileNotif,
      @NonNull TextView tvAvatar, @NonNull TextView tvBal, @NonNull TextView tvLevel,
      @NonNull TextView tvMobile, @NonNull TextView tvName, @NonNull TextView tvSpend,
      @NonNull TextView tvToGo, @NonNull TextView tvUserId, @NonNull TextView tvWon) {
    this.rootView = rootView;
    this.progressLevel = progressLevel;
    this.tileAppLock = tileAppLock;
    this.tileAppUpdate = tileAppUpdate;
    this.tileBank = tileBank;
    this.tileEdit = tileEdit;
    this.tileLogout = tileLogout;
    this.tileMpin = tileMpin;
    this.tileNotif = tileNotif;
    this.tvAvatar = tvAvatar;
    this.tvBal = tvBal;
    this.tvLevel = tvLevel;
    this.tvMobile = tvMobile;
    this.tvName = tvName;
    this.tvSpend = tvSpend;
    this.tvToGo = tvToGo;
    this.tvUserId = tvUserId;
    this.tvWon = tvWon;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the same view bind received, already cast to NestedScrollView, so callers can use
    // scroll methods without their own cast.
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller adds the returned root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned root is the inflated scroll view, not the parent.
    // Attaching happens through addView only when requested, which then needs a non-null parent or
    // it throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it identifies the view that was absent.
    int id;
    // The block either returns a complete binding or breaks with id set. Nothing after the first
    // failed lookup is examined.
    missingId: {
      id = R.id.progressLevel;
      // The result is typed without a check, so a view of another class with this id throws
      // ClassCastException rather than the missing-view error.
      ProgressBar progressLevel = ViewBindings.findChildViewById(rootView, id);
      if (progressLevel == null) {
        break missingId;
      }

      id = R.id.tileAppLock;
      View tileAppLock = ViewBindings.findChildViewById(rootView, id);
      if (tileAppLock == null) {
        break missingId;
      }
      // Wrapped only after the null check, so the tile binding never receives null. The tile
      // lookups run before the TextView lookups, so a missing tile is reported even when a text
      // view is also absent.
      ItemWalletTileBinding binding_tileAppLock = ItemWalletTileBinding.bind(tileAppLock);

      id = R.id.tileAppUpdate;
      View tileAppUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tileAppUpdate == null) {
        break missingId;
      }
      ItemWalletTileBinding binding_tileAppUpdate = ItemWalletTileBinding.bind(tileAppUpdate);

      id = R.id.tileBank;
      View tileBank = ViewBindings.findChildViewById(rootView, id);
      if (tileBank == null) {
        break missingId;
      }
      ItemWalletTileBinding binding_tileBank = ItemWalletTileBinding.bind(tileBank);

      id = R.id.tileEdit;
      View tileEdit = ViewBindings.findChildViewById(rootView, id);
      if (tileEdit == null) {
        break missingId;
      }
      ItemWalletTileBinding binding_tileEdit = ItemWalletTileBinding.bind(tileEdit);

      id = R.id.tileLogout;
      View tileLogout = ViewBindings.findChildViewById(rootView, id);
      if (tileLogout == null) {
        break missingId;
      }
      ItemWalletTileBinding binding_tileLogout = ItemWalletTileBinding.bind(tileLogout);

      id = R.id.tileMpin;
      View tileMpin = ViewBindings.findChildViewById(rootView, id);
      if (tileMpin == null) {
        break missingId;
      }
      ItemWalletTileBinding binding_tileMpin = ItemWalletTileBinding.bind(tileMpin);

      id = R.id.tileNotif;
      View tileNotif = ViewBindings.findChildViewById(rootView, id);
      if (tileNotif == null) {
        break missingId;
      }
      ItemWalletTileBinding binding_tileNotif = ItemWalletTileBinding.bind(tileNotif);

      id = R.id.tvAvatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tvBal;
      TextView tvBal = ViewBindings.findChildViewById(rootView, id);
      if (tvBal == null) {
        break missingId;
      }

      id = R.id.tvLevel;
      TextView tvLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvLevel == null) {
        break missingId;
      }

      id = R.id.tvMobile;
      TextView tvMobile = ViewBindings.findChildViewById(rootView, id);
      if (tvMobile == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvSpend;
      TextView tvSpend = ViewBindings.findChildViewById(rootView, id);
      if (tvSpend == null) {
        break missingId;
      }

      id = R.id.tvToGo;
      TextView tvToGo = ViewBindings.findChildViewById(rootView, id);
      if (tvToGo == null) {
        break missingId;
      }

      id = R.id.tvUserId;
      TextView tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      id = R.id.tvWon;
      TextView tvWon = ViewBindings.findChildViewById(rootView, id);
      if (tvWon == null) {
        break missingId;
      }

      // The cast requires the passed view to be a NestedScrollView, the root of fragment_profile;
      // any other view type throws ClassCastException even though every id resolved.
      return new FragmentProfileBinding((NestedScrollView) rootView, progressLevel, binding_tileAppLock,
          binding_tileAppUpdate, binding_tileBank, binding_tileEdit, binding_tileLogout,
          binding_tileMpin, binding_tileNotif, tvAvatar, tvBal, tvLevel, tvMobile, tvName, tvSpend,
          tvToGo, tvUserId, tvWon);
    }
    // getResourceName turns the int id into its package:type/name string, so a missing tvWon
    // yields a message ending in id/tvWon. The exception is unchecked and surfaces as a crash in
    // whichever caller ran inflate or bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
