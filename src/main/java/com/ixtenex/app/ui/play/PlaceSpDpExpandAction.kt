/*
 * Puts one selection per member, all sharing the same points and digit, into a single JSON array
 * under sub-game sg and hands it to the activity as one group.
 */
package com.ixtenex.app.ui.play

import org.json.JSONArray

/** SP / DP — expand to all members in one request. */
internal class PlaceSpDpExpandAction(
    private val members: List<String>,
    private val activity: PlaceBetActivity,
    private val sg: Int,
    private val total: Double,
    private val label: String,
    private val pts: Double,
    private val digit: String,
) : () -> Unit {
    override fun invoke() {
        val arr = JSONArray()
        for (m in members) arr.put(activity.selJson(m, pts, digit))
        activity.submitGrouped(mapOf(sg to arr), total, "$label bids placed")
    }
}
