/*
 * Places family pana bids like the cycle path, but keys each value by PannaData.familySubGameId of
 * its panna class and sends the shared seed as both seed and digit2. Posts run one after another.
 * Success feedback, the wallet update, the after-bet event and finishing the activity happen only
 * when all of them succeed, and the place button is re-enabled in finally.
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
 * Family pana bids, grouped by the family sub-game of each value's
 * category and sent as one POST per sub-game.
 */
class PlaceFamilyBets(
    private val members: List<String>,
    private val pts: Double,
    private val activity: PlaceBetActivity,
    private val seed: String,
    private val total: Double
) : () -> Unit {

    override fun invoke() {
        activity.viewBinding.btnPlace.isEnabled = false
        activity.lifecycleScope.launch {
            try {
                val api = RetrofitClient.api(IxteNexApp.instance.prefs)
                // Insertion order decides which sub-game is posted first, so a failure midway
                // leaves the earlier groups already placed.
                val grouped = linkedMapOf<Int, JSONArray>()
                for (p in members) {
                    val type = PannaData.classifyPanna(p)
                    val sgId = PannaData.familySubGameId(type)
                    val arr = grouped.getOrPut(sgId) { JSONArray() }
                    arr.put(
                        JSONObject()
                            .put("value", p).put("number", p)
                            .put("amount", pts).put("bet_on", activity.betOn)
                            .put("seed", seed).put("digit2", seed)
                    )
                }
                var placed = 0
                var lastData: Map<String, Any>? = null
                for ((sgId, arr) in grouped) {
                    val resp = api.placeBetsMultiple(activity.gameId, sgId, arr.toString())
                    val body = resp.body()
                    // A null body or success false shows the server message, or a fallback, and
                    // returns, skipping the success steps.
                    if (body == null || !body.success) {
                        Toast.makeText(activity, body?.message ?: "Failed placing family bets", Toast.LENGTH_LONG).show()
                        return@launch
                    }
                    lastData = body.data
                    // Counts selections sent, not bids confirmed one by one; once every group has
                    // been posted it equals members.size.
                    placed += arr.length()
                }
                BetFeedback.playSuccess(activity)
                WalletBalance.publishFromMap(lastData)
                AppEvents.afterBetPlaced()
                // total comes from the caller and toInt truncates, so 99.5 shows as ₹99.
                Toast.makeText(
                    activity,
                    "$placed family bids placed · ₹${total.toInt()}",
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
