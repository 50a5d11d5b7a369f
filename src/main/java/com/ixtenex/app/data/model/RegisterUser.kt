/*
 * The user part of the register reply; every field is nullable with a null default, so an absent
 * key stays null.
 */
package com.ixtenex.app.data.model

import com.google.gson.annotations.SerializedName

data class RegisterUser(
    @SerializedName("name") val name: String? = null,
    @SerializedName("mobile") val mobile: String? = null,
    @SerializedName("formatted_balance") val formattedBalance: String? = null
)
