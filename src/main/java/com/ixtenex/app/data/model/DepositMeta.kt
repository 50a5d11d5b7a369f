/*
 * Holds the deposit settings that Gson reads from JSON: the minimum amount, which payment routes
 * are switched on (QR, UPI, UPI intent, bank transfer, gateway) with their details, bonus rates
 * and preset quick amounts. Each field maps to the snake_case key in its SerializedName
 * annotation.
 */
package com.ixtenex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin emits a no-argument constructor and Gson
 * starts from these values. A missing key leaves minDeposit at 100.0, each enabled flag false, the
 * bonus rates at 0.0 and the rest null.
 */
data class DepositMeta(
    @SerializedName("min_deposit") val minDeposit: Double = 100.0,
    @SerializedName("upi") val upi: String? = null,
    @SerializedName("upi_name") val upiName: String? = null,
    @SerializedName("qr") val qr: String? = null,
    @SerializedName("qr_enabled") val qrEnabled: Boolean = false,
    @SerializedName("upi_enabled") val upiEnabled: Boolean = false,
    @SerializedName("bank_enabled") val bankEnabled: Boolean = false,
    @SerializedName("bank_name") val bankName: String? = null,
    @SerializedName("account_no") val accountNo: String? = null,
    @SerializedName("ifsc") val ifsc: String? = null,
    @SerializedName("payment_modes") val paymentModes: List<String>? = null,
    @SerializedName("whatsapp") val whatsapp: String? = null,
    @SerializedName("quick_amounts") val quickAmounts: List<Int>? = null,
    @SerializedName("formatted_balance") val formattedBalance: String? = null,
    @SerializedName("mobile") val mobile: String? = null,
    @SerializedName("upi_intent_enabled") val upiIntentEnabled: Boolean = false,
    @SerializedName("note") val note: String? = null,
    @SerializedName("signup_bonus_amount") val signupBonusAmount: Double = 0.0,
    @SerializedName("first_deposit_bonus_percent") val firstDepositBonusPercent: Double = 0.0,
    @SerializedName("every_deposit_bonus_percent") val everyDepositBonusPercent: Double = 0.0,
    @SerializedName("bonus") val bonus: DepositBonusInfo? = null,
    @SerializedName("gateway_enabled") val gatewayEnabled: Boolean = false,
    @SerializedName("gateway_name") val gatewayName: String? = null
)
