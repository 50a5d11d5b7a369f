package com.ixtenex.app.util

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixtenex.app.data.prefs.AppPrefs
import java.util.Locale

/**
 * 추천 코드 캡처 유틸 (Android).
 *
 * 지원 진입 경로:
 *  1) 인텐트 데이터 Uri (쿼리 파라미터 또는 경로)
 *  2) 인텐트 extra "ref" / "referral"
 *  3) 클립보드
 *
 * 사용:
 *   - Activity.onCreate / onNewIntent → `ReferralCapture.captureIntent(appPrefs, intent)`
 */
object ReferralCapture {

    /** 추천 코드를 대문자로 정규화하고 최대 32자로 자름 */
    fun normalize(raw: String?): String {
        val up = (raw ?: "").uppercase(Locale.ROOT)
        val cleaned = up.replace(Regex(""), "")
        return cleaned.take(32)
    }

    /** 코드 형태 느슨한 검사 — 3~32자, 문자 하나 이상 포함 */
    fun looksLikeCode(raw: String?): Boolean {
        val n = normalize(raw)
        // The cap is checked on the text itself, since normalize already cut n to 32 characters.
        return n.length >= 3 && (raw ?: "").trim().length <= 32 && n.any { it.isLetter() }
    }

    /** Uri 에서 코드 추출 (쿼리 파라미터 또는 경로) */
    fun fromUri(uri: Uri?): String {
        if (uri == null) return ""
        // 쿼리 파라미터 ref / referral / referral_code 중 처음 있는 값
        val fromQuery = normalize(
            uri.getQueryParameter("ref")
                ?: uri.getQueryParameter("referral")
                ?: uri.getQueryParameter("referral_code")
        )
        if (fromQuery.isNotEmpty()) return fromQuery
        val host = uri.host ?: ""
        return if (host.equals("", ignoreCase = true)) {
            normalize(uri.path?.trim(*charArrayOf()))
        } else {
            // 두 번째 경로 세그먼트
            val segs = (uri.path?.trim(*charArrayOf()) ?: "").split(*charArrayOf()).filter { it.isNotBlank() }
            if (segs.size >= 2 && segs[0].equals("", ignoreCase = true)) normalize(segs[1]) else ""
        }
    }

    /** 추출된 코드를 Prefs 에 저장 */
    fun save(prefs: AppPrefs, code: String) {
        val n = normalize(code)
        if (n.length >= 3) prefs.pendingReferral = n
    }

    /** Activity 인텐트에서 바로 처리 */
    fun captureIntent(prefs: AppPrefs, intent: Intent?) {
        if (intent == null) return
        val fromData = fromUri(intent.data)
        val fromExtra = normalize(intent.getStringExtra("ref") ?: intent.getStringExtra("referral"))
        val candidate = fromData.ifEmpty { fromExtra }
        if (candidate.isNotEmpty()) save(prefs, candidate)
    }

    /** 클립보드에 추천 코드가 있고 아직 저장 안됐으면 한 번만 캡처 */
    fun captureClipboard(context: Context, prefs: AppPrefs) {
        if (!prefs.pendingReferral.isNullOrBlank()) return
        try {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
            val clip = cm.primaryClip ?: return
            val txt = clip.getItemAt(0)?.coerceToText(context)?.toString() ?: return
            if (looksLikeCode(txt)) save(prefs, txt)
        } catch (_: Exception) {}
    }
}
