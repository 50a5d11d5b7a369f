/*
 * Sorts each panna into a JSON array keyed by its type's sub-game id and tags each selection with
 * that id, then submits every group together.
 */
package com.ixtenex.app.ui.play

import com.ixtenex.app.data.PannaData
import org.json.JSONArray

/** Places typed pannas, grouped by each type's sub_game_id. */
internal class PlaceTypedPannasAction(
    private val pairs: List<Pair<String, String>>,
    private val activity: PlaceBetActivity,
    private val pts: Double,
    private val seed: String,
    private val total: Double,
) : () -> Unit {
    override fun invoke() {
        // LinkedHashMap keeps groups in first-seen order, so types A, B, A give group A then group
        // B.
        val grouped = LinkedHashMap<Int, JSONArray>()
        for ((p, t) in pairs) {
            val sgId = PannaData.typeSubGameId(t)
            grouped.getOrPut(sgId) { JSONArray() }
                .put(activity.selJson(p, pts, seed).put("sub_game_id", sgId))
        }
        activity.submitGrouped(grouped, total, "bids placed")
    }
}
