/*
 * Creates a deposit of the given amount by the given method and sends the user on to pay. It
 * disables and relabels the chosen pay button, asks the API to create the deposit, and stores the
 * returned order id in orderId. For "gateway" it opens an external UPI chooser or payment page and
 * stops. Other methods show the UTR panel and, for QR or bank, its extra panel. Every path,
 * including errors and early returns, passes through the finally block that restores all four
 * buttons.
 */
package com.ixtenex.app.ui.wallet

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.ixtenex.app.R
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.data.api.RetrofitClient

/**
 * Must run in a coroutine. An exception from the request or the UI work is caught below and shows
 * the network error toast.
 */
internal suspend fun DepositActivity.doCreateDeposit(method: String, amount: Double) {
    try {
        // Any method other than "gateway", "upi" or "qr" locks the bank button, but the bank panel
        // later appears only for exactly "bank".
        when (method) {
            "gateway" -> { b.btnPayGateway.isEnabled = false; b.btnPayGateway.text = "Opening Gateway…" }
            "upi" -> { b.btnPayUpi.isEnabled = false; b.btnPayUpi.text = "Opening UPI…" }
            "qr" -> { b.btnPayQr.isEnabled = false; b.btnPayQr.text = "Creating…" }
            else -> { b.btnPayBank.isEnabled = false; b.btnPayBank.text = "Creating…" }
        }

        val api = RetrofitClient.api(IxteNexApp.instance.prefs)
        val res = api.depositCreate(amount.toString(), method)
        val body = res.body()

        // A failed response, a missing body, success false or missing data all stop here. The
        // server message is shown when a body exists.
        if (!res.isSuccessful || body == null || !body.success || body.data == null) {
            val msg = body?.message ?: "Could not start deposit"
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            return
        }

        val d = body.data
        // A missing order id becomes "", so the order line below reads "Order:  · ₹…".
        orderId = d.orderId ?: ""

        if (method == "gateway") {
            // Prefer the UPI app chooser; fall back to the hosted payment page.
            val intentUri = d.upiIntent?.takeIf { it.isNotBlank() }
            val fullUrl = d.paymentUrl.orEmpty()
            if (intentUri != null) {
                try {
                    // This is set before startActivity, so it is still true when the chooser
                    // launch throws and the catch tries the page URL.
                    openedGateway = true
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(intentUri))
                    startActivity(Intent.createChooser(
                        intent,
                        "Pay ₹${amount.toInt()} via UPI (PhonePe, GPay, Paytm)"
                    ))
                    Toast.makeText(
                        this,
                        "Choose PhonePe, Google Pay, or Paytm to complete payment!",
                        Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                    // If the chooser fails and there is no page URL, openedGateway stays true and
                    // no toast appears.
                    if (fullUrl.isNotBlank()) {
                        openedGateway = true
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl)))
                    }
                }
            } else if (fullUrl.isNotBlank()) {
                try {
                    openedGateway = true
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl)))
                    Toast.makeText(
                        this,
                        "Complete payment in the browser/UPI app. Points will be added automatically!",
                        Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                    openedGateway = false
                    Toast.makeText(this, "Could not open payment window: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            return
        }

        b.panelUtr.visibility = View.VISIBLE
        // formattedAmount is used when present; otherwise the raw Double prints, e.g. 500.0.
        b.tvOrderId.text = "Order: $orderId · ₹${d.formattedAmount ?: amount}"

        val upiIntent = d.upiIntent.orEmpty()

        if (method == "upi" && upiIntent.isNotBlank()) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(upiIntent)))
            } catch (e: Exception) {
                // The UTR panel is already visible, so a manual payment can still be recorded.
                Toast.makeText(this, "No UPI app found. Pay manually to $upiId and submit UTR.", Toast.LENGTH_LONG).show()
            }
        }

        if (method == "qr") {
            b.panelQr.visibility = View.VISIBLE
            // Falls back to qrUrl when the server QR is null or blank; if both are blank, no image
            // loads.
            val qrShow = d.qr?.takeIf { it.isNotBlank() } ?: qrUrl
            if (qrShow.isNotBlank()) {
                Glide.with(this).load(qrShow).fitCenter().into(b.ivQr)
            }
        }
        if (method == "bank") b.panelBank.visibility = View.VISIBLE

        Toast.makeText(this, "After payment, enter UTR below", Toast.LENGTH_LONG).show()

    } catch (e: Exception) {
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
    } finally {
        b.btnPayGateway.isEnabled = true
        b.btnPayGateway.text = "Proceed to Instant Pay"
        // Unlike the other three buttons, UPI is re-enabled only when upiEnabled is true and upiId
        // is non-blank.
        b.btnPayUpi.isEnabled = upiEnabled && upiId.isNotBlank()
        b.btnPayUpi.text = "Pay with UPI App"
        b.btnPayQr.isEnabled = true
        b.btnPayQr.text = "I Paid via QR — Continue"
        b.btnPayBank.isEnabled = true
        b.btnPayBank.text = "I Paid via Bank — Continue"
    }
}
