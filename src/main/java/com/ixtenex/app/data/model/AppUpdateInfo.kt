package com.ixtenex.app.data.model

import com.google.gson.annotations.SerializedName

/** Update info inside the app config; strings default to "" so callers can use ifBlank. */
data class AppUpdateInfo(
    @SerializedName("latest_version_code") val latestVersionCode: Int = 0,
    @SerializedName("min_version_code") val minVersionCode: Int = 0,
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    @SerializedName("latest_version_name") val latestVersionName: String = "",
    @SerializedName("message") val message: String = "",
    @SerializedName("download_url") val downloadUrl: String = ""
)
