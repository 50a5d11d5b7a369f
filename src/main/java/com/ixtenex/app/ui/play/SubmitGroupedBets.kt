package com.ixtenex.app.ui.play

import android.widget.Toast
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.data.api.RetrofitClient

/** Places each sub-game's bets in turn, stopping at the first failure; the place button is re-enabled afterwards. */
internal suspend fun PlaceBetActivity.submitGroupedBets(
    grouped: Map<Int, org.json.JSONArray>,
    successLabel: String,
    total: Double,
) {
    try {
        val api = RetrofitClient.api(IxteNexApp.instance.prefs)
        var lastData: Map<*, *>? = null
        var placed = 0
        grouped.forEach { (sgId, arr) ->
            val resp = api.placeBetsMultiple(gameId, sgId, arr.toString())
            val body = resp.body()
            if (body != null && body.success) {
                lastData = body.data as Map<*, *>?
                placed += arr.length()
            } else {
                Toast.makeText(this, body?.message ?: "Failed placing bets", Toast.LENGTH_LONG).show()
                // This exits the whole function, not just this group. Groups already sent stay
                // placed, and no success feedback is shown.
                return
            }
        }
        com.ixtenex.app.util.BetFeedback.playSuccess(this)
        // The balance comes only from the last successful response, which follows all earlier
        // groups.
        com.ixtenex.app.util.WalletBalance.publishFromMap(lastData)
        com.ixtenex.app.util.AppEvents.afterBetPlaced()
        Toast.makeText(this, "$placed $successLabel · ₹${total.toInt()}", Toast.LENGTH_LONG).show()
        finish()
    } catch (e: Exception) {
        Toast.makeText(this, e.localizedMessage ?: "Network error", Toast.LENGTH_LONG).show()
    } finally {
        // This runs after success, a failed response or an exception.
        viewBinding.btnPlace.isEnabled = true
    }
}
