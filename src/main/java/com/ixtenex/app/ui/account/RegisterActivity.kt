/*
 * Registration screen that collects a name, a 10-digit mobile number, a numeric PIN, an SMS OTP
 * and an optional referral code, sends them to the API and, on success, stores the session and
 * opens MainActivity. onCreate wires the buttons and fills the referral field from the launch
 * intent, the clipboard and a server lookup. The user must request an OTP through sendRegisterOtp
 * before doRegister accepts the form, because it needs at least 4 OTP digits. After a successful
 * registration the user may be offered biometric unlock before the task is cleared and
 * MainActivity opens.
 */
package com.ixtenex.app.ui.account

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.ixtenex.app.R
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.data.api.RetrofitClient
import com.ixtenex.app.data.prefs.AppPrefs
import com.ixtenex.app.databinding.ActivityRegisterBinding
import com.ixtenex.app.push.FcmRegistrar
import com.ixtenex.app.ui.main.MainActivity
import com.ixtenex.app.util.AppLockGate
import com.ixtenex.app.util.BiometricHelper
import com.ixtenex.app.util.FormValidation
import com.ixtenex.app.util.ReferralCapture
import com.ixtenex.app.util.ThemedDialogs
import com.ixtenex.app.util.WalletBalance
import kotlinx.coroutines.launch

class RegisterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRegisterBinding
    /**
     * Read from the application instance on every access rather than cached in the activity.
     */
    private val prefs: AppPrefs get() = IxteNexApp.instance.prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Called here and again inside each coroutine before every API request.
        prefs.ensureLiveBaseUrl()
        binding.tvBackLogin.isClickable = true
        binding.tvBackLogin.isFocusable = true
        binding.tvBackLogin.setOnClickListener { finish() }
        binding.btnTogglePassword.setOnClickListener {
            val et = binding.etPassword
            // The field counts as hidden only when its inputType exactly equals number plus
            // password variation. Any other value is treated as visible, so the next tap switches
            // it to hidden.
            val hidden = et.inputType == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
            if (hidden) {
                et.inputType = InputType.TYPE_CLASS_NUMBER
                binding.btnTogglePassword.setImageResource(R.drawable.ic_lucide_eye_off)
            } else {
                et.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                binding.btnTogglePassword.setImageResource(R.drawable.ic_lucide_eye)
            }
            binding.btnTogglePassword.setColorFilter(ContextCompat.getColor(this, R.color.text_muted))
            // Keeps the cursor at the end of the text after the input type changes.
            et.setSelection(et.text?.length ?: 0)
        }
        binding.btnSendOtp.setOnClickListener { sendRegisterOtp() }
        binding.btnRegister.setOnClickListener { doRegister() }

        applyPendingRef()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so a code copied in another app is picked up.
        // fillRefField never replaces text that is already in the field.
        ReferralCapture.captureClipboard(this, prefs)
        fillRefField(prefs.pendingReferral)
    }

    /** Never overwrite referral if field already has text (typing case). */
    private fun fillRefField(code: String?) {
        val n = ReferralCapture.normalize(code)
        // A code that normalizes to empty, including null, leaves the field untouched.
        if (n.isEmpty()) return
        if (binding.etRef.text.isNullOrBlank()) binding.etRef.setText(n)
    }

    /** Intent + local pending + clipboard + server resolveRef. */
    private fun applyPendingRef() {
        ReferralCapture.captureIntent(prefs, intent)
        ReferralCapture.captureClipboard(this, prefs)
        fillRefField(prefs.pendingReferral)
        // The server lookup runs asynchronously, and every exception is swallowed, so a failed
        // lookup never blocks registration.
        lifecycleScope.launch {
            try {
                prefs.ensureLiveBaseUrl()
                val res = RetrofitClient.api(prefs).resolveRef()
                val raw = res.body()?.data?.get("ref")
                // A missing body, data map or "ref" entry becomes an empty string, which the
                // isNotEmpty check below skips.
                val remote = raw?.toString().orEmpty()
                val n = ReferralCapture.normalize(remote)
                if (n.isNotEmpty()) {
                    ReferralCapture.save(prefs, n)
                    fillRefField(n)
                }
            } catch (_: Exception) { }
        }
    }

    private fun sendRegisterOtp() {
        binding.tvError.visibility = View.GONE
        // Only the digits are kept, so "98765-43210" becomes 10 digits and is accepted, while "+91
        // 98765 43210" becomes 12 digits and is rejected.
        val mobile = binding.etMobile.text?.toString().orEmpty().trim().filter { it.isDigit() }
        if (mobile.length != 10) {
            err(getString(R.string.err_mobile_invalid))
            return
        }
        binding.btnSendOtp.isEnabled = false
        binding.btnSendOtp.text = "Sending OTP..."
        lifecycleScope.launch {
            try {
                prefs.ensureLiveBaseUrl()
                val res = RetrofitClient.api(prefs).sendOtp(mobile, "register")
                val body = res.body()
                // The button is re-enabled before the outcome is checked, so the user can request
                // another OTP after either success or failure.
                binding.btnSendOtp.isEnabled = true
                binding.btnSendOtp.text = "Send SMS OTP"
                if (res.isSuccessful && body?.success == true) {
                    Toast.makeText(this@RegisterActivity, body.message ?: "OTP sent", Toast.LENGTH_LONG).show()
                    binding.etOtp.requestFocus()
                } else {
                    err(body?.message ?: "Failed to send OTP")
                }
            } catch (e: Exception) {
                binding.btnSendOtp.isEnabled = true
                binding.btnSendOtp.text = "Send SMS OTP"
                err(e.localizedMessage ?: "Network error")
            }
        }
    }

    private fun doRegister() {
        binding.tvError.visibility = View.GONE
        val fullName = binding.etFullName.text?.toString()?.trim().orEmpty()
        if (fullName.length < 2) {
            err(getString(R.string.err_name_invalid))
            binding.etFullName.requestFocus()
            return
        }
        // Both validators run before either result is checked. If both fail, the mobile message is
        // the one shown.
        val vMobile = FormValidation.mobile(binding.etMobile, null)
        val vPin = FormValidation.mpin(binding.etPassword, null)
        val otpRaw = binding.etOtp.text?.toString().orEmpty().trim().filter { it.isDigit() }
        if (!vMobile || !vPin) {
            err(if (!vMobile) getString(R.string.err_mobile_invalid) else getString(R.string.err_mpin_invalid))
            return
        }
        // This is only a length check; the code itself is verified by the server through the
        // register call.
        if (otpRaw.length < 4) {
            err("Enter SMS OTP (request OTP first)")
            return
        }
        val mobile = binding.etMobile.text?.toString().orEmpty().trim().filter { it.isDigit() }
        val mpinDigits = binding.etPassword.text?.toString().orEmpty().trim().filter { it.isDigit() }
        val typedRef = binding.etRef.text?.toString()?.trim().orEmpty()
        // A typed code takes priority. A blank field falls back to the stored pending referral.
        val ref = typedRef.ifBlank { prefs.pendingReferral }

        binding.btnRegister.isEnabled = false
        binding.btnRegister.text = "Processing..."
        lifecycleScope.launch {
            try {
                prefs.ensureLiveBaseUrl()
                val res = RetrofitClient.api(prefs).register(
                    fullName,
                    mobile,
                    mpinDigits,
                    "",
                    ref,
                    otpRaw,
                )
                val body = res.body()
                val token = body?.data?.token
                // Success needs three things: an HTTP success code, success == true, and a
                // non-blank token. Otherwise the server message is shown, or a fallback such as
                // "Registration failed (500)".
                if (res.isSuccessful && body?.success == true && !token.isNullOrBlank()) {
                    val user = body.data.user
                    // If the response has no user object, the balance falls back to "0.00" and the
                    // name and phone fall back to the values typed on the form.
                    val bal = user?.formattedBalance ?: "0.00"
                    val userName = user?.name ?: fullName
                    val phone = user?.mobile ?: mobile
                    prefs.saveSession(token, userName, phone, bal)
                    WalletBalance.publish(bal, prefs)
                    FcmRegistrar.reuploadIfLoggedIn(this@RegisterActivity)
                    // Marks the lock gate unlocked for the session that was just created.
                    AppLockGate.markUnlocked()
                    Toast.makeText(
                        this@RegisterActivity,
                        body.message ?: "Account created",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Navigation happens through the dialog or goHome, so the finally block below
                    // still resets the button first.
                    offerBiometricThenHome()
                } else {
                    err(body?.message ?: "Registration failed (${res.code()})")
                }
            } catch (e: Exception) {
                err(e.localizedMessage ?: getString(R.string.network_error))
            } finally {
                // Runs on every path, so the button is usable again after an error and while the
                // biometric dialog is showing.
                binding.btnRegister.isEnabled = true
                binding.btnRegister.text = "Create Account"
            }
        }
    }

    private fun offerBiometricThenHome() {
        // The prompt is skipped when the device cannot authenticate or when biometric lock is
        // already enabled.
        if (!BiometricHelper.canAuthenticate(this)) { goHome(); return }
        if (prefs.biometricLockEnabled) { goHome(); return }
        ThemedDialogs.confirm(
            this,
            "Enable biometric login?",
            "Use fingerprint or face unlock for faster & safer login next time you open the app.\n\nYou can change this later in Profile → App Lock.",
            "Enable",
            "Not now",
            false,
            false,
            R.drawable.ic_lucide_fingerprint,
            {
                // Biometric lock is turned on only after a successful confirmation. On failure the
                // message is shown as a toast and the user still goes home, so registration never
                // depends on biometrics.
                BiometricHelper.show(
                    this,
                    getString(R.string.app_lock),
                    "Confirm fingerprint / face to enable",
                    {
                        prefs.biometricLockEnabled = true
                        AppLockGate.markUnlocked()
                        Toast.makeText(this, "Biometric login ON", Toast.LENGTH_SHORT).show()
                        goHome()
                    },
                    { Toast.makeText(this, it, Toast.LENGTH_SHORT).show(); goHome() }
                )
            },
            { goHome() }
        )
    }

    private fun goHome() {
        // Clearing the task removes this screen from the back stack, so Back cannot return to it.
        startActivity(Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    /**
     * Each error is shown both in the inline text view and as a short toast.
     */
    private fun err(msg: String) {
        binding.tvError.text = msg
        binding.tvError.visibility = View.VISIBLE
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
