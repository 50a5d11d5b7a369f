/*
 * Application subclass whose onCreate publishes itself as instance, then creates the one AppPrefs,
 * then calls FcmRegistrar.initAndRegister with itself.
 */
package com.ixtenex.app

import android.app.Application
import com.ixtenex.app.data.prefs.AppPrefs
import com.ixtenex.app.push.FcmRegistrar

class IxteNexApp : Application() {
    /** One AppPrefs for the whole app. */
    lateinit var prefs: AppPrefs
        private set

    override fun onCreate() {
        super.onCreate()
        // This is set first, so code run later in onCreate can already read instance. Reading
        // instance or prefs before onCreate has run throws, since both are lateinit.
        instance = this
        prefs = AppPrefs(this)
        FcmRegistrar.initAndRegister(this)
    }

    companion object {
        lateinit var instance: IxteNexApp
            private set
    }
}
