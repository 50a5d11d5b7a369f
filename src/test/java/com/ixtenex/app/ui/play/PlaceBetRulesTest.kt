/*
 * Checks the bet screen's refusals: the message each bad entry gets, the order of the checks, how
 * half sangam input picks its sub-game, what the swap button changes, and what happens when the
 * server refuses part of a multi-post bid. refusal() types an entry and presses Place without
 * confirming, then returns the toast that click produced. The user's bet list and balance on the
 * stub server show whether anything reached it.
 */
package com.ixtenex.app.ui.play

import android.view.View
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.R
import com.ixtenex.app.Stub
import com.ixtenex.app.clickDialog
import com.ixtenex.app.idleMainUntil
import com.ixtenex.app.lastDialog
import com.ixtenex.app.lastToast
import com.ixtenex.app.loggedInUser
import com.ixtenex.stub.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlaceBetRulesTest {
    private lateinit var server: ApiServer
    private lateinit var u: ApiServer.User

    @Before
    fun setUp() {
        server = Stub.fresh()
        u = server.loggedInUser()
    }

    private fun PlaceBetActivity.refusal(n: String, d2: String, pts: String = "10"): String? {
        // Clearing the toasts first means lastToast() reports only this click, or null if it
        // showed none.
        ShadowToast.reset()
        type(n, pts, d2)
        click()
        return lastToast()
    }

    @Test
    fun placeChecksNumberThenSecondNumberThenPointsThenRange() {
        // Min 20 and max 50 come from the intent extras, not from the server's market.
        val a = screen("full_sangam") {
            putExtra(PlaceBetActivity.EXTRA_MIN_BET, 20.0).putExtra(PlaceBetActivity.EXTRA_MAX_BET, 50.0)
        }
        val range = "Points must be between ₹20 and ₹50"
        assertEquals("Enter number", a.refusal("", "", "5"))
        assertEquals("Enter both numbers for sangam", a.refusal("128", "", "5"))
        assertEquals("Enter points", a.refusal("128", "456", ""))
        // Zero points count as missing, not as out of range.
        assertEquals("Enter points", a.refusal("128", "456", "0"))
        // Both bounds are inclusive: 19 and 51 are refused, while 50 goes through below.
        assertEquals(range, a.refusal("128", "456", "19"))
        assertEquals(range, a.refusal("128", "456", "51"))
        assertTrue(u.bets.isEmpty())
        a.type("128", "50", "456")
        a.placed()
        assertEquals(50.0, u.bets.single().amount, 0.0)
    }

    @Test
    fun halfSangamSubGameFollowsTheTypedShape() {
        // The sub-game follows the shapes typed, not the kind. Panna plus digit gives 11 even on
        // the B kind, and digit plus panna gives 12 even on the A kind. Two pannas give 13, the
        // full sangam sub-game.
        listOf("half_sangam_b 128 5 11:128|5", "half_sangam_a 5 128 12:5|128", "half_sangam_b 128 456 13:128|456")
            .forEach { c ->
                val w = c.split(" ")
                screen(w[0]).apply { type(w[1], "10", w[2]) }.placed()
                assertEquals(c, w[3], u.bets.last().let { "${it.subGameId}:${it.number}" })
            }
        val a = screen("half_sangam_a")
        // Each pair puts a wrong length into a half sangam: 2+1, 1+1, 3+2 and 2+3 digits.
        listOf("12 5", "5 5", "128 45", "12 456").forEach {
            val (n, d2) = it.split(" ")
            assertEquals(it, "Use Open panna + Close visit (0–9), or Open visit + Close panna (3 digit)", a.refusal(n, d2))
        }
        assertEquals(3, u.bets.size)
        assertFalse(a.isFinishing)
    }

    @Test
    fun eachKindRefusesInputItCannotExpand() {
        mapOf(
            "family 15" to "This panel is not in the Family Panel chart",
            "cycle 1" to "Invalid cycle key. Use CP chart (e.g. 10, 12, 56)",
            "panel 1" to "Enter a 2-digit cycle with matching pannas (e.g. 12)",
            "sp_expand x" to "Enter digit 0–9",
            "odd_even two" to "Enter ODD or EVEN (or 1 / 0)",
            "choice_panna 1x2" to "No matching pannas",
            "jodi_family 15 123" to "Jodi Family: Open panna and Close panna = 3 digits each",
            "full_sangam 12 456" to "Full Sangam: Open panna and Close panna = 3 digits each"
        ).forEach { (typed, want) ->
            val w = typed.split(" ")
            assertEquals(typed, want, screen(w[0]).refusal(w[1], w.getOrElse(2) { "" }))
        }
        // Every refusal comes before the confirm dialog, so no dialog was ever shown.
        assertNull(lastDialog())
        assertTrue(u.bets.isEmpty())
    }

    @Test
    fun swapCrossesTheTypedFieldsAndTheModeLabels() {
        // bet_on "close" shows as CLOSE in the subtitle and stays there through both swaps.
        val a = screen("half_sangam_a") { putExtra(PlaceBetActivity.EXTRA_BET_ON, "close") }
        val ids = listOf(R.id.tvSubtitle, R.id.tvLabel1, R.id.tvLabel2, R.id.tvSwapHalfLabel, R.id.etNumber, R.id.etDigit2)
        val seen = { x: PlaceBetActivity -> ids.joinToString("/") { x.text(it) } }
        a.type("128", "", "5")
        val modeA = "Half Sangam A · CLOSE/Open panna/Close digit / panna/Swap → Open digit + Close panna/128/5"
        assertEquals(modeA, seen(a))
        a.click(R.id.btnSwapHalf)
        // The swap exchanges the two typed texts as well as the labels, and names the new mode in
        // a toast. A second swap restores the first state.
        assertEquals("Half Sangam B · CLOSE/Open digit/Close panna/Swap → Open panna + Close digit/5/128", seen(a))
        assertEquals("Half Sangam B · Open digit + Close panna", lastToast())
        a.click(R.id.btnSwapHalf)
        assertEquals(modeA, seen(a))
        // A fresh B screen with no bet_on shows OPEN, the same labels as a swapped A, and empty
        // fields.
        assertEquals("Half Sangam B · OPEN/Open digit/Close panna/Swap → Open panna + Close digit//", seen(screen("half_sangam_b")))
    }

    @Test
    fun refusedGroupStopsTheRestAndKeepsTheScreenOpen() {
        val shown = IxteNexApp.instance.prefs.balanceText
        // Each case gives kind, number, starting balance and how many bids get stored. The server
        // takes or refuses a whole post against the balance. For sp_dp_tp 1 at ₹100, the 9
        // repeated-digit bids (₹90) go through, and the 12 singles (₹120) are refused with ₹10
        // left. Since 777 would still fit that ₹10, the count of 9 shows that nothing after the
        // refusal is stored.
        listOf("sp_dp_tp 1 100 9", "family 156 50 4", "cycle 10 50 2").forEach { c ->
            val w = c.split(" ")
            u.balance = w[2].toDouble()
            val before = u.bets.size
            val a = screen(w[0])
            a.type(w[1], "10")
            a.click()
            // The toasts are cleared after the first click, so the toast awaited is the one the
            // confirmed run ends with.
            ShadowToast.reset()
            clickDialog(R.id.btnPositive)
            idleMainUntil(c) { lastToast() != null }
            assertEquals(c, "Insufficient balance", lastToast())
            assertEquals(c, w[3].toInt(), u.bets.size - before)
            assertEquals(c, w[2].toDouble() - 10 * w[3].toInt(), u.balance, 0.0)
            assertTrue(c, a.findViewById<View>(R.id.btnPlace).isEnabled && !a.isFinishing)
        }
        // The screen's own minimum is lowered to 1, so 5 points pass locally. The server's ₹10
        // minimum for market 1 then refuses them.
        val g = screen("generic") { putExtra(PlaceBetActivity.EXTRA_MIN_BET, 1.0) }
        g.refusal("5", "", "5")
        // refusal() reads the toast right after the click, before the server replies, so this
        // waits for the reply's toast.
        idleMainUntil { lastToast() != null }
        assertEquals("Minimum bid is ₹10", lastToast())
        assertTrue(g.findViewById<View>(R.id.btnPlace).isEnabled && !g.isFinishing)
        // Neither the partly placed runs nor the server refusal changed the balance text the app
        // keeps.
        assertEquals(shown, IxteNexApp.instance.prefs.balanceText)
    }
}
