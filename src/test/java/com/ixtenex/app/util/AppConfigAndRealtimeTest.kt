/*
 * Checks two app utilities against the stub server: the start-up config check and the realtime
 * results watcher. The config tests cover the kill switch, maintenance, optional and forced
 * updates, and the update download. They change server.config and run the check on a throwaway
 * activity. The watcher tests swap the watcher's HTTP client for one that counts, or fails,
 * long-poll requests, and they count marketsChanged events. They then declare results on the
 * server and wait for events to follow.
 */
package com.ixtenex.app.util

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.R
import com.ixtenex.app.Stub
import com.ixtenex.app.clickDialog
import com.ixtenex.app.dialogText
import com.ixtenex.app.idleMainUntil
import com.ixtenex.app.lastDialog
import com.ixtenex.app.loggedInUser
import com.ixtenex.app.ui.main.MainActivity
import com.ixtenex.app.ui.maintenance.MaintenanceActivity
import com.ixtenex.stub.ApiServer
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppConfigAndRealtimeTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = Stub.fresh()
    }

    @Test
    fun updateNowDownloadsApkAndOpensInstaller() {
        server.loggedInUser()
        // The server's default latest code is 126, so 127 makes MainActivity offer an update.
        server.config.latestVersionCode = 127
        server.config.latestVersionName = "1.0.27"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMainUntil("update dialog") { lastDialog() != null }
        clickDialog(R.id.btnPositive)
        idleMainUntil("installer") { shadowOf(main).peekNextStartedActivity() != null }
        val i = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", "${i.action} ${i.type}")
        assertEquals("content://com.ixtenex.app.fileprovider/updates/IxteNex-v1.0.27.apk", i.dataString)
        // The file holds the body the server answers for IxteNex-v1.0.27.apk. It is saved under
        // the cache's updates folder and handed to the installer through the file provider.
        assertEquals("IxteNex 1.0.27 stand-in package\n", File(main.cacheDir, "updates/IxteNex-v1.0.27.apk").readText())
    }

    @Test
    fun killSwitchMaintenanceAndUpdateDialogRules() {
        server.loggedInUser()
        val cfg = server.config
        fun check(): Activity {
            val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            // The check runs on its own Job, so the wait below ends once all of its coroutines are
            // done.
            val job = Job()
            AppUpdateChecker.check(a, CoroutineScope(Dispatchers.Main + job))
            idleMainUntil("config check") { job.children.none() }
            return a
        }
        fun locked(msg: String) {
            val a = check()
            val i = shadowOf(a).nextStartedActivity
            assertEquals(MaintenanceActivity::class.java.name, i.component!!.className)
            assertTrue(a.isFinishing)
            val m = Robolectric.buildActivity(MaintenanceActivity::class.java, i).setup().get()
            assertEquals(msg, m.findViewById<TextView>(R.id.tvMessage).text.toString())
        }
        // With both flags on, the kill switch message wins over maintenance.
        cfg.killSwitch = true
        cfg.maintenance = true
        cfg.killSwitchMessage = "Closed for audit"
        locked("Closed for audit")
        cfg.killSwitch = false
        locked("System Maintenance in Progress.\nPlease check back shortly.")
        cfg.maintenance = false
        check()
        assertNull(lastDialog())

        cfg.latestVersionCode = 127
        check()
        assertEquals("Later", dialogText(R.id.btnNegative))
        // Later stores the offered code in prefs, and the next check for the same code shows
        // nothing.
        clickDialog(R.id.btnNegative)
        assertEquals(127, IxteNexApp.instance.prefs.updateSnoozedForCode)
        check()
        assertNull(lastDialog())

        // A forced update shows even though 127 was snoozed. It cannot be dismissed, and Exit
        // finishes the activity.
        cfg.forceUpdate = true
        val a = check()
        assertEquals("Exit", dialogText(R.id.btnNegative))
        assertFalse(shadowOf(lastDialog()).isCancelable)
        clickDialog(R.id.btnNegative)
        assertTrue(a.isFinishing)
    }

    private val waits = AtomicInteger()
    private val events = AtomicInteger()
    /**
     * JUnit creates a new instance for each test, so each test gets its own counters and a fresh
     * scope, which watching() cancels at the end.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private fun start() = RealtimeResultsWatcher.start(scope, IxteNexApp.instance.prefs)

    /** Runs [body] with the watcher in its first long poll; long polls are counted (or fail), and so are the events. */
    private fun watching(failWaits: Boolean, body: () -> Unit) {
        // client$delegate is the static field behind the watcher's by-lazy client. Reading
        // lazy.value first makes sure _value holds the real client before it is replaced, and the
        // finally block puts it back.
        val lazy = RealtimeResultsWatcher::class.java.getDeclaredField("client\$delegate")
            .apply { isAccessible = true }.get(null) as Lazy<*>
        val value = lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        val real = lazy.value as OkHttpClient
        value.set(lazy, real.newBuilder().addInterceptor { c ->
            if (c.request().url.queryParameter("action") == "wait") {
                waits.incrementAndGet()
                if (failWaits) throw IOException("down")
            }
            c.proceed(c.request())
        }.build())
        // The collector is started undispatched so it is subscribed before start() can emit
        // anything.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { AppEvents.marketsChanged.collect { events.incrementAndGet() } }
        try {
            start()
            idleMainUntil("long poll") { waits.get() == 1 }
            body()
        } finally {
            RealtimeResultsWatcher.stop()
            scope.cancel()
            value.set(lazy, real)
        }
    }

    private fun declareAndAwaitEvent() {
        val n = events.get()
        // declare() bumps the server's version and wakes any long poll waiting on it.
        server.declare(1)
        idleMainUntil("markets changed") { events.get() > n }
    }

    @Test
    fun declareWakesLongPollAlsoAfterStopAndStart() = watching(false) {
        declareAndAwaitEvent()
        // The watcher opens the next long poll after each change.
        idleMainUntil("next long poll") { waits.get() == 2 }
        RealtimeResultsWatcher.stop()
        start()
        // After stop() and start(), a new long poll opens and later declares are still seen.
        idleMainUntil("long poll after restart") { waits.get() == 3 }
        declareAndAwaitEvent()
        declareAndAwaitEvent()
    }

    @Test
    fun failingLongPollFallsBackToVersionPolling() = watching(true) {
        declareAndAwaitEvent()
        // Every long poll fails before reaching the server, so this event did not come from one.
        // By the time it arrived, only one more long poll had been tried.
        assertEquals(2, waits.get())
    }
}
