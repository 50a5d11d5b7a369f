/*
 * Places cycle pana bids from the bet screen. It disables the place button, turns each selected
 * value into a JSON bid under the sub-game its panna class maps to, and posts the groups one after
 * another. Success feedback, the wallet update, the after-bet event and closing the activity
 * happen only when every post succeeds, and the button is re-enabled in finally on every exit.
 */
package com.ixtenex.app.ui.play

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.data.PannaData
import com.ixtenex.app.data.api.RetrofitClient
import com.ixtenex.app.util.AppEvents
import com.ixtenex.app.util.BetFeedback
import com.ixtenex.app.util.WalletBalance
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cycle pana bids. Each value is classified and grouped by its cycle
 * sub-game; one POST is sent per sub-game present, stopping at the
 * first failure.
 */
class PlaceCycleBets(
    private val members: List<String>,
    private val pts: Double,
    private val activity: PlaceBetActivity,
    private val key: String,
    private val total: Double
) : () -> Unit {

    override fun invoke() {
        // Disabled before the coroutine starts, so a second tap cannot launch a duplicate
        // submission while requests are in flight.
        activity.viewBinding.btnPlace.isEnabled = false
        activity.lifecycleScope.launch {
            try {
                val api = RetrofitClient.api(IxteNexApp.instance.prefs)
                // Group by sub-game so each one ships as a single POST.
                val grouped = linkedMapOf<Int, JSONArray>()
                // linkedMapOf keeps first-seen order: for members [A, B, C] with A and C in
                // sub-game 5 and B in 7, sub-game 5 is posted with [A, C] before 7 with [B].
                for (p in members) {
                    val type = PannaData.classifyPanna(p)
                    val sgId = PannaData.cycleSubGameId(type)
                    val arr = grouped.getOrPut(sgId) { JSONArray() }
                    arr.put(
                        JSONObject()
                            .put("value", p).put("number", p)
                            .put("amount", pts).put("bet_on", activity.betOn)
                            .put("seed", key).put("digit2", key)
                    )
                }
                var placed = 0
                var lastData: Map<String, Any>? = null
                for ((sgId, arr) in grouped) {
                    val resp = api.placeBetsMultiple(activity.gameId, sgId, arr.toString())
                    val body = resp.body()
                    // A failed group returns without finishing, and groups posted before it are
                    // not undone here.
                    if (body == null || !body.success) {
                        Toast.makeText(activity, body?.message ?: "Failed placing cycle bets", Toast.LENGTH_LONG).show()
                        return@launch
                    }
                    lastData = body.data
                    placed += arr.length()
                }
                BetFeedback.playSuccess(activity)
                // Only the last sub-game's response data is used. With an empty member list no
                // POST is made and null is passed.
                WalletBalance.publishFromMap(lastData)
                AppEvents.afterBetPlaced()
                Toast.makeText(
                    activity,
                    "$placed cycle bids placed · ₹${total.toInt()}",
                    Toast.LENGTH_LONG
                ).show()
                activity.finish()
            } catch (e: Exception) {
                Toast.makeText(activity, e.localizedMessage ?: "Network error", Toast.LENGTH_LONG).show()
            } finally {
                activity.viewBinding.btnPlace.isEnabled = true
            }
        }
    }
}
