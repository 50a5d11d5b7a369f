package com.ixtenex.app.ui.wallet

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.R
import com.ixtenex.app.data.api.RetrofitClient
import com.ixtenex.app.databinding.ActivityDepositBinding
import com.ixtenex.app.util.WalletBalance
import kotlinx.coroutines.launch

/** Add money: gateway, UPI, QR or bank transfer, then the UTR; a gateway payment is checked on return. */
class DepositActivity : AppCompatActivity() {
    internal lateinit var b: ActivityDepositBinding
    internal var orderId = ""
    internal var openedGateway = false
    internal var upiId = ""
    internal var upiEnabled = false
    internal var qrUrl = ""
    internal var lastAmount = 0.0
    internal var isCheckingStatus = false
    private var minDeposit = 100.0
    private val prefs get() = IxteNexApp.instance.prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityDepositBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.btnPayGateway.setOnClickListener { pay("gateway") }
        b.btnPayUpi.setOnClickListener { pay("upi") }
        b.btnPayQr.setOnClickListener { pay("qr") }
        b.btnPayBank.setOnClickListener { pay("bank") }
        b.btnSubmitUtr.setOnClickListener { submitUtr() }
        loadMeta()
    }

    override fun onResume() {
        super.onResume()
        if (openedGateway && orderId.isNotEmpty()) checkGatewayDepositStatus(0)
    }

    private fun loadMeta() {
        lifecycleScope.launch {
            try {
                val body = RetrofitClient.api(prefs).depositMeta().body()
                val meta = body?.data
                if (body?.success != true || meta == null) {
                    toast(body?.message ?: getString(R.string.network_error))
                    return@launch
                }
                minDeposit = meta.minDeposit
                upiId = meta.upi.orEmpty()
                upiEnabled = meta.upiEnabled
                qrUrl = meta.qr.orEmpty()
                b.tvMinDeposit.text = getString(R.string.deposit_min, minDeposit.toInt())
                meta.formattedBalance?.let { WalletBalance.publish(it, prefs) }
                b.tvBalance.text = getString(R.string.deposit_balance, meta.formattedBalance ?: prefs.balanceText)
                b.btnPayGateway.isEnabled = meta.gatewayEnabled
                b.btnPayUpi.isEnabled = upiEnabled && upiId.isNotBlank()
                b.btnPayQr.isEnabled = meta.qrEnabled
                b.btnPayBank.isEnabled = meta.bankEnabled
                b.tvBankName.text = getString(R.string.deposit_bank_name, meta.bankName.orEmpty())
                b.tvAccountNo.text = getString(R.string.deposit_account_no, meta.accountNo.orEmpty())
                b.tvIfsc.text = getString(R.string.deposit_ifsc, meta.ifsc.orEmpty())
            } catch (_: Exception) {
                toast(getString(R.string.network_error))
            }
        }
    }

    private fun pay(method: String) {
        val amount = b.etAmount.text?.toString()?.trim()?.toDoubleOrNull()
        if (amount == null) { toast(getString(R.string.deposit_enter_amount)); return }
        if (amount < minDeposit) { toast(getString(R.string.deposit_below_min, minDeposit.toInt())); return }
        lastAmount = amount
        lifecycleScope.launch { doCreateDeposit(method, amount) }
    }

    private fun submitUtr() {
        val utr = b.etUtr.text?.toString()?.trim().orEmpty()
        if (utr.isEmpty()) { toast(getString(R.string.deposit_enter_utr)); return }
        lifecycleScope.launch {
            try {
                val body = RetrofitClient.api(prefs).depositSubmitUtr(orderId, utr).body()
                toast(body?.message ?: getString(R.string.network_error))
            } catch (_: Exception) {
                toast(getString(R.string.network_error))
            }
        }
    }

    /** Starts one status check unless one is already running. */
    internal fun checkGatewayDepositStatus(retryCount: Int) {
        if (isCheckingStatus) return
        isCheckingStatus = true
        lifecycleScope.launch { pollGatewayDepositStatus(orderId, retryCount) }
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}
