package com.ixtenex.app.ui.play

import org.json.JSONArray

/**
 * Jodi family bids: every pair goes into one sub-game group.
 */
class JodiFamilyBids(
    private val pairs: List<String>,
    private val activity: PlaceBetActivity,
    private val sg: Int,
    private val total: Double,
    private val pts: Double
) : () -> Unit {

    override fun invoke() {
        val arr = JSONArray()
        pairs.forEach { arr.put(activity.selJson(it, pts)) }
        // All pairs go into the single sub-game sg. The count, the feedback and the network
        // handling are left to submitGrouped.
        activity.submitGrouped(mapOf(sg to arr), total, "jodi family bids placed")
    }
}
