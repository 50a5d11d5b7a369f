package com.ixtenex.app.data.api

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.ixtenex.app.BuildConfig
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.data.prefs.AppPrefs
import com.ixtenex.app.security.ApiSigning
import com.ixtenex.app.ui.auth.SessionExpiredActivity
import java.net.URI
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    @Volatile private var api: ApiService? = null
    @Volatile private var boundBase: String? = null

    /** True while we're already redirecting to the session-expired screen. */
    private val sessionExpiredHandling = AtomicBoolean(false)

    /**
     * Returns an ApiService bound to the CURRENT base URL. If the user
     * changed the base URL in Preferences since the last call, we rebuild the
     * Retrofit client so the new URL takes effect immediately (no app restart).
     */
    fun api(prefs: AppPrefs): ApiService {
        val base = prefs.baseUrl
        val existing = api
        // Unlocked fast path: the cached client is reused only while it is still bound to the base
        // URL read just above.
        if (existing != null && boundBase == base) return existing
        synchronized(this) {
            // Checked again under the lock, because another thread may have rebuilt the client
            // between the first check and here.
            if (api == null || boundBase != base) {
                val client = OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(authInterceptor(prefs))
                    // HMAC request signing.
                    .addInterceptor(ApiSigning.hmacInterceptor())
                    .addInterceptor(HttpLoggingInterceptor().apply {
                        // BASIC logs only request and response lines, never headers or bodies.
                        level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BASIC
                                else HttpLoggingInterceptor.Level.NONE
                    })
                applySslPins(client, base)
                api = Retrofit.Builder()
                    .baseUrl(base)
                    .client(client.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService::class.java)
                // Set only after Retrofit builds, so an invalid base URL throws and keeps the
                // previous binding.
                boundBase = base
            }
            return api!!
        }
    }

    /**
     * TLS public-key pinning for https base URLs. Pins are SHA-256 hashes,
     * comma-separated; an empty pin list leaves pinning off.
     */
    private fun applySslPins(client: OkHttpClient.Builder, baseUrl: String) {
        if (!baseUrl.startsWith("https://")) return
        val pins = "".trim()
        if (pins.isEmpty()) return
        val host = try { URI(baseUrl).host } catch (_: Exception) { return } ?: return
        val pinner = CertificatePinner.Builder()
        pins.split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { raw ->
            // Pins without the "sha256/" prefix get it added.
            val h = if (raw.startsWith("sha256/")) raw else "sha256/$raw"
            pinner.add(host, h)
        }
        try { client.certificatePinner(pinner.build()) } catch (_: Exception) { /* bad pin → skip */ }
    }

    /** Force a rebuild on next call (e.g., after base-URL change). */
    fun reset() { synchronized(this) { api = null; boundBase = null }; sessionExpiredHandling.set(false) }

    private fun authInterceptor(prefs: AppPrefs) = Interceptor { chain ->
        val req = chain.request()
        val path = req.url.encodedPath.lowercase()
        val builder = req.newBuilder()
            .header("Accept", "application/json")
            .header("X-App-Version", "1.0.26")
            .header("X-App-Version-Code", "126")
            .header("User-Agent", "IxteNex-Android/1.0.26")
        // Send the session token whenever we have a non-blank one.
        prefs.token?.takeIf { it.isNotBlank() }?.let {
            // The same token goes in both headers.
            builder.header("Authorization", "Bearer $it")
            builder.header("X-Auth-Token", it)
        }

        val response = chain.proceed(builder.build())

        // Session expiry handling. A 401 on a non-public call whose body
        // confirms a token failure forces a clean re-login, once, globally.
        val q = req.url.query ?: ""
        val isPublicAuth = path.contains("auth.php") && (
            q.contains("action=login") || q.contains("action=register") ||
            q.contains("action=forgot") || q.contains("action=reset") ||
            q.contains("action=send_otp") || q.contains("action=resolve_ref") ||
            q.contains("action=ping_ref"))
        // The isLoggedIn check stops late 401s from requests already in flight after logout from
        // repeating the redirect.
        if (response.code == 401 && prefs.isLoggedIn && !isPublicAuth && isDeadSession(response)) {
            handleSessionExpired(prefs)
        }
        // Returned unchanged even after expiry handling, so the caller still sees the 401.
        response
    }

    /**
     * A 401 only means the session died when the body confirms a token failure
     * (`invalid or expired token` / `token required`). We sniff the body
     * from a buffered copy, leaving the original response streamable.
     */
    private fun isDeadSession(response: Response): Boolean {
        // DEBUG builds with a synthetic test_* token never count as a dead session.
        if (BuildConfig.DEBUG) {
            val t = IxteNexApp.instance.prefs.token
            if (t?.startsWith("test_") == true) return false
        }
        return try {
            // peekBody reads at most 2048 bytes into a copy, so a marker past that point is missed
            // and the caller's body stays unread.
            val peek = response.peekBody(2048).string().lowercase()
            peek.contains("invalid or expired token") ||
                peek.contains("unauthorized. token required") ||
                peek.contains("token required")
        } catch (_: Exception) { false }
    }

    private fun handleSessionExpired(prefs: AppPrefs) {
        // Only trigger once even if several in-flight requests all 401 at the same time.
        if (!sessionExpiredHandling.compareAndSet(false, true)) return
        // reset() below releases the guard, so a 401 that passed the login check before the session
        // was cleared finds it cleared here and stops.
        if (!prefs.isLoggedIn) { sessionExpiredHandling.set(false); return }
        // Cleared before the redirect so the relaunched screens already see a logged-out state.
        prefs.clearSession()
        reset()   // drop the stale-token Retrofit client so the next login rebinds fresh
        // Interceptors run on OkHttp threads, so the activity is started from the main looper.
        Handler(Looper.getMainLooper()).post {
            try {
                val ctx = IxteNexApp.instance
                // NEW_TASK is needed when starting from the application context; CLEAR_TASK drops
                // the old back stack.
                ctx.startActivity(Intent(ctx, SessionExpiredActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            } catch (_: Exception) {
                // If we can't launch the session-expired screen, at least release the guard
                // so the next 401 can try again.
                sessionExpiredHandling.set(false)
            }
        }
    }
}
