/*
 * The activity opens a web game page in a WebView. It takes a URL, or a slug it turns into one,
 * from the launching intent and sends the stored token as a bearer Authorization header. The
 * WebView's chrome and page clients drive the progress bar, the error panel and any full-screen
 * view the page asks for. customView and customViewCallback are shared by onShowCustomView,
 * hideCustomView and the back handler. Every way out ends in finish, which also signals wallet
 * listeners.
 */
package com.ixtenex.app.ui.game

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.ixtenex.app.R
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.databinding.ActivityGameLauncherBinding
import com.ixtenex.app.util.AppEvents
import java.util.Locale

/**
 * Opens instant-games pages in an in-app WebView.
 * Session: token in the Authorization header, kept out of the URL.
 */
class GameLauncherActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate before any other method reads it.
     */
    private lateinit var binding: ActivityGameLauncherBinding
    /**
     * Non-null only while a page-requested full-screen view sits in gameContainer; the back
     * handler and onShowCustomView both branch on it.
     */
    private var customView: View? = null
    /**
     * Paired with customView: told when that view is hidden, then cleared.
     */
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * Kept for loadGame, so Retry reloads this exact URL, including the same _v value built at
     * launch.
     */
    private var gameUrl: String = ""
    /**
     * Replaced in onCreate by the title extra or the app name.
     */
    private var gameTitle: String = "Game"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hardware acceleration for the window
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        binding = ActivityGameLauncherBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupStatusBar()
        
        // Follow the device sensor for orientation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR

        // The URL extra takes priority; launch always supplies one, but a caller may send only a
        // slug.
        gameUrl = intent.getStringExtra(EXTRA_GAME_URL).orEmpty()
        gameTitle = intent.getStringExtra(EXTRA_GAME_TITLE) ?: getString(R.string.app_name)

        // isBlank also covers a whitespace-only URL. If the slug is missing too, buildGameUrl gets
        // an empty slug and the page becomes ".php".
        if (gameUrl.isBlank()) {
            val slug = intent.getStringExtra(EXTRA_GAME_SLUG).orEmpty()
            gameUrl = buildGameUrl(slug)
        }

        // The WebView must be configured, with clients and bridge, before loadGame issues the
        // first request, or that load would run without them.
        setupWebView()
        setupListeners()
        loadGame()

        // Handle back button press to exit game/activity
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // A full-screen view is closed first; only with none showing is the page asked to
            // handle exit.
            override fun handleOnBackPressed() {
                if (customView != null) {
                    hideCustomView()
                } else {
                    binding.webView.evaluateJavascript(
                        "(function() { if (typeof handleGameExit === 'function') { handleGameExit(); return true; } return false; })();"
                    ) { value ->
                        val hasHandler = value?.replace("\"", "")?.trim() == "true"
                        if (!hasHandler) {
                            showExitDialog()
                        }
                    }
                }
            }
        })
    }

    /**
     * Run again on focus gain, on resume and after leaving full screen, so bar colours and the
     * keep-screen-on flag are restored.
     */
    private fun setupStatusBar() {
        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.statusBarColor = ContextCompat.getColor(this, R.color.brand)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.brand_deep)
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // False gives light bar icons, to suit the dark brand colours.
        controller.isAppearanceLightStatusBars = false
        controller.isAppearanceLightNavigationBars = false

        // Keep screen on while playing game
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @Suppress("DEPRECATION")
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) setupStatusBar()
    }

    private fun setupWebView() {
        with(binding.webView) {
            with(settings) {
                javaScriptEnabled = true
                domStorageEnabled = true
                databaseEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                loadsImagesAutomatically = true
                // Lets game audio and video start without a tap.
                mediaPlaybackRequiresUserGesture = false
                allowFileAccess = true
                allowContentAccess = true
                // Together with clearCache(true) below and the _v timestamp from buildGameUrl,
                // each launch fetches the page fresh.
                cacheMode = WebSettings.LOAD_NO_CACHE
                setSupportZoom(false)
                builtInZoomControls = false
                displayZoomControls = false
            }

            clearCache(true)
            setLayerType(View.LAYER_TYPE_HARDWARE, null)

            // The same bridge type is exposed under two names, so a page may call exitGame or
            // exitGameDirect on either object.
            addJavascriptInterface(GameBridge(), "AndroidBridge")
            addJavascriptInterface(GameBridge(), "IxteNexBridge")

            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // Example: 40 shows the bar at 40; 100 hides it.
                    if (newProgress < 100) {
                        binding.progressBar.visibility = View.VISIBLE
                        binding.progressBar.progress = newProgress
                    } else {
                        binding.progressBar.visibility = View.GONE
                    }
                }

                override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                    // Only one custom view at a time; a second request is declined at once through
                    // its own callback.
                    if (customView != null) {
                        callback?.onCustomViewHidden()
                        return
                    }
                    customView = view
                    customViewCallback = callback
                    // Hiding the WebView and exit button leaves the custom view alone in
                    // gameContainer.
                    binding.webView.visibility = View.GONE
                    binding.btnExitGame.visibility = View.GONE
                    binding.gameContainer.addView(
                        view,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                }

                override fun onHideCustomView() {
                    hideCustomView()
                }

                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    return super.onConsoleMessage(consoleMessage)
                }
            }

            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    binding.layoutError.visibility = View.GONE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    binding.progressBar.visibility = View.GONE
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    super.onReceivedError(view, request, error)
                    // Only main-frame failures swap in the error panel; a failed image or script
                    // leaves the page visible. A null description falls back to the fixed message.
                    if (request?.isForMainFrame == true) {
                        binding.progressBar.visibility = View.GONE
                        binding.layoutError.visibility = View.VISIBLE
                        binding.tvErrorMessage.text =
                            error?.description?.toString()
                                ?: "Failed to connect to game server."
                    }
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): Boolean {
                    // With no request or URL, false lets the WebView handle it itself.
                    val url = request?.url?.toString() ?: return false
                    // http and https stay inside the WebView.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        return false
                    }
                    // Hand non-web schemes to external apps
                    try {
                        // Other schemes, such as tel:, go to whatever app handles ACTION_VIEW.
                        // Having no such app is ignored, and returning true keeps the WebView from
                        // trying to load the URL itself.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (_: Exception) {
                    }
                    return true
                }
            }
        }
    }

    /**
     * Does nothing with no view showing. The order is: detach the view, clear the field, notify
     * the page's callback, bring back the WebView and exit button, then reapply the bar styling.
     */
    private fun hideCustomView() {
        val view = customView ?: return
        binding.gameContainer.removeView(view)
        customView = null
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        binding.webView.visibility = View.VISIBLE
        binding.btnExitGame.visibility = View.VISIBLE
        setupStatusBar()
    }

    private fun setupListeners() {
        binding.btnExitGame.setOnClickListener { confirmExit() }
        // Retry reads the token again, so a token changed since the screen opened is used.
        binding.btnRetryGame.setOnClickListener { loadGame() }
        binding.btnCloseError.setOnClickListener { finish() }
    }

    private fun loadGame() {
        binding.layoutError.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        // With no stored token the header is just "Bearer ".
        val token = IxteNexApp.instance.prefs.token.orEmpty()
        binding.webView.loadUrl(gameUrl, mapOf("Authorization" to "Bearer $token"))
    }

    private fun confirmExit() {
        showExitDialog()
    }

    private fun showExitDialog() {
        // A bridge call or JS callback can arrive after the activity started finishing; no dialog
        // is shown then.
        if (isFinishing || isDestroyed) return
        val dialogView = layoutInflater.inflate(R.layout.dialog_confirm_brand, null, false)
        // Every later use is a ?. call, so a layout missing one of these ids just skips that part.
        val ivIcon = dialogView.findViewById<ImageView>(R.id.ivIcon)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)
        val tvMessage = dialogView.findViewById<TextView>(R.id.tvMessage)
        val btnNegative = dialogView.findViewById<TextView>(R.id.btnNegative)
        val btnPositive = dialogView.findViewById<TextView>(R.id.btnPositive)

        ivIcon?.setImageResource(R.drawable.ic_lucide_logout)
        tvTitle?.text = "Exit $gameTitle?"
        tvMessage?.text = "Are you sure you want to leave $gameTitle and return to SKY BULL home? Any active round will automatically settle."
        btnNegative?.text = "Keep Playing"
        btnPositive?.text = "Exit Game"

        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        // A transparent window lets the layout's own background shape show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        btnNegative?.setOnClickListener { dialog.dismiss() }
        btnPositive?.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        
        // The size is set after show so it applies to the created window.
        dialog.show()
        
        // Dialog takes 88% of the screen width
        val width = (resources.displayMetrics.widthPixels * 0.88f).toInt()
        dialog.window?.setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onResume() {
        super.onResume()
        // Passes the activity's lifecycle on to the WebView so the page resumes and pauses with
        // it.
        binding.webView.onResume()
        setupStatusBar()
    }

    override fun onPause() {
        binding.webView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Teardown order: stop loading, load about:blank to unload the game page, drop history and
        // child views, then destroy the WebView before super.onDestroy.
        binding.webView.apply {
            stopLoading()
            loadUrl("about:blank")
            clearHistory()
            removeAllViews()
            destroy()
        }
        super.onDestroy()
    }

    /**
     * Every exit path calls finish: the dialog button, the error Close button and exitGameDirect.
     * So listeners refresh the wallet whichever way the player leaves.
     */
    override fun finish() {
        super.finish()
        AppEvents.notifyWalletChanged() // Let listeners refresh the wallet when leaving the game
    }

    /** Called from instant-games pages */
    inner class GameBridge {
        /**
         * JavascriptInterface methods run off the UI thread, so each posts its work with
         * runOnUiThread.
         */
        @JavascriptInterface
        fun exitGame() {
            runOnUiThread { showExitDialog() }
        }

        /**
         * Unlike exitGame, this closes without asking.
         */
        @JavascriptInterface
        fun exitGameDirect() {
            runOnUiThread { finish() }
        }
    }

    companion object {
        const val EXTRA_GAME_SLUG = "extra_game_slug"
        const val EXTRA_GAME_TITLE = "extra_game_title"
        const val EXTRA_GAME_URL = "extra_game_url"

        /**
         * Sends the slug, the title and a ready-built URL; onCreate uses the URL.
         */
        fun launch(context: Context, slug: String, title: String) {
            val intent = Intent(context, GameLauncherActivity::class.java).apply {
                putExtra(EXTRA_GAME_SLUG, slug)
                putExtra(EXTRA_GAME_TITLE, title)
                putExtra(EXTRA_GAME_URL, buildGameUrl(slug))
            }
            context.startActivity(intent)
        }

        /**
         * The slug is lowercased with dashes turned into underscores. Listed names map to fixed
         * pages, with "teenpatti" also going to teen_patti.php; any other name is used as is.
         * Example: "Teen-Patti" becomes teen_patti.php, and "Crash-Game" becomes crash_game.php.
         * The trailing slash is trimmed from the base URL before "/instant-games/" is appended.
         */
        fun buildGameUrl(slug: String): String {
            val prefs = IxteNexApp.instance.prefs
            val base = prefs.baseUrl.trimEnd('/')
            val page = when (slug.lowercase(Locale.ROOT).replace('-', '_')) {
                "teen_patti", "teenpatti" -> "teen_patti.php"
                "aviator" -> "aviator.php"
                "mines" -> "mines.php"
                "plinko" -> "plinko.php"
                "roulette" -> "roulette.php"
                else -> "${slug.lowercase(Locale.ROOT).replace('-', '_')}.php"
            }
            // The millisecond timestamp makes each built URL different, so caches keyed by URL
            // miss.
            val cacheBuster = System.currentTimeMillis()
            return "$base/instant-games/$page?_v=$cacheBuster"
        }
    }
}
