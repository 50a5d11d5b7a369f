/*
 * Stand-in for the phone: the start command's host. It starts the API server stand-in, then runs
 * the app as its launcher would (IxteNexApp, then MainActivity) under Robolectric, prints the texts
 * of the first screen and saves its picture. It is not a test; `mvn test` does not run it.
 */
package com.ixtenex.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ixtenex.app.BuildConfig
import com.ixtenex.app.ui.main.MainActivity
import com.ixtenex.stub.ApiServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Paths
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = ApiServer.start(
            InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443),
            Paths.get(System.getProperty("stub.keystore")),
            System.getProperty("stub.password", "changeit").toCharArray(),
            BuildConfig.API_SIGNING_KEY
        )
        try {
            val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Logged out, the launcher hands over to the screen it starts.
            val next = shadowOf(launcher).nextStartedActivity
            val screen = if (next == null) launcher else Robolectric.buildActivity(
                Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next
            ).setup().get()
            // A phone keeps its main looper running. Here it is idled only 20 times without moving
            // the clock, so work posted with a delay does not run before the texts are printed and
            // the picture is drawn.
            repeat(20) { shadowOf(Looper.getMainLooper()).idle() }
            println("== ${screen.javaClass.simpleName} ==")
            printTexts(screen.window.decorView)
            val root = screen.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File(System.getProperty("start.png", "target/start-screen.png"))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("picture: $png")
        } finally {
            server.stop()
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val text = view.text?.toString().orEmpty()
            val shown = if (text.isEmpty() && view is EditText) view.hint?.toString().orEmpty() else text
            if (shown.isNotBlank()) println(shown)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
