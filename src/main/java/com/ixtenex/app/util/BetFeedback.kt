package com.ixtenex.app.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.ixtenex.app.IxteNexApp

object BetFeedback {
    /** A short vibration after a placed bet, when the user keeps bet feedback on. */
    fun playSuccess(context: Context) {
        if (!IxteNexApp.instance.prefs.betFeedbackEnabled) return
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(60)
        }
    }
}
