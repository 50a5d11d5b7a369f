/*
 * Opens a game from its home tile and checks GameLauncherActivity's WebView. It checks the game
 * URL with a _v parameter, the Bearer token header, and the error panel shown only for main-frame
 * failures. It also checks retry and the exit confirmation, reached both from the button and from
 * the AndroidBridge JavaScript interface. setUp logs in first so a token exists.
 */
package com.ixtenex.app.ui.game

import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.R
import com.ixtenex.app.Stub
import com.ixtenex.app.clickDialog
import com.ixtenex.app.dialogText
import com.ixtenex.app.lastDialog
import com.ixtenex.app.loggedInUser
import com.ixtenex.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameLauncherTest {
    @Before
    fun setUp() {
        Stub.fresh().loggedInUser()
    }

    /**
     * A minimal request in which only isForMainFrame varies between calls.
     */
    private fun req(main: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://api-host.example/x")
        override fun isForMainFrame() = main
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun tileOpensGameWithSessionErrorRetryExitAndBridge() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnGameTeenPatti).performClick()
        val a = Robolectric.buildActivity(GameLauncherActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val wv = a.findViewById<WebView>(R.id.webView)
        val web = shadowOf(wv)
        val url = web.lastLoadedUrl
        val token = IxteNexApp.instance.prefs.token
        val session = mapOf("Authorization" to "Bearer $token")
        assertTrue(url, url.startsWith("https://api-host.example/instant-games/teen_patti.php?_v="))
        assertEquals(session, web.lastAdditionalHttpHeaders)

        val error = a.findViewById<View>(R.id.layoutError)
        val err = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // An error on a subresource leaves the panel hidden. The same error on the main frame
        // shows it with the error's description.
        web.webViewClient.onReceivedError(wv, req(false), err)
        assertEquals(View.GONE, error.visibility)
        web.webViewClient.onReceivedError(wv, req(true), err)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("net::ERR_NAME_NOT_RESOLVED", a.findViewById<TextView>(R.id.tvErrorMessage).text.toString())
        // Loading a blank page first proves that retry reloads the game URL with the same session
        // header and hides the panel.
        wv.loadUrl("about:blank")
        a.findViewById<View>(R.id.btnRetryGame).performClick()
        assertEquals(listOf(url, session), listOf(web.lastLoadedUrl, web.lastAdditionalHttpHeaders))
        assertEquals(View.GONE, error.visibility)

        a.findViewById<View>(R.id.btnExitGame).performClick()
        // The confirmation title names the game. Cancelling keeps the activity open.
        assertEquals("Exit Teen Patti?", dialogText(R.id.tvTitle))
        clickDialog(R.id.btnNegative)
        assertFalse(a.isFinishing)
        (web.getJavascriptInterface("AndroidBridge") as GameLauncherActivity.GameBridge).exitGame()
        clickDialog(R.id.btnPositive)
        assertTrue(a.isFinishing)
    }
}
