/*
 * Exercises AppPrefs and RetrofitClient against the server from Stub.fresh. It covers migration
 * from the legacy prefs file, the optional-update snooze, and what clearSession keeps. It also
 * covers session ending on token failures in the auth interceptor, referral capture from intents
 * and the clipboard, and mobile and MPIN validation. file opens a SharedPreferences by name, so a
 * test can seed or read the raw files behind AppPrefs.
 */
package com.ixtenex.app.data

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.R
import com.ixtenex.app.Stub
import com.ixtenex.app.data.api.RetrofitClient
import com.ixtenex.app.data.prefs.AppPrefs
import com.ixtenex.app.idleMainUntil
import com.ixtenex.app.loggedInUser
import com.ixtenex.app.ui.auth.SessionExpiredActivity
import com.ixtenex.app.util.FormValidation
import com.ixtenex.app.util.ReferralCapture
import com.ixtenex.stub.ApiServer
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrefsAndClientTest {
    private lateinit var server: ApiServer
    private val app get() = IxteNexApp.instance
    private val prefs get() = app.prefs
    private fun file(name: String) = app.getSharedPreferences(name, 0)

    @Before
    fun setUp() {
        server = Stub.fresh()
    }

    @Test
    fun legacyPrefsMigrateLiveUrlWinsAndSnoozeHolds() {
        // Emptying the current file and seeding the legacy one makes a new AppPrefs copy the
        // token, name and lock flag across.
        file("ixtenex_prefs").edit().clear().commit()
        file("trust777_prefs").edit().putString("token", "old").putString("name", "Asha").putBoolean("biometric_lock", true).commit()
        val p = AppPrefs(app)
        assertEquals(listOf<Any?>(true, "Asha", true), listOf(p.isLoggedIn, p.userName, p.biometricLockEnabled))
        // After version 130 is snoozed, the non-forced prompt for that same version is held back.
        p.snoozeOptionalUpdate(130)
        assertFalse(p.shouldPromptOptionalUpdate(130, false))
        server.loggedInUser()
        // A different stored base URL must not stop the client from reaching the live API host.
        prefs.baseUrl = "https://other.example/"
        assertTrue(runBlocking { RetrofitClient.api(prefs).markets() }.isSuccessful)
    }

    @Test
    fun prefsRules() {
        prefs.rememberMobile = "9876543210"
        // The current file already holds rememberMobile, so the legacy name is not migrated.
        file("trust777_prefs").edit().putString("name", "Old").commit()
        assertNull(AppPrefs(app).userName)
        // Version codes 0 and -1 never prompt.
        assertEquals(listOf(false, false), listOf(0, -1).map { prefs.shouldPromptOptionalUpdate(it, false) })
        prefs.snoozeOptionalUpdate(130)
        // The snooze covers only the snoozed code and only non-forced prompts, so a forced prompt
        // or code 131 still prompts.
        assertEquals(listOf(true, true), listOf(prefs.shouldPromptOptionalUpdate(130, true), prefs.shouldPromptOptionalUpdate(131, false)))
        // Once the snooze time is in the past, the prompt comes back.
        prefs.updateSnoozeUntil = System.currentTimeMillis() - 1
        assertTrue(prefs.shouldPromptOptionalUpdate(130, false))
        prefs.saveSession("t", "Asha", "9876543210", "₹9.00")
        prefs.biometricLockEnabled = true
        prefs.appLanguage = "hi"
        prefs.ensureLiveBaseUrl()
        prefs.clearSession()
        // clearSession drops the login, name, balance (back to "0.00") and lock flag. It keeps the
        // remembered mobile, the language and the base URL written by ensureLiveBaseUrl.
        assertEquals(listOf<Any?>(false, null, "0.00", false, "9876543210", "hi", AppPrefs.LIVE_API_BASE),
            listOf(prefs.isLoggedIn, prefs.userName, prefs.balanceText, prefs.biometricLockEnabled, prefs.rememberMobile,
                prefs.appLanguage, file("ixtenex_prefs").getString("api_base_url", null)))
    }

    @Test
    fun sessionEndsOnceOnlyOnTokenFailureOfNonPublicCalls() {
        // authInterceptor is private, so reflection reaches it. hit chains it before an
        // interceptor that answers every request with 401 and the given message, so only the auth
        // interceptor's reaction is exercised.
        val auth = RetrofitClient::class.java.getDeclaredMethod("authInterceptor", AppPrefs::class.java)
            .apply { isAccessible = true }.invoke(RetrofitClient, prefs) as Interceptor
        val hit = { path: String, msg: String ->
            OkHttpClient.Builder().addInterceptor(auth).addInterceptor {
                Response.Builder().request(it.request()).protocol(Protocol.HTTP_1_1).code(401).message("")
                    .body("""{"success":false,"message":"$msg"}""".toResponseBody()).build()
            }.build().newCall(Request.Builder().url("https://api-host.example/api/$path").build()).execute().close()
        }
        prefs.saveSession("dead", "Asha", "9876543210", null)
        // A 401 on the OTP call, or one whose message is not about the token, leaves the session
        // in place.
        hit("auth.php?action=send_otp", "Invalid or expired token")
        hit("games.php", "Forbidden")
        assertTrue(prefs.isLoggedIn)
        // Three token failures on a protected call should open SessionExpiredActivity exactly
        // once. Draining every started activity proves no second one was queued.
        repeat(3) { hit("bets.php?action=place", "Unauthorized. Token required") }
        idleMainUntil("expired screen") { shadowOf(app).peekNextStartedActivity() != null }
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()
        assertEquals(listOf(SessionExpiredActivity::class.java.name), started)
        assertFalse(prefs.isLoggedIn)
    }

    @Test
    fun referralCaptureRules() {
        val clip = app.getSystemService(ClipboardManager::class.java)
        val fromClip = { s: String -> clip.setPrimaryClip(ClipData.newPlainText("", s)); ReferralCapture.captureClipboard(app, prefs) }
        // A two-letter extra, an all-digit clip and a long sentence are all rejected, so
        // pendingReferral stays empty.
        ReferralCapture.captureIntent(prefs, Intent().putExtra("ref", "ab"))
        fromClip("12345")
        fromClip("See you at the station at six tomorrow evening")
        assertEquals("", prefs.pendingReferral)
        fromClip("zz9")
        // Accepted codes are stored in upper case.
        assertEquals("ZZ9", prefs.pendingReferral)
        // When a link carries a referral query parameter, it wins over the ref extra.
        ReferralCapture.captureIntent(prefs, Intent(Intent.ACTION_VIEW, Uri.parse("https://x.example/r?referral=qq7")).putExtra("ref", "ee5"))
        assertEquals("QQ7", prefs.pendingReferral)
        ReferralCapture.captureIntent(prefs, Intent().putExtra("referral", "mm8"))
        // A code taken from an intent is not replaced by a later clipboard value.
        fromClip("kk1")
        assertEquals("MM8", prefs.pendingReferral)
    }

    @Test
    fun formValidationCountsDigitsAndSetsError() {
        val field = EditText(app)
        val err = TextView(app)
        val check = { s: String, pin: Boolean -> field.setText(s); if (pin) FormValidation.mpin(field, err) else FormValidation.mobile(field, err) }
        // Spaces in the mobile number are ignored. A four-digit MPIN passes and a five-digit one
        // fails, and the failure message is set on both the field and the error TextView.
        assertEquals(listOf(true, true, false), listOf(check("98765 43210", false), check("1234", true), check("12345", true)))
        assertEquals(listOf(app.getString(R.string.err_mpin_invalid), app.getString(R.string.err_mpin_invalid)), listOf(field.error, err.text))
        // A letter among the digits fails the mobile check.
        assertFalse(check("98765 4321a", false))
        assertEquals(app.getString(R.string.err_mobile_invalid), field.error)
    }
}
