package com.ixtenex.app.ui.play

import org.json.JSONArray

/**
 * Odd-even bids: every selected digit goes into one sub-game group.
 */
class OddEvenBids(
    private val digits: List<String>,
    private val activity: PlaceBetActivity,
    private val sg: Int,
    private val total: Double,
    private val pts: Double
) : () -> Unit {

    override fun invoke() {
        val arr = JSONArray()
        digits.forEach { arr.put(activity.selJson(it, pts)) }
        // All digits share the one sub-game sg and are sent as a single group through
        // submitGrouped.
        activity.submitGrouped(mapOf(sg to arr), total, "odd-even bids placed")
    }
}
