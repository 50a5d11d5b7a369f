package com.ixtenex.app.security

import com.ixtenex.app.BuildConfig
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Interceptor
import okio.Buffer

/**
 * Signs every request: X-Timestamp (epoch seconds) and X-Signature, the hex HMAC-SHA256 of
 * "METHOD\npath?query\ntimestamp\nbody" keyed with [BuildConfig.API_SIGNING_KEY].
 */
object ApiSigning {
    fun hmacInterceptor() = Interceptor { chain ->
        val req = chain.request()
        val ts = (System.currentTimeMillis() / 1000).toString()
        val body = req.body?.let { b -> Buffer().also { b.writeTo(it) }.readUtf8() }.orEmpty()
        val target = req.url.encodedPath + (req.url.encodedQuery?.let { "?$it" } ?: "")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(BuildConfig.API_SIGNING_KEY.toByteArray(), "HmacSHA256"))
        val sig = mac.doFinal("${req.method}\n$target\n$ts\n$body".toByteArray())
            .joinToString("") { "%02x".format(it) }
        chain.proceed(req.newBuilder().header("X-Timestamp", ts).header("X-Signature", sig).build())
    }
}
