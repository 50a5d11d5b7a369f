package com.ixtenex.app

import android.app.Dialog
import android.os.Looper
import android.view.View
import com.ixtenex.app.data.api.RetrofitClient
import com.ixtenex.app.data.prefs.AppPrefs
import com.ixtenex.app.util.AppLockGate
import com.ixtenex.app.util.RealtimeResultsWatcher
import com.ixtenex.stub.ApiServer
import java.net.InetSocketAddress
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.shadows.ShadowToast

/** Runs the main looper until [condition] holds; between rounds it waits for other threads to post. */
fun idleMainUntil(what: String = "condition", timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val looper = shadowOf(Looper.getMainLooper()) as ShadowPausedLooper
    val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
    while (true) {
        looper.idle()
        if (condition()) return
        if (System.nanoTime() > deadline) throw AssertionError("timed out waiting for $what")
        looper.poll(100)
    }
}

/**
 * The API stand-in: started once per test JVM from a test (after Robolectric has set up its
 * security provider), and reset for each test with the app's process-wide singletons.
 */
object Stub {
    private var running: ApiServer? = null
    private var lastPrefs: AppPrefs? = null

    fun fresh(): ApiServer {
        // The last test's requests still in flight would meet the reset server with a dead token:
        // logging out their prefs first keeps them from ending this test's session.
        lastPrefs?.clearSession()
        lastPrefs = IxteNexApp.instance.prefs
        val server = running ?: ApiServer.start(
            InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443),
            Paths.get(System.getProperty("stub.keystore")),
            System.getProperty("stub.password", "changeit").toCharArray(),
            BuildConfig.API_SIGNING_KEY
        ).also { running = it }
        server.reset()
        RetrofitClient.reset()
        RealtimeResultsWatcher.stop()
        AppLockGate::class.java.getDeclaredField("unlocked").apply { isAccessible = true }.setBoolean(AppLockGate, false)
        return server
    }
}

/** Registers [mobile] on the stand-in through the app's API, logs the app in and sets the balance. */
fun ApiServer.loggedInUser(mobile: String = "9876543210", balance: Double = 1000.0): ApiServer.User {
    val prefs = IxteNexApp.instance.prefs
    val api = RetrofitClient.api(prefs)
    runBlocking {
        api.sendOtp(mobile, "register")
        val otp = Regex("\\d{6}").find(sms(mobile).last())!!.value
        val data = api.register("Asha", mobile, "1234", "", "", otp).body()!!.data!!
        prefs.saveSession(data.token!!, "Asha", mobile, data.user?.formattedBalance)
    }
    return user(mobile).also { it.balance = balance }
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

fun lastDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

fun dialogText(id: Int) = lastDialog()!!.findViewById<android.widget.TextView>(id).text.toString()

/** Clicks a button of the showing brand dialog. */
fun clickDialog(id: Int) {
    lastDialog()!!.findViewById<View>(id).performClick()
}
