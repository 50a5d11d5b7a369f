/*
 * Keeps one private preferences file holding the login session, the API base URL, UI settings and
 * update-snooze state. Each property reads or writes one key, and setters save asynchronously with
 * apply(). The constructor copies a legacy preferences file once, but only while the current file
 * is empty. saveSession and clearSession write and remove the session keys together, and
 * isLoggedIn depends on the token alone. snoozeOptionalUpdate writes the two snooze keys that
 * shouldPromptOptionalUpdate later reads.
 */
package com.ixtenex.app.data.prefs

import android.content.Context
import com.ixtenex.app.BuildConfig

class AppPrefs(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    init {
            // Copy every value from the legacy prefs file when the current one is still empty
            val legacy = context.getSharedPreferences("trust777_prefs", Context.MODE_PRIVATE)
            // Migration runs only when the legacy file has data and the current file has none, so
            // it never overwrites current values. It is skipped once anything has been stored
            // here.
            if (legacy.all.isNotEmpty() && prefs.all.isEmpty()) {
                val ed = prefs.edit()
                for ((k, v) in legacy.all) {
                    // Values of any other type, such as string sets, match no branch and are not
                    // copied.
                    when (v) {
                        is String -> ed.putString(k, v)
                        is Boolean -> ed.putBoolean(k, v)
                        is Int -> ed.putInt(k, v)
                        is Long -> ed.putLong(k, v)
                        is Float -> ed.putFloat(k, v)
                    }
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the getters below see the copied values immediately.
                ed.apply()
            }
        
    }

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    var userName: String?
        get() = prefs.getString(KEY_NAME, null)
        set(value) = prefs.edit().putString(KEY_NAME, value).apply()

    var userMobile: String?
        get() = prefs.getString(KEY_MOBILE, null)
        set(value) = prefs.edit().putString(KEY_MOBILE, value).apply()

    /**
     * Unlike the other session strings, a missing balance reads as "0.00" rather than null.
     */
    var balanceText: String?
        get() = prefs.getString(KEY_BALANCE, "0.00")
        set(value) = prefs.edit().putString(KEY_BALANCE, value).apply()

    /** Remember Me — mobile pre-filled on next login. */
    var rememberMobile: String?
        get() = prefs.getString(KEY_REMEMBER, null)
        set(value) = prefs.edit().putString(KEY_REMEMBER, value).apply()

    /**
     * API base URL. An HTTPS [LIVE_API_BASE] is always used and saved.
     * Debug builds may otherwise use a saved URL that is not a local address.
     */
    var baseUrl: String
        get() {
            val live = LIVE_API_BASE.trim()
            // HTTPS live API is used for every install.
            if (live.isNotBlank() && live.startsWith("https://")) {
                val normalized = ensureSlash(live)
                val saved = prefs.getString(KEY_BASE, null)?.trim().orEmpty()
                if (saved != normalized) {
                    prefs.edit().putString(KEY_BASE, normalized).apply()
                }
                return normalized
            }
            // A release build that reaches this point ignores the saved value entirely.
            if (!BuildConfig.DEBUG) {
                return ensureSlash(live.ifBlank { LIVE_API_BASE })
            }
            val saved = prefs.getString(KEY_BASE, null)?.trim().orEmpty()
            // A debug build keeps its saved URL unless it contains a loopback or 192.168 address.
            // Otherwise the live URL is used and saved in its place.
            if (saved.isNotEmpty() && !saved.contains("127.0.0.1") && !saved.contains("192.168.")) {
                return ensureSlash(saved)
            }
            val target = ensureSlash(live.ifBlank { LIVE_API_BASE })
            prefs.edit().putString(KEY_BASE, target).apply()
            return target
        }
        set(value) = prefs.edit().putString(KEY_BASE, ensureSlash(value.trim())).apply()

    /** Force-save live HTTPS URL. */
    fun ensureLiveBaseUrl() {
        val live = LIVE_API_BASE.trim()
        // This normalizes the same way as the getter, and the write below happens only when the
        // stored value differs.
        val target = if (live.startsWith("https://")) ensureSlash(live) else ensureSlash(LIVE_API_BASE)
        val saved = prefs.getString(KEY_BASE, null)?.trim().orEmpty()
        if (saved != target) {
            prefs.edit().putString(KEY_BASE, target).apply()
        }
    }

    /**
     * Only a non-blank token counts; the stored name and mobile are not checked.
     */
    val isLoggedIn: Boolean
        get() = !token.isNullOrBlank()

    /** App lock — biometric or device PIN. */
    var biometricLockEnabled: Boolean
        get() = prefs.getBoolean(KEY_BIOMETRIC, false)
        set(value) = prefs.edit().putBoolean(KEY_BIOMETRIC, value).apply()

    /** Feedback after placing a bet (default on). */
    var betFeedbackEnabled: Boolean
        get() = prefs.getBoolean(KEY_BET_FEEDBACK, true)
        set(value) = prefs.edit().putBoolean(KEY_BET_FEEDBACK, value).apply()

    /** App UI language code (default en). */
    var appLanguage: String
        get() = prefs.getString(KEY_LANG, "en") ?: "en"
        set(value) = prefs.edit().putString(KEY_LANG, value).apply()

    /** Whether the user has picked a language. */
    var languageSelected: Boolean
        get() = prefs.getBoolean(KEY_LANG_PICKED, false)
        set(value) = prefs.edit().putBoolean(KEY_LANG_PICKED, value).apply()

    /** Whether notification permission has already been asked. */
    var notifPermissionAsked: Boolean
        get() = prefs.getBoolean(KEY_NOTIF_ASKED, false)
        set(value) = prefs.edit().putBoolean(KEY_NOTIF_ASKED, value).apply()

    /** Optional update — dismissed until this time (epoch ms) for the snoozed code. */
    var updateSnoozeUntil: Long
        get() = prefs.getLong(KEY_UPD_SNOOZE, 0L)
        set(value) = prefs.edit().putLong(KEY_UPD_SNOOZE, value).apply()

    /**
     * This pairs with updateSnoozeUntil, so the snooze holds only for versions at or below this
     * code.
     */
    var updateSnoozedForCode: Int
        get() = prefs.getInt(KEY_UPD_SNOOZE_CODE, 0)
        set(value) = prefs.edit().putInt(KEY_UPD_SNOOZE_CODE, value).apply()

    /** Referral code captured before signup. */
    var pendingReferral: String
        get() = prefs.getString(KEY_PENDING_REF, "") ?: ""
        set(value) = prefs.edit().putString(KEY_PENDING_REF, value).apply()

    /**
     * Example: after snoozing code 40, latestCode 41 prompts at once, while latestCode 40 prompts
     * only after the 24-hour window ends. force always prompts, and a non-positive code never does
     * unless forced.
     */
    fun shouldPromptOptionalUpdate(latestCode: Int, force: Boolean): Boolean {
        if (force) return true
        if (latestCode <= 0) return false
        if (latestCode > updateSnoozedForCode) return true
        return System.currentTimeMillis() >= updateSnoozeUntil
    }

    fun snoozeOptionalUpdate(latestCode: Int) {
        updateSnoozedForCode = latestCode
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, which is one day from now.
        updateSnoozeUntil = System.currentTimeMillis() + 24L * 60 * 60 * 1000
    }

    /**
     * All four keys go into one edit, so they are applied together. A null name or mobile removes
     * that key, and a null balance is stored as "0.00".
     */
    fun saveSession(token: String, name: String?, mobile: String?, balance: String?) {
        prefs.edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_NAME, name)
            .putString(KEY_MOBILE, mobile)
            .putString(KEY_BALANCE, balance ?: "0.00")
            .apply()
    }

    /**
     * Logging out also turns off the app lock, while the remembered mobile, language, base URL and
     * snooze state stay in place.
     */
    fun clearSession() {
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_NAME)
            .remove(KEY_MOBILE)
            .remove(KEY_BALANCE)
            .putBoolean(KEY_BIOMETRIC, false)
            .apply()
    }

    private fun ensureSlash(url: String) = if (url.endsWith("/")) url else "$url/"

    companion object {
        /**
         * This is the current file name, separate from the legacy file read during construction.
         */
        private const val PREFS = "ixtenex_prefs"
        private const val KEY_TOKEN = "token"
        private const val KEY_NAME = "name"
        private const val KEY_MOBILE = "mobile"
        private const val KEY_BALANCE = "balance"
        private const val KEY_BASE = "api_base_url"
        private const val KEY_REMEMBER = "remember_mobile"
        private const val KEY_BIOMETRIC = "biometric_lock"
        private const val KEY_BET_FEEDBACK = "bet_feedback"
        private const val KEY_UPD_SNOOZE = "update_snooze_until"
        private const val KEY_UPD_SNOOZE_CODE = "update_snooze_code"
        private const val KEY_PENDING_REF = "pending_referral"
        private const val KEY_LANG = "app_language"
        private const val KEY_LANG_PICKED = "language_selected"
        private const val KEY_NOTIF_ASKED = "notif_permission_asked"
        /** Live API base URL for all builds. */
        const val LIVE_API_BASE = "https://api-host.example/"
    }
}
