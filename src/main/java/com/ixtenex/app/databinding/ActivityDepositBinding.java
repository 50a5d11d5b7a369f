/*
 * Binds the deposit layout's views to typed fields. inflate builds the view tree and passes it to
 * bind, which finds seventeen child views by id. bind then passes them, with the root cast to
 * ScrollView, to the private constructor. Callers reach the amount and UTR inputs, the pay and
 * submit buttons, the bank, QR and UTR panels and the text views through the public fields. A
 * layout that lacks any of these ids fails at bind time with a NullPointerException naming that
 * id, rather than later at first use.
 */
package com.ixtenex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtenex.app.R;

/** Binding for activity_deposit.xml. */
public final class ActivityDepositBinding implements ViewBinding {
  /**
   * The inflated root, kept private and exposed only through getRoot, which returns it typed as
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnPayBank;

  @NonNull
  public final Button btnPayGateway;

  @NonNull
  public final Button btnPayQr;

  @NonNull
  public final Button btnPayUpi;

  @NonNull
  public final Button btnSubmitUtr;

  @NonNull
  public final EditText etAmount;

  @NonNull
  public final EditText etUtr;

  @NonNull
  public final ImageView ivQr;

  @NonNull
  public final LinearLayout panelBank;

  @NonNull
  public final LinearLayout panelQr;

  @NonNull
  public final LinearLayout panelUtr;

  @NonNull
  public final TextView tvAccountNo;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvBankName;

  @NonNull
  public final TextView tvIfsc;

  @NonNull
  public final TextView tvMinDeposit;

  @NonNull
  public final TextView tvOrderId;

  /**
   * The constructor is private, so instances come only from bind, which has already found every
   * view. Each field is therefore final and non-null for the binding's whole life.
   */
  private ActivityDepositBinding(@NonNull ScrollView rootView, @NonNull Button btnPayBank,
      @NonNull Button btnPayGateway, @NonNull Button btnPayQr, @NonNull Button btnPayUpi,
      @NonNull Button btnSubmitUtr, @NonNull EditText etAmount, @NonNull EditText etUtr,
      @NonNull ImageView ivQr, @NonNull LinearLayout panelBank, @NonNull LinearLayout panelQr,
      @NonNull LinearLayout panelUtr, @NonNull TextView tvAccountNo, @NonNull TextView tvBalance,
      @NonNull TextView tvBankName, @NonNull TextView tvIfsc, @NonNull TextView tvMinDeposit,
      @NonNull TextView tvOrderId) {
    this.rootView = rootView;
    this.btnPayBank = btnPayBank;
    this.btnPayGateway = btnPayGateway;
    this.btnPayQr = btnPayQr;
    this.btnPayUpi = btnPayUpi;
    this.btnSubmitUtr = btnSubmitUtr;
    this.etAmount = etAmount;
    this.etUtr = etUtr;
    this.ivQr = ivQr;
    this.panelBank = panelBank;
    this.panelQr = panelQr;
    this.panelUtr = panelUtr;
    this.tvAccountNo = tvAccountNo;
    this.tvBalance = tvBalance;
    this.tvBankName = tvBankName;
    this.tvIfsc = tvIfsc;
    this.tvMinDeposit = tvMinDeposit;
    this.tvOrderId = tvOrderId;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * This form inflates with no parent, so the root's layout_ attributes get no container to build
   * params for. Use the three-argument form when the root will be added to a container.
   */
  @NonNull
  public static ActivityDepositBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDepositBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that the root's layout_ attributes become params for that parent,
    // but attach is always false. Attaching is done by hand below, so that bind receives the
    // layout root itself rather than the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.activity_deposit, parent, false);
    // attachToParent true requires a non-null parent; with a null parent, addView is called on
    // null and throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDepositBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so when a lookup fails and breaks out of the labeled
    // block, id still holds the missing view's id for the message below.
    int id;
    missingId: {
      // The lookups run in a fixed order and stop at the first miss, so only the first absent id
      // is reported. For example, if both etAmount and tvIfsc are missing, the error names
      // etAmount.
      id = R.id.btnPayBank;
      Button btnPayBank = ViewBindings.findChildViewById(rootView, id);
      if (btnPayBank == null) {
        break missingId;
      }

      id = R.id.btnPayGateway;
      Button btnPayGateway = ViewBindings.findChildViewById(rootView, id);
      if (btnPayGateway == null) {
        break missingId;
      }

      id = R.id.btnPayQr;
      Button btnPayQr = ViewBindings.findChildViewById(rootView, id);
      if (btnPayQr == null) {
        break missingId;
      }

      id = R.id.btnPayUpi;
      Button btnPayUpi = ViewBindings.findChildViewById(rootView, id);
      if (btnPayUpi == null) {
        break missingId;
      }

      id = R.id.btnSubmitUtr;
      Button btnSubmitUtr = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitUtr == null) {
        break missingId;
      }

      id = R.id.etAmount;
      EditText etAmount = ViewBindings.findChildViewById(rootView, id);
      if (etAmount == null) {
        break missingId;
      }

      id = R.id.etUtr;
      EditText etUtr = ViewBindings.findChildViewById(rootView, id);
      if (etUtr == null) {
        break missingId;
      }

      id = R.id.ivQr;
      ImageView ivQr = ViewBindings.findChildViewById(rootView, id);
      if (ivQr == null) {
        break missingId;
      }

      id = R.id.panelBank;
      LinearLayout panelBank = ViewBindings.findChildViewById(rootView, id);
      if (panelBank == null) {
        break missingId;
      }

      id = R.id.panelQr;
      LinearLayout panelQr = ViewBindings.findChildViewById(rootView, id);
      if (panelQr == null) {
        break missingId;
      }

      id = R.id.panelUtr;
      LinearLayout panelUtr = ViewBindings.findChildViewById(rootView, id);
      if (panelUtr == null) {
        break missingId;
      }

      id = R.id.tvAccountNo;
      TextView tvAccountNo = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountNo == null) {
        break missingId;
      }

      id = R.id.tvBalance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tvBankName;
      TextView tvBankName = ViewBindings.findChildViewById(rootView, id);
      if (tvBankName == null) {
        break missingId;
      }

      id = R.id.tvIfsc;
      TextView tvIfsc = ViewBindings.findChildViewById(rootView, id);
      if (tvIfsc == null) {
        break missingId;
      }

      id = R.id.tvMinDeposit;
      TextView tvMinDeposit = ViewBindings.findChildViewById(rootView, id);
      if (tvMinDeposit == null) {
        break missingId;
      }

      id = R.id.tvOrderId;
      TextView tvOrderId = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderId == null) {
        break missingId;
      }

      // This is reached only when all seventeen lookups succeeded. The cast throws
      // ClassCastException if the layout's root is not a ScrollView.
      return new ActivityDepositBinding((ScrollView) rootView, btnPayBank, btnPayGateway, btnPayQr,
          btnPayUpi, btnSubmitUtr, etAmount, etUtr, ivQr, panelBank, panelQr, panelUtr, tvAccountNo,
          tvBalance, tvBankName, tvIfsc, tvMinDeposit, tvOrderId);
    }
    // getResourceName gives the full resource name (package, type and entry), so the message shows
    // exactly which id the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
