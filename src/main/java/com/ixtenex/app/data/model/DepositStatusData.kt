/*
 * Carries the state of one deposit order as Gson reads it, including the paid flag and the
 * resulting balance, both raw and preformatted.
 */
package com.ixtenex.app.data.model

import com.google.gson.annotations.SerializedName

data class DepositStatusData(
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("is_paid") val isPaid: Boolean? = null,
    @SerializedName("amount") val amount: Double? = null,
    @SerializedName("balance") val balance: Double? = null,
    @SerializedName("formatted_balance") val formattedBalance: String? = null
)
