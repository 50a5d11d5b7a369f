package com.ixtenex.app.ui.wallet

import com.ixtenex.app.R
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.data.api.RetrofitClient
import com.ixtenex.app.util.ThemedDialogs
import com.ixtenex.app.util.WalletBalance
import java.io.IOException
import kotlinx.coroutines.delay

internal suspend fun DepositActivity.pollGatewayDepositStatus(oid: String, retryCount: Int) {
    try {
        // A network error or timeout counts as not paid yet, so the check below runs again.
        val res = try { RetrofitClient.api(IxteNexApp.instance.prefs).depositCheckStatus(oid) } catch (_: IOException) { null }
        if (res != null && res.isSuccessful && res.body()?.success == true) {
            val data = res.body()?.data
            if (data?.isPaid == true) {
                openedGateway = false
                data.formattedBalance?.let { WalletBalance.publish(it, IxteNexApp.instance.prefs) }
                // Falls back to the locally remembered amount when the status response omits one.
                val amt = data.amount ?: lastAmount
                ThemedDialogs.confirm(
                    this,
                    "Deposit Successful! \u2705",
                    "\u20b9${amt.toInt()} has been successfully credited to your wallet.",
                    "Done",
                    showNegative = false,
                    iconRes    = R.drawable.ic_lucide_check_circle,
                    onPrimary = { finish() },
                )
                return
            }
        }
        // Not paid yet: check again after a short delay while the gateway is still open
        if (retryCount < 3 && openedGateway) {
            // At most three retries spaced 2.5 s apart, so polling stops roughly 7.5 s after the
            // first unpaid response.
            delay(2500)
            // Reset before the recursive check, which skips work while this flag is set; leaving
            // it true would make the retry a no-op.
            isCheckingStatus = false
            checkGatewayDepositStatus(retryCount + 1)
        }
    } catch (_: Exception) {
    } finally {
        // Runs on every exit path, including the early return and swallowed exceptions, so
        // checking can start again.
        isCheckingStatus = false
    }
}
