/*
 * Checks where the launcher goes in each session state. Logged out, MainActivity forwards to
 * RegisterActivity and finishes itself. After loggedInUser registers a user through the app's API,
 * the same activity stays open and fills its market list.
 */
package com.ixtenex.app

import com.ixtenex.app.ui.account.RegisterActivity
import com.ixtenex.app.ui.main.MainActivity
import com.ixtenex.stub.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = Stub.fresh()
    }

    @Test
    fun launcherLoggedOutOpensRegisterAndLoggedInShowsHome() {
        val out = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(RegisterActivity::class.java.name, shadowOf(out).nextStartedActivity.component!!.className)
        assertTrue(out.isFinishing)

        server.loggedInUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The list fills off the main thread, so idleMainUntil polls until all three market rows
        // the server offers are present.
        idleMainUntil("markets") { main.findViewById<android.widget.LinearLayout>(R.id.marketsList).childCount == 3 }
    }
}
