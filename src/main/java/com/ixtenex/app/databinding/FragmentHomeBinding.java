/*
 * Wraps the home screen's inflated view tree in typed, final references so callers reach each
 * widget and each nested card or state binding without repeated lookups. Either inflate overload
 * inflates R.layout.fragment_home and hands the root to bind. bind finds every required view by
 * id, wraps the card and state containers in their own bindings, and passes everything to the
 * private constructor in one call. An instance exists only once every lookup has succeeded;
 * otherwise bind throws, naming the first missing id. getRoot returns the FrameLayout root that
 * callers attach or show as the screen's view.
 */
package com.ixtenex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtenex.app.R;

/**
 * Every field is final and set once in the constructor, so inflating the layout again requires a
 * new binding rather than updating this one.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows ViewBinding's View return type to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout btnAddMoney;

  @NonNull
  public final ImageButton btnClearMarketSearch;

  @NonNull
  public final LinearLayout btnGameAviator;

  @NonNull
  public final LinearLayout btnGameMines;

  @NonNull
  public final LinearLayout btnGamePlinko;

  @NonNull
  public final LinearLayout btnGameRoulette;

  @NonNull
  public final LinearLayout btnGameTeenPatti;

  @NonNull
  public final LinearLayout btnWithdraw;

  /**
   * Nested binding for an included card container; the card's inner views are reached through this
   * object, not through fields here. cardWhatsapp uses the same binding type, so both cards expose
   * the same set of child fields.
   */
  @NonNull
  public final ItemHomeSpecialCardBinding cardStarline;

  @NonNull
  public final ItemHomeSpecialCardBinding cardWhatsapp;

  /**
   * The four filter chips are plain TextViews; this class holds no selection state for them, so
   * whichever chip is active is tracked by the caller.
   */
  @NonNull
  public final TextView chipFilterAll;

  @NonNull
  public final TextView chipFilterGali;

  @NonNull
  public final TextView chipFilterOpen;

  @NonNull
  public final TextView chipFilterStarline;

  @NonNull
  public final EditText etMarketSearch;

  @NonNull
  public final ImageView ivGameAviator;

  @NonNull
  public final ImageView ivGameMines;

  @NonNull
  public final ImageView ivGamePlinko;

  @NonNull
  public final ImageView ivGameRoulette;

  @NonNull
  public final ImageView ivGameTeenPatti;

  @NonNull
  public final LinearLayout layoutInstantGames;

  @NonNull
  public final LinearLayout marketSearchWrap;

  @NonNull
  public final LinearLayout marketsList;

  /**
   * Hosts the empty, error and skeleton state views. This binding only stores it and
   * leaves showing or hiding each state to the caller.
   */
  @NonNull
  public final FrameLayout marketsStateHost;

  @NonNull
  public final RecyclerView rvBanners;

  /**
   * Like stateError and stateSkeleton, this holds a binding for the container found by its id
   * rather than the raw view, so callers reach the state's inner widgets through it.
   */
  @NonNull
  public final ViewStateEmptyBinding stateEmpty;

  @NonNull
  public final ViewStateErrorBinding stateError;

  @NonNull
  public final ViewStateSkeletonBinding stateSkeleton;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvMarketSearchHint;

  @NonNull
  public final TextView tvNotice;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * Many parameters share a type (several LinearLayouts, TextViews and ImageViews), so the
   * argument order in bind must match this list exactly; swapping two of the same type would
   * compile and silently wire the wrong views to fields.
   */
  private FragmentHomeBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout btnAddMoney,
      @NonNull ImageButton btnClearMarketSearch, @NonNull LinearLayout btnGameAviator,
      @NonNull LinearLayout btnGameMines, @NonNull LinearLayout btnGamePlinko,
      @NonNull LinearLayout btnGameRoulette, @NonNull LinearLayout btnGameTeenPatti,
      @NonNull LinearLayout btnWithdraw, @NonNull ItemHomeSpecialCardBinding cardStarline,
      @NonNull ItemHomeSpecialCardBinding cardWhatsapp, @NonNull TextView chipFilterAll,
      @NonNull TextView chipFilterGali, @NonNull TextView chipFilterOpen,
      @NonNull TextView chipFilterStarline, @NonNull EditText etMarketSearch,
      @NonNull ImageView ivGameAviator, @NonNull ImageView ivGameMines,
      @NonNull ImageView ivGamePlinko, @NonNull ImageView ivGameRoulette,
      @NonNull ImageView ivGameTeenPatti, @NonNull LinearLayout layoutInstantGames,
      @NonNull LinearLayout marketSearchWrap, @NonNull LinearLayout marketsList,
      @NonNull FrameLayout marketsStateHost, @NonNull RecyclerView rvBanners,
      @NonNull ViewStateEmptyBinding stateEmpty, @NonNull ViewStateErrorBinding stateError,
      @NonNull ViewStateSkeletonBinding stateSkeleton, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvEmpty, @NonNull TextView tvMarketSearchHint, @NonNull TextView tvNotice) {
    this.rootView = rootView;
    this.btnAddMoney = btnAddMoney;
    this.btnClearMarketSearch = btnClearMarketSearch;
    this.btnGameAviator = btnGameAviator;
    this.btnGameMines = btnGameMines;
    this.btnGamePlinko = btnGamePlinko;
    this.btnGameRoulette = btnGameRoulette;
    this.btnGameTeenPatti = btnGameTeenPatti;
    this.btnWithdraw = btnWithdraw;
    this.cardStarline = cardStarline;
    this.cardWhatsapp = cardWhatsapp;
    this.chipFilterAll = chipFilterAll;
    this.chipFilterGali = chipFilterGali;
    this.chipFilterOpen = chipFilterOpen;
    this.chipFilterStarline = chipFilterStarline;
    this.etMarketSearch = etMarketSearch;
    this.ivGameAviator = ivGameAviator;
    this.ivGameMines = ivGameMines;
    this.ivGamePlinko = ivGamePlinko;
    this.ivGameRoulette = ivGameRoulette;
    this.ivGameTeenPatti = ivGameTeenPatti;
    this.layoutInstantGames = layoutInstantGames;
    this.marketSearchWrap = marketSearchWrap;
    this.marketsList = marketsList;
    this.marketsStateHost = marketsStateHost;
    this.rvBanners = rvBanners;
    this.stateEmpty = stateEmpty;
    this.stateError = stateError;
    this.stateSkeleton = stateSkeleton;
    this.swipeRefresh = swipeRefresh;
    this.tvEmpty = tvEmpty;
    this.tvMarketSearchHint = tvMarketSearchHint;
    this.tvNotice = tvNotice;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns exactly the view passed to bind, already typed as FrameLayout by the cast there.
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent from which to build the root's layout params,
    // and the root is not attached; the caller must add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout params are generated from it. attachToRoot stays
    // false because, with true, LayoutInflater returns the parent instead of the inflated root,
    // and bind needs the root. Attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // If attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Set before each lookup so that after a break it still names the view that was not found.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path after it. The block
    // always ends in a return when nothing is missing. Lookups run in a fixed order, so only the
    // first missing id is reported and the ones after it are never checked.
    missingId: {
      id = R.id.btnAddMoney;
      // findChildViewById searches the tree under rootView and returns null when no view has this
      // id. The result is assigned to the declared type without a check, so a view of another
      // class carrying this id fails with ClassCastException rather than a missing-view error.
      LinearLayout btnAddMoney = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMoney == null) {
        break missingId;
      }

      id = R.id.btnClearMarketSearch;
      ImageButton btnClearMarketSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearMarketSearch == null) {
        break missingId;
      }

      id = R.id.btnGameAviator;
      LinearLayout btnGameAviator = ViewBindings.findChildViewById(rootView, id);
      if (btnGameAviator == null) {
        break missingId;
      }

      id = R.id.btnGameMines;
      LinearLayout btnGameMines = ViewBindings.findChildViewById(rootView, id);
      if (btnGameMines == null) {
        break missingId;
      }

      id = R.id.btnGamePlinko;
      LinearLayout btnGamePlinko = ViewBindings.findChildViewById(rootView, id);
      if (btnGamePlinko == null) {
        break missingId;
      }

      id = R.id.btnGameRoulette;
      LinearLayout btnGameRoulette = ViewBindings.findChildViewById(rootView, id);
      if (btnGameRoulette == null) {
        break missingId;
      }

      id = R.id.btnGameTeenPatti;
      LinearLayout btnGameTeenPatti = ViewBindings.findChildViewById(rootView, id);
      if (btnGameTeenPatti == null) {
        break missingId;
      }

      id = R.id.btnWithdraw;
      LinearLayout btnWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw == null) {
        break missingId;
      }

      id = R.id.cardStarline;
      View cardStarline = ViewBindings.findChildViewById(rootView, id);
      if (cardStarline == null) {
        break missingId;
      }
      // The card binding is built only after the null check, so its bind never receives null. The
      // card's own child views are resolved by that binding, not here.
      ItemHomeSpecialCardBinding binding_cardStarline = ItemHomeSpecialCardBinding.bind(cardStarline);

      id = R.id.cardWhatsapp;
      View cardWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (cardWhatsapp == null) {
        break missingId;
      }
      ItemHomeSpecialCardBinding binding_cardWhatsapp = ItemHomeSpecialCardBinding.bind(cardWhatsapp);

      id = R.id.chipFilterAll;
      TextView chipFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterAll == null) {
        break missingId;
      }

      id = R.id.chipFilterGali;
      TextView chipFilterGali = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterGali == null) {
        break missingId;
      }

      id = R.id.chipFilterOpen;
      TextView chipFilterOpen = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterOpen == null) {
        break missingId;
      }

      id = R.id.chipFilterStarline;
      TextView chipFilterStarline = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterStarline == null) {
        break missingId;
      }

      id = R.id.etMarketSearch;
      EditText etMarketSearch = ViewBindings.findChildViewById(rootView, id);
      if (etMarketSearch == null) {
        break missingId;
      }

      id = R.id.ivGameAviator;
      ImageView ivGameAviator = ViewBindings.findChildViewById(rootView, id);
      if (ivGameAviator == null) {
        break missingId;
      }

      id = R.id.ivGameMines;
      ImageView ivGameMines = ViewBindings.findChildViewById(rootView, id);
      if (ivGameMines == null) {
        break missingId;
      }

      id = R.id.ivGamePlinko;
      ImageView ivGamePlinko = ViewBindings.findChildViewById(rootView, id);
      if (ivGamePlinko == null) {
        break missingId;
      }

      id = R.id.ivGameRoulette;
      ImageView ivGameRoulette = ViewBindings.findChildViewById(rootView, id);
      if (ivGameRoulette == null) {
        break missingId;
      }

      id = R.id.ivGameTeenPatti;
      ImageView ivGameTeenPatti = ViewBindings.findChildViewById(rootView, id);
      if (ivGameTeenPatti == null) {
        break missingId;
      }

      id = R.id.layoutInstantGames;
      LinearLayout layoutInstantGames = ViewBindings.findChildViewById(rootView, id);
      if (layoutInstantGames == null) {
        break missingId;
      }

      id = R.id.marketSearchWrap;
      LinearLayout marketSearchWrap = ViewBindings.findChildViewById(rootView, id);
      if (marketSearchWrap == null) {
        break missingId;
      }

      id = R.id.marketsList;
      LinearLayout marketsList = ViewBindings.findChildViewById(rootView, id);
      if (marketsList == null) {
        break missingId;
      }

      id = R.id.marketsStateHost;
      FrameLayout marketsStateHost = ViewBindings.findChildViewById(rootView, id);
      if (marketsStateHost == null) {
        break missingId;
      }

      id = R.id.rvBanners;
      RecyclerView rvBanners = ViewBindings.findChildViewById(rootView, id);
      if (rvBanners == null) {
        break missingId;
      }

      id = R.id.stateEmpty;
      View stateEmpty = ViewBindings.findChildViewById(rootView, id);
      if (stateEmpty == null) {
        break missingId;
      }
      // Same order as the cards: find the included container, check it, then wrap it. A missing
      // state container is reported by its outer id, for example stateEmpty.
      ViewStateEmptyBinding binding_stateEmpty = ViewStateEmptyBinding.bind(stateEmpty);

      id = R.id.stateError;
      View stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }
      ViewStateErrorBinding binding_stateError = ViewStateErrorBinding.bind(stateError);

      id = R.id.stateSkeleton;
      View stateSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (stateSkeleton == null) {
        break missingId;
      }
      ViewStateSkeletonBinding binding_stateSkeleton = ViewStateSkeletonBinding.bind(stateSkeleton);

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvMarketSearchHint;
      TextView tvMarketSearchHint = ViewBindings.findChildViewById(rootView, id);
      if (tvMarketSearchHint == null) {
        break missingId;
      }

      id = R.id.tvNotice;
      TextView tvNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvNotice == null) {
        break missingId;
      }

      // Reached only when all ids resolved. The cast requires rootView to be a FrameLayout, the
      // root of fragment_home; passing any other view type throws ClassCastException here even if
      // every id was found.
      return new FragmentHomeBinding((FrameLayout) rootView, btnAddMoney, btnClearMarketSearch,
          btnGameAviator, btnGameMines, btnGamePlinko, btnGameRoulette, btnGameTeenPatti, btnWithdraw,
          binding_cardStarline, binding_cardWhatsapp, chipFilterAll, chipFilterGali, chipFilterOpen,
          chipFilterStarline, etMarketSearch, ivGameAviator, ivGameMines, ivGamePlinko, ivGameRoulette,
          ivGameTeenPatti, layoutInstantGames, marketSearchWrap, marketsList, marketsStateHost,
          rvBanners, binding_stateEmpty, binding_stateError, binding_stateSkeleton, swipeRefresh,
          tvEmpty, tvMarketSearchHint, tvNotice);
    }
    // Reached only by a break, so id holds the resource that failed. getResourceName gives its
    // full package:type/name form, e.g. "com.ixtenex.app:id/tvNotice".
    String missingId = rootView.getResources().getResourceName(id);
    // The label and this local share the name missingId without conflict, since Java keeps labels
    // and variables in separate namespaces. NullPointerException is unchecked, so callers of bind
    // or inflate need no try block but get a crash when the layout and this class disagree.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
