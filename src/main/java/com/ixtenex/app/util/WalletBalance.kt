package com.ixtenex.app.util

import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.data.prefs.AppPrefs

/** Keeps the wallet balance text in prefs and tells wallet observers. */
object WalletBalance {
    fun publish(balanceText: String, prefs: AppPrefs) {
        prefs.balanceText = balanceText
        AppEvents.notifyWalletChanged()
    }

    /** Publishes data's "formatted_balance", else its "balance"; nothing when neither is there. */
    fun publishFromMap(data: Map<*, *>?) {
        val value = data?.get("formatted_balance") ?: data?.get("balance") ?: return
        publish(value.toString(), IxteNexApp.instance.prefs)
    }
}
