/*
 * Watches a server-side version number and publishes a markets-changed event whenever the server
 * reports a change. start launches one IO coroutine that first seeds since from the version
 * endpoint, then loops on long-poll wait requests. After two consecutive failures it also makes a
 * plain version request and waits five seconds before the next long poll. Both request paths go
 * through applyResponse, which advances since and decides whether to notify. The loop and stop
 * share running, job and since; stop ends the loop and cancels any request still in flight.
 */
package com.ixtenex.app.util

import com.ixtenex.app.data.prefs.AppPrefs
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * 서버의 결과 변경을 실시간 감시.
 *
 * 방식:
 *  1) realtime.php?action=wait 롱폴링 (since 버전 기준)
 *  2) 롱폴링이 연속 실패하면 realtime.php?action=version 폴링으로 대체
 *
 * 변화 감지 시:
 *   - AppEvents.notifyMarketsChanged() 발행
 */
object RealtimeResultsWatcher {
    /**
     * Guards start so that only the first caller to flip it from false to true launches a loop.
     */
    private val running = AtomicBoolean(false)
    @Volatile private var job: Job? = null
    /**
     * The highest version seen so far, sent as the since parameter. It is only ever raised.
     */
    @Volatile private var since: Long = 0L

    /**
     * The 35 second read timeout is longer than the 25 seconds the wait request asks the server to
     * hold, so a normal long poll completes before the client gives up.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(35, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * 롱폴링으로 서버 version 변경을 감시하고, 변경되면
     * markets 변경 이벤트를 발행.
     */
    fun start(scope: CoroutineScope, prefs: AppPrefs) {
        if (!running.compareAndSet(false, true)) return
        job?.cancel()
        job = scope.launch(Dispatchers.IO) {
            try {
                // 초기 버전 읽기
                try {
                    // A failed seed is ignored, and since keeps its previous value, which is 0 on
                    // the first start.
                    seedVersion(prefs)
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {}
                // Counts consecutive failed long polls; any successful wait resets it to 0.
                var errStreak = 0
                while (isActive && running.get()) {
                    try {
                        val changed = waitOnce(prefs)
                        errStreak = 0
                        if (changed) {
                            AppEvents.notifyMarketsChanged()
                        }
                        delay(80)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        // Example: the first failure sets errStreak to 1 and retries after 1.2
                        // seconds. The second and later failures make a version request, then wait
                        // 5 seconds, until a wait succeeds again.
                        errStreak++
                        if (errStreak >= 2) {
                            // 롱폴링 실패가 이어지면 version 폴링으로 대체하고 간격을 늘림
                            try {
                                if (pollVersion(prefs)) {
                                    AppEvents.notifyMarketsChanged()
                                }
                            } catch (_: Exception) {}
                            delay(5000)
                        } else {
                            delay(1200)
                        }
                    }
                }
            } finally {
                // A cancelled watcher that wakes after a restart must not stop its successor.
                if (job === coroutineContext[Job]) running.set(false)
            }
        }
    }

    /**
     * Clearing running stops the loop at its next check, even before cancellation reaches a
     * blocking call.
     */
    fun stop() {
        running.set(false)
        job?.cancel()
        job = null
        // Ends a long poll still in flight, so it can't report after the stop.
        client.dispatcher.cancelAll()
    }

    private fun baseUrl(prefs: AppPrefs): String {
        val b = prefs.baseUrl.trim()
        // An empty base URL falls back to loopback, so the request URLs still parse.
        if (b.isEmpty()) return "http://127.0.0.1/"
        return if (b.endsWith("/")) b else "$b/"
    }

    private fun seedVersion(prefs: AppPrefs) {
        // The timestamp parameter makes every request URL unique.
        val url = "${baseUrl(prefs)}api/realtime.php?action=version&_=${System.currentTimeMillis()}"
        val req = Request.Builder().url(url).get().build()
        client.newCall(req).execute().use { resp ->
            val txt = resp.body?.string() ?: ""
            // Unlike the other requests, the HTTP status is not checked here. A body without a
            // usable version leaves since unchanged.
            parseVersion(txt)?.let { since = it }
        }
    }

    private fun waitOnce(prefs: AppPrefs): Boolean {
        val url = "${baseUrl(prefs)}api/realtime.php?action=wait&since=$since&timeout=25&_=${System.currentTimeMillis()}"
        val req = Request.Builder().url(url).get().build()
        return client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("http ${resp.code}")
            val txt = resp.body?.string() ?: ""
            applyResponse(txt)
        }
    }

    private fun pollVersion(prefs: AppPrefs): Boolean {
        val url = "${baseUrl(prefs)}api/realtime.php?action=version&since=$since&_=${System.currentTimeMillis()}"
        val req = Request.Builder().url(url).get().build()
        return client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return false
            val txt = resp.body?.string() ?: ""
            applyResponse(txt)
        }
    }

    /** 응답의 version 으로 since 를 갱신하고, changed 여부를 반환 */
    private fun applyResponse(body: String): Boolean {
        // Empty or non-object bodies count as no change.
        if (body.isBlank() || !body.trimStart().startsWith("{")) return false
        return try {
            val o = JSONObject(body)
            if (!o.optBoolean("success", false)) return false
            val d = o.optJSONObject("data") ?: return false
            val v = d.optLong("version", 0L)
            val changed = d.optBoolean("changed", false)
            // Example: with since at 7, version 9 and changed true, since becomes 9 and the method
            // returns true. With version 5, since stays 7, but the method still returns true if
            // changed is set.
            if (v > since) since = v
            changed && v > 0L
        } catch (_: Exception) {
            false
        }
    }

    private fun parseVersion(body: String): Long? {
        if (body.isBlank() || !body.trimStart().startsWith("{")) return null
        return try {
            val d = JSONObject(body).optJSONObject("data") ?: return null
            // A negative version yields null, so the seed leaves since untouched.
            d.optLong("version", 0L).takeIf { it >= 0L }
        } catch (_: Exception) {
            null
        }
    }
}
