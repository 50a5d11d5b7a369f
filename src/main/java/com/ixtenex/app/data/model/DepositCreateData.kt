package com.ixtenex.app.data.model

import com.google.gson.annotations.SerializedName

/** Deposit-create reply; every field is nullable, so a partial reply still parses. */
data class DepositCreateData(
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("upi_intent") val upiIntent: String? = null,
    @SerializedName("payment_url") val paymentUrl: String? = null,
    @SerializedName("formatted_amount") val formattedAmount: String? = null,
    @SerializedName("qr") val qr: String? = null
)
