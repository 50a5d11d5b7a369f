package com.ixtenex.app.data.model

import com.google.gson.annotations.SerializedName

/** Standard API reply: { success, message?, data? } */
data class ApiResponse<T>(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data")    val data: T? = null
)
