package com.ixtenex.app.util

import com.ixtenex.app.data.prefs.AppPrefs

/** The app lock: locked while it is on and nobody has unlocked since the process started. */
object AppLockGate {
    @Volatile private var unlocked = false

    fun markUnlocked() { unlocked = true }

    fun isLocked(prefs: AppPrefs) = prefs.biometricLockEnabled && !unlocked
}
