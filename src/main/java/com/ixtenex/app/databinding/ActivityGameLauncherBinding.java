/*
 * Binds the game launcher layout. inflate builds the tree and passes it to bind, which checks each
 * required child by id and hands them to the private constructor. The root FrameLayout is held
 * twice, as rootView for getRoot and as gameContainer, because gameContainer is the root itself.
 * Callers get the web view, the progress bar, the exit, retry and close buttons, and the error
 * panel with its message as public fields. A missing id fails at bind time with a
 * NullPointerException that names it.
 */
package com.ixtenex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtenex.app.R;

/** Binding for activity_game_launcher.xml. */
public final class ActivityGameLauncherBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCloseError;

  @NonNull
  public final ImageButton btnExitGame;

  @NonNull
  public final Button btnRetryGame;

  @NonNull
  public final FrameLayout gameContainer;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final WebView webView;

  private ActivityGameLauncherBinding(@NonNull FrameLayout rootView, @NonNull Button btnCloseError,
      @NonNull ImageButton btnExitGame, @NonNull Button btnRetryGame,
      @NonNull FrameLayout gameContainer, @NonNull LinearLayout layoutError,
      @NonNull ProgressBar progressBar, @NonNull TextView tvErrorMessage,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnCloseError = btnCloseError;
    this.btnExitGame = btnExitGame;
    this.btnRetryGame = btnRetryGame;
    this.gameContainer = gameContainer;
    this.layoutError = layoutError;
    this.progressBar = progressBar;
    this.tvErrorMessage = tvErrorMessage;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameLauncherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameLauncherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here and is done by hand below, so bind gets the layout root rather
    // than the parent that an attaching inflate returns.
    View root = inflater.inflate(R.layout.activity_game_launcher, parent, false);
    // attachToParent true requires a non-null parent, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameLauncherBinding bind(@NonNull View rootView) {
    // id holds the id being looked up, so a break out of the labeled block leaves it naming the
    // missing view.
    int id;
    missingId: {
      id = R.id.btnCloseError;
      Button btnCloseError = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseError == null) {
        break missingId;
      }

      id = R.id.btnExitGame;
      ImageButton btnExitGame = ViewBindings.findChildViewById(rootView, id);
      if (btnExitGame == null) {
        break missingId;
      }

      id = R.id.btnRetryGame;
      Button btnRetryGame = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryGame == null) {
        break missingId;
      }

      // gameContainer is the root view, which a search below rootView would not find, so it is
      // taken by a cast instead. This cast runs before the lookups that follow it. So a root that
      // is not a FrameLayout throws ClassCastException here, even if a later id is also missing.
      FrameLayout gameContainer = (FrameLayout) rootView;

      id = R.id.layoutError;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // This is reached only when every lookup succeeded; rootView and gameContainer are the same
      // object.
      return new ActivityGameLauncherBinding((FrameLayout) rootView, btnCloseError, btnExitGame,
          btnRetryGame, gameContainer, layoutError, progressBar, tvErrorMessage, webView);
    }
    // getResourceName turns the failed id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
