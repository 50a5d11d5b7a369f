/*
 * Binds the registration layout. inflate builds the tree and passes it to bind, which finds ten
 * child views by id and hands them, with the root cast to ScrollView, to the private constructor.
 * Callers reach the name, mobile, OTP, password and referral inputs, the send-OTP, register and
 * password-toggle buttons, and the error and back-to-login texts through the public fields. A
 * layout missing any of these ids fails inside bind with a NullPointerException naming the first
 * one missing.
 */
package com.ixtenex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtenex.app.R;

/** Binding for activity_register.xml. */
public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final Button btnSendOtp;

  @NonNull
  public final ImageButton btnTogglePassword;

  @NonNull
  public final EditText etFullName;

  @NonNull
  public final EditText etMobile;

  @NonNull
  public final EditText etOtp;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etRef;

  @NonNull
  public final TextView tvBackLogin;

  @NonNull
  public final TextView tvError;

  /**
   * The constructor is private, so every binding comes from bind with all ten views already found
   * and non-null.
   */
  private ActivityRegisterBinding(@NonNull ScrollView rootView, @NonNull Button btnRegister,
      @NonNull Button btnSendOtp, @NonNull ImageButton btnTogglePassword,
      @NonNull EditText etFullName, @NonNull EditText etMobile, @NonNull EditText etOtp,
      @NonNull EditText etPassword, @NonNull EditText etRef, @NonNull TextView tvBackLogin,
      @NonNull TextView tvError) {
    this.rootView = rootView;
    this.btnRegister = btnRegister;
    this.btnSendOtp = btnSendOtp;
    this.btnTogglePassword = btnTogglePassword;
    this.etFullName = etFullName;
    this.etMobile = etMobile;
    this.etOtp = etOtp;
    this.etPassword = etPassword;
    this.etRef = etRef;
    this.tvBackLogin = tvBackLogin;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // This form inflates with no parent, so the root's layout_ attributes give no params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so bind sees the layout root, not the parent an attaching inflate
    // would return. Attaching, when asked for, follows by hand.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    // attachToParent true needs a non-null parent; otherwise addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so it still names the missing view after a break out of
    // the block.
    int id;
    missingId: {
      id = R.id.btnRegister;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.btnSendOtp;
      Button btnSendOtp = ViewBindings.findChildViewById(rootView, id);
      if (btnSendOtp == null) {
        break missingId;
      }

      // The toggle is looked up as an ImageButton, and the assignment casts the result. A view of
      // another type under this id fails with ClassCastException rather than a missing-view error.
      id = R.id.btnTogglePassword;
      ImageButton btnTogglePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePassword == null) {
        break missingId;
      }

      id = R.id.etFullName;
      EditText etFullName = ViewBindings.findChildViewById(rootView, id);
      if (etFullName == null) {
        break missingId;
      }

      id = R.id.etMobile;
      EditText etMobile = ViewBindings.findChildViewById(rootView, id);
      if (etMobile == null) {
        break missingId;
      }

      id = R.id.etOtp;
      EditText etOtp = ViewBindings.findChildViewById(rootView, id);
      if (etOtp == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etRef;
      EditText etRef = ViewBindings.findChildViewById(rootView, id);
      if (etRef == null) {
        break missingId;
      }

      id = R.id.tvBackLogin;
      TextView tvBackLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvBackLogin == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      // This is reached only when all ten lookups succeeded; the cast throws ClassCastException if
      // the root is not a ScrollView.
      return new ActivityRegisterBinding((ScrollView) rootView, btnRegister, btnSendOtp,
          btnTogglePassword, etFullName, etMobile, etOtp, etPassword, etRef, tvBackLogin, tvError);
    }
    // getResourceName turns the failed id into its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
