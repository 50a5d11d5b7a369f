/*
 * Drives account flows through real activities against the ApiServer. The flows are registration
 * with referral, signup bonus and biometric opt-in, referral codes arriving through launcher
 * intents, push-token caching and upload, a dead token ending the session, and the app lock.
 * ShadowBiometricPrompt answers biometric prompts. idleMainUntil waits for work finished on other
 * threads. createAccount is shared by two tests and leaves the biometric offer dialog showing.
 */
package com.ixtenex.app.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.google.firebase.messaging.FirebaseMessaging
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.R
import com.ixtenex.app.Stub
import com.ixtenex.app.clickDialog
import com.ixtenex.app.idleMainUntil
import com.ixtenex.app.lastDialog
import com.ixtenex.app.loggedInUser
import com.ixtenex.app.push.FcmRegistrar
import com.ixtenex.app.ui.account.RegisterActivity
import com.ixtenex.app.ui.auth.SessionExpiredActivity
import com.ixtenex.app.ui.main.MainActivity
import com.ixtenex.app.util.AppLockGate
import com.ixtenex.stub.ApiServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private lateinit var server: ApiServer
    private val app get() = IxteNexApp.instance
    private val prefs get() = app.prefs
    private fun prompted() = idleMainUntil("biometric prompt") { ShadowBiometricPrompt.getCurrentPrompt() != null }

    @Before
    fun setUp() {
        server = Stub.fresh()
    }

    @Test
    fun registerSavesSessionOffersBiometricAndGoesHome() {
        val m = "9000000001"
        // With a bonus of 50, the balance after registration should read ₹50.00.
        server.deposit.signupBonus = 50.0
        // An OkHttp call made outside the app tells the server about referral ab12. The register
        // screen is then expected to fetch it and show it as AB12.
        OkHttpClient().newCall(Request.Builder().url("https://api-host.example/api/auth.php?action=ping_ref&ref=ab12").build())
            .execute().close()
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        idleMainUntil("server referral") { a.findViewById<EditText>(R.id.etRef).text.toString() == "AB12" }
        createAccount(a, m)
        val u = server.user(m)
        // The saved token is the server user's token, the referral reached the server, and the
        // balance shows the bonus.
        assertEquals(listOf(u.token, "Ravi", "AB12", "₹50.00"), listOf(prefs.token, prefs.userName, u.referral, prefs.balanceText))
        // Accepting the offer opens a BiometricPrompt. Success is expected to turn the lock on,
        // finish toward MainActivity and upload a push token.
        clickDialog(R.id.btnPositive)
        prompted()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idleMainUntil("home and push token") { a.isFinishing && u.pushTokens.isNotEmpty() }
        assertTrue(prefs.biometricLockEnabled)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /** Fills the registration form (the mobile typed as "90000 00001"), sends the SMS OTP, types it and creates the account; waits for the biometric offer. */
    private fun createAccount(a: RegisterActivity, m: String) {
        val type = { id: Int, s: String -> a.findViewById<EditText>(id).setText(s) }
        // The mobile is typed in two groups of five with a space between, which registration must
        // accept.
        type(R.id.etFullName, "Ravi"); type(R.id.etMobile, m.chunked(5).joinToString(" ")); type(R.id.etPassword, "4321")
        a.findViewById<View>(R.id.btnSendOtp).performClick()
        // The OTP exists only in the server's SMS log. The first run of six digits is taken as the
        // code.
        idleMainUntil("sms") { server.sms(m).isNotEmpty() }
        type(R.id.etOtp, Regex("\\d{6}").find(server.sms(m)[0])!!.value)
        a.findViewById<View>(R.id.btnRegister).performClick()
        idleMainUntil("biometric offer") { lastDialog() != null }
    }

    @Test
    fun launcherReferralPrefillsRegisterAndReachesServer() {
        // Starts MainActivity logged out with the given intent, then builds RegisterActivity from
        // the intent it forwarded. The referral therefore has to survive that hop.
        val launch = { i: Intent ->
            val main = Robolectric.buildActivity(MainActivity::class.java, i).setup().get()
            Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        }
        val ref = { a: RegisterActivity -> a.findViewById<EditText>(R.id.etRef).text.toString() }
        // A referral_code query parameter on a view link is shown in upper case.
        assertEquals("RAJ2024", ref(launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://x.example/join?referral_code=raj2024")))))
        val a = launch(Intent().putExtra("ref", "priya5"))
        assertEquals("PRIYA5", ref(a))
        createAccount(a, "9000000002")
        // The prefilled code is sent with the registration.
        assertEquals("PRIYA5", server.user("9000000002").referral)
    }

    @Test
    fun pushTokenCachedAtStartAndUploadedAfterLogin() {
        // The app is expected to cache this token in the ixtenex_fcm file at start, before anyone
        // logs in.
        val token = FirebaseMessaging.getInstance().token.result
        val cache = app.getSharedPreferences("ixtenex_fcm", 0)
        idleMainUntil("cached token") { cache.getString("fcm_token_cached", null) == token }
        val u = server.loggedInUser()
        // After login, reuploadIfLoggedIn should send the cached token to the user exactly once.
        FcmRegistrar.reuploadIfLoggedIn(app)
        idleMainUntil("uploaded") { u.pushTokens == listOf(token) }
    }

    @Test
    fun deadTokenEndsSessionAndExpiredScreenReopensRegister() {
        // The server does not know the token "dead", so home's first authorized request should end
        // the session.
        prefs.saveSession("dead", "Asha", "9876543210", "₹5.00")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleMainUntil("expired screen") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(SessionExpiredActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(prefs.isLoggedIn)
        val s = Robolectric.buildActivity(SessionExpiredActivity::class.java).setup().get()
        s.findViewById<View>(R.id.btnLogin).performClick()
        val next = shadowOf(s).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, next.component!!.className)
        // Tapping login reopens RegisterActivity with FLAG_ACTIVITY_CLEAR_TASK and finishes the
        // expired screen.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && s.isFinishing)
    }

    @Test
    fun appLockPromptsOnResumeErrorFinishesSuccessUnlocks() {
        server.loggedInUser()
        prefs.biometricLockEnabled = true
        val refused = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        prompted()
        // A prompt error finishes the activity. Stub.fresh resets AppLockGate's unlocked flag, so
        // the second launch prompts again, and success unlocks it.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(1, "Unavailable")
        idleMainUntil("finish on error") { refused.isFinishing }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        prompted()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idleMainUntil("unlocked") { !AppLockGate.isLocked(prefs) }
        assertFalse(main.isFinishing)
    }
}
