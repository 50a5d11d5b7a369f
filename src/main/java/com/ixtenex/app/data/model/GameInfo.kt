/*
 * Pairs a game's numeric id with its name, read by Gson.
 */
package com.ixtenex.app.data.model

import com.google.gson.annotations.SerializedName

data class GameInfo(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = ""
)
