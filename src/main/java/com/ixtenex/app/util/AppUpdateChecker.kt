/*
 * Checks the remote app config from a caller-supplied coroutine scope. The network request runs on
 * the IO dispatcher, and all UI work switches back to Main. A locked platform replaces the current
 * screen with the maintenance screen and stops there. Otherwise the hard-coded installed build is
 * compared with the server's version bounds. Preference-based snoozing then decides whether the
 * update dialog is shown. Any exception along the way is swallowed, so a failed check never blocks
 * the user.
 */
package com.ixtenex.app.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.ixtenex.app.R
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.data.api.RetrofitClient
import com.ixtenex.app.ui.maintenance.MaintenanceActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fetches the app config: kill switch or maintenance → [MaintenanceActivity];
 * newer build → update dialog (snooze applies to optional updates only).
 */
object AppUpdateChecker {

    fun check(activity: Activity, scope: CoroutineScope, showUpdateDialog: Boolean = true) {
        // Without this guard, a locked config would make the maintenance screen start and finish
        // itself again.
        if (activity is MaintenanceActivity) return
        scope.launch {
            try {
                val res = withContext(Dispatchers.IO) { RetrofitClient.api(IxteNexApp.instance.prefs).appConfig() }
                val data = res.body()?.data

                // A null body or data counts as neither flag, so it falls through and ends at the
                // null update check below.
                if (data?.killSwitch == true || data?.maintenance == true) {
                    val lockMsg =
                        when {
                            // The kill switch outranks maintenance, and a blank custom message
                            // falls back to the default text.
                            data.killSwitch ->
                                data.killSwitchMessage?.takeIf { it.isNotBlank() }
                                    ?: "Platform is temporarily locked by administrator.\nAccess restricted."
                            else ->
                                "System Maintenance in Progress.\nPlease check back shortly."
                        }
                    withContext(Dispatchers.Main) {
                        // A finishing activity is skipped so nothing launches from a screen that
                        // is already going away.
                        if (activity.isFinishing) return@withContext
                        activity.startActivity(
                            Intent(activity, MaintenanceActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("message", lockMsg),
                        )
                        // Finishing the caller keeps the back button from returning to the locked
                        // screen.
                        activity.finish()
                    }
                    return@launch
                }

                // The lock check above still runs when the dialog is suppressed.
                if (!showUpdateDialog) return@launch

                val upd = data?.update ?: return@launch
                // The installed build code must match the build shown in the dialog text below.
                val current = 126
                val latest = upd.latestVersionCode
                val min = upd.minVersionCode.coerceAtLeast(1)
                // With current 126, latest 120 and min 128, this line passes and so does the next,
                // but the latest <= current check still returns. A min above current prompts only
                // when a newer build exists; latest 130 with min 128 gives a forced update.
                if (latest <= current && current >= min) return@launch
                if (latest <= 0) return@launch
                if (latest <= current) return@launch

                val force = upd.forceUpdate || current < min
                // Both latest and force are passed, so snooze state can apply per build.
                if (!IxteNexApp.instance.prefs.shouldPromptOptionalUpdate(latest, force)) return@launch

                val latestName = upd.latestVersionName.ifBlank { "new" }
                val msg =
                    buildString {
                        append("Installed: v1.0.26 (build $current)\n")
                        append("Latest: v$latestName (build $latest)\n\n")
                        append(upd.message.ifBlank { "A newer version is available. Please update." })
                    }
                // The trailing slash is trimmed to avoid a double slash, and the build code is
                // added as a query value.
                val url = upd.downloadUrl.ifBlank {
                    "${IxteNexApp.instance.prefs.baseUrl.trimEnd('/')}/IxteNex-v$latestName.apk?v=$latest"
                }
                withContext(Dispatchers.Main) {
                    if (activity.isFinishing) return@withContext
                    ThemedDialogs.confirm(
                        activity = activity,
                        title = "Update available — v$latestName",
                        message = msg,
                        primaryText = "Update now",
                        secondaryText = if (force) "Exit" else "Later",
                        dismissible = !force,
                        iconRes = R.drawable.ic_lucide_refresh,
                        onPrimary = {
                            if (url.contains(".apk", ignoreCase = true)) {
                                // Links containing .apk are downloaded in-app, and any other link
                                // is handed to a viewer.
                                ApkInstaller.downloadAndInstall(activity, url, latestName)
                            } else {
                                try {
                                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                } catch (_: Exception) {
                                    Toast.makeText(activity, "Cannot open download link", Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                        onSecondary = {
                            if (force) {
                                // A refused forced update closes every activity in the task.
                                activity.finishAffinity()
                            } else {
                                // The snooze is recorded against this specific latest build.
                                IxteNexApp.instance.prefs.snoozeOptionalUpdate(latest)
                            }
                        },
                    )
                }
            } catch (_: Exception) {
                // Config check failed — continue without blocking the user
            }
        }
    }
}
