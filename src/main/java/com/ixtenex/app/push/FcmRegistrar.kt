/*
 * Gets the Firebase Cloud Messaging token, caches it in its own private preferences file and posts
 * it to the server on a background coroutine. initAndRegister turns on auto-init, subscribes to
 * the "all" topic and then uploads the fetched token. reuploadIfLoggedIn skips the topic step when
 * a session exists and falls back to the cached token if fetching fails. Every upload goes through
 * saveAndUpload, which refreshes the cache before each attempt.
 */
package com.ixtenex.app.push

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.data.api.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Push targeting: FCM token cached locally and registered with the server. */
object FcmRegistrar {
    private const val TAG = "FcmRegistrar"
    private const val PREF = "ixtenex_fcm"
    private const val PREF_TOKEN = "fcm_token_cached"

    fun initAndRegister(context: Context) {
        // FirebaseMessaging.getInstance() throws if Firebase is not initialized; the catch logs
        // the error and returns, so the caller continues.
        try {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseMessaging.getInstance().subscribeToTopic("all")
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { token ->
                    if (!token.isNullOrBlank()) {
                        // Only the first 12 characters of the token are logged.
                        Log.i(TAG, "FCM token ready (${token.take(12)}…)")
                        saveAndUpload(context, token)
                    }
                }
                .addOnFailureListener { e -> Log.w(TAG, "FCM token failed: ${e.message}") }
        } catch (e: Exception) {
            Log.w(TAG, "FCM init skipped: ${e.message}")
        }
    }

    fun saveAndUpload(context: Context, token: String) {
        // The token is cached before the network call, so it is still available to
        // reuploadIfLoggedIn's fallback if this upload fails.
        context.applicationContext.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putString(PREF_TOKEN, token)
            .apply()
        // Each call starts its own coroutine on the IO dispatcher, independent of any screen
        // lifecycle, so repeated calls can upload at the same time.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val api = RetrofitClient.api(IxteNexApp.instance.prefs)
                val res = api.registerFcmToken(token, "android")
                // Success needs both an HTTP 2xx response and a body whose success flag is true.
                // Any failure is only logged and never retried.
                if (res.isSuccessful && res.body()?.success == true) {
                    Log.i(TAG, "FCM token uploaded successfully")
                } else {
                    Log.w(TAG, "FCM upload failed: ${res.body()?.message ?: res.code()}")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Token upload failed: ${e.message}")
            }
        }
    }

    /** Logged in — push current or cached token to server; otherwise register afresh. */
    fun reuploadIfLoggedIn(context: Context) {
        // Without a session this falls back to full registration, including the topic
        // subscription.
        if (!IxteNexApp.instance.prefs.isLoggedIn) {
            initAndRegister(context)
            return
        }
        try {
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { token ->
                    if (!token.isNullOrBlank()) {
                        saveAndUpload(context, token)
                    }
                }
                .addOnFailureListener {
                    // Use cached token from last saveAndUpload
                    val cached = context.applicationContext
                        .getSharedPreferences(PREF, Context.MODE_PRIVATE)
                        .getString(PREF_TOKEN, null)
                    // The fallback re-uploads the cached value and also writes it back to the
                    // cache.
                    if (!cached.isNullOrBlank()) {
                        saveAndUpload(context, cached)
                    }
                }
        } catch (e: Exception) {
            Log.w(TAG, "reupload failed: ${e.message}")
        }
    }
}
