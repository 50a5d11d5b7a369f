/*
 * Sends the bets one sub-game at a time. Only if every group succeeds does it play feedback,
 * publish the wallet balance, fire the bet-placed event and close the screen.
 */
package com.ixtenex.app.ui.play

import android.widget.Toast
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.data.api.RetrofitClient
import com.ixtenex.app.util.AppEvents
import com.ixtenex.app.util.BetFeedback
import com.ixtenex.app.util.WalletBalance
import org.json.JSONArray

/** Places each sub-game's bets in turn, stopping at the first failure; the place button is re-enabled afterwards. */
internal suspend fun PlaceBetActivity.submitGroupedBets(
    grouped: Map<Int, JSONArray>,
    successLabel: String,
    total: Double,
) {
    try {
        val api = RetrofitClient.api(IxteNexApp.instance.prefs)
        var lastData: Map<*, *>? = null
        var placed = 0
        // Groups go out in the map's iteration order. A failure returns early, so groups already
        // sent stay placed and none of the success steps run.
        grouped.forEach { (sgId, arr) ->
            val resp = api.placeBetsMultiple(gameId, sgId, arr.toString())
            val body = resp.body()
            if (body != null && body.success) {
                // Only the last successful response's data feeds the wallet balance.
                lastData = body.data
                placed += arr.length()
            } else {
                Toast.makeText(this, body?.message ?: "Failed placing bets", Toast.LENGTH_LONG).show()
                return
            }
        }
        BetFeedback.playSuccess(this)
        WalletBalance.publishFromMap(lastData)
        AppEvents.afterBetPlaced()
        Toast.makeText(this, "$placed $successLabel · ₹${total.toInt()}", Toast.LENGTH_LONG).show()
        finish()
    } catch (e: Exception) {
        Toast.makeText(this, e.localizedMessage ?: "Network error", Toast.LENGTH_LONG).show()
    } finally {
        // This runs on success, failure, early return and exception alike.
        viewBinding.btnPlace.isEnabled = true
    }
}
