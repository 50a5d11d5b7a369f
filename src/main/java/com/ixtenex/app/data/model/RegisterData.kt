package com.ixtenex.app.data.model

import com.google.gson.annotations.SerializedName

/** Register reply: the session token and the new user. */
data class RegisterData(
    @SerializedName("token") val token: String? = null,
    @SerializedName("user") val user: RegisterUser? = null
)
