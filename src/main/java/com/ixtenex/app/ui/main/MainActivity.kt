package com.ixtenex.app.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.R
import com.ixtenex.app.ui.account.RegisterActivity
import com.ixtenex.app.ui.home.HomeFragment
import com.ixtenex.app.ui.profile.ProfileFragment
import com.ixtenex.app.util.AppLockGate
import com.ixtenex.app.util.AppUpdateChecker
import com.ixtenex.app.util.BiometricHelper
import com.ixtenex.app.util.RealtimeResultsWatcher
import com.ixtenex.app.util.ReferralCapture

/** The launcher: Home and Profile behind a bottom bar; logged out, it hands over to RegisterActivity. */
class MainActivity : AppCompatActivity() {
    private val prefs get() = IxteNexApp.instance.prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!prefs.isLoggedIn) {
            ReferralCapture.captureIntent(prefs, intent)
            startActivity(Intent(this, RegisterActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.navHome).setOnClickListener { show(HomeFragment()) }
        findViewById<View>(R.id.navProfile).setOnClickListener { show(ProfileFragment()) }
        if (savedInstanceState == null) show(HomeFragment())
        AppUpdateChecker.check(this, lifecycleScope)
    }

    override fun onStart() {
        super.onStart()
        if (!isFinishing) RealtimeResultsWatcher.start(lifecycleScope, prefs)
    }

    override fun onStop() {
        RealtimeResultsWatcher.stop()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        if (!isFinishing && AppLockGate.isLocked(prefs)) {
            BiometricHelper.show(
                this,
                getString(R.string.app_lock),
                getString(R.string.biometric_confirm),
                { AppLockGate.markUnlocked() },
                { finish() }
            )
        }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
