/*
 * Drives the bet screen under Robolectric against the in-memory ApiServer and checks how each play
 * kind turns one typed entry into bets. screen() opens the screen for market 1 with a kind, type()
 * and click() fill it in and press it, and expand() adds the confirm step and returns only the
 * bets that call added. Bets are compared as "sub:number:digit2" strings built by s(). left()
 * checks both the server's balance and the balance text the app keeps. Every placing test uses 10
 * points, so each bid takes ₹10 from the user's starting ₹1,000.
 */
package com.ixtenex.app.ui.play

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.R
import com.ixtenex.app.Stub
import com.ixtenex.app.clickDialog
import com.ixtenex.app.dialogText
import com.ixtenex.app.idleMainUntil
import com.ixtenex.app.lastDialog
import com.ixtenex.app.lastToast
import com.ixtenex.app.loggedInUser
import com.ixtenex.stub.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Game id 1 is the first market the server's reset() creates, and its minimum bid is ₹10. setup()
 * takes the screen through create, start and resume before it is returned.
 */
fun screen(kind: String, more: Intent.() -> Unit = {}): PlaceBetActivity = Robolectric.buildActivity(
    PlaceBetActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), PlaceBetActivity::class.java).putExtra(PlaceBetActivity.EXTRA_GAME_ID, 1)
        .putExtra(PlaceBetActivity.EXTRA_GAME_NAME, "Morning Market").putExtra(PlaceBetActivity.EXTRA_PLAY_KIND, kind)
        .apply(more)
).setup().get()

fun PlaceBetActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun PlaceBetActivity.put(id: Int, s: String) { findViewById<TextView>(id).text = s }
fun PlaceBetActivity.click(id: Int = R.id.btnPlace) = findViewById<View>(id).performClick()
fun PlaceBetActivity.type(n: String, pts: String, d2: String = "") {
    put(R.id.etNumber, n); put(R.id.etDigit2, d2); put(R.id.etPoints, pts)
}
/**
 * A refused bid keeps the screen open, so use this only for entries that are expected to go
 * through.
 */
fun PlaceBetActivity.placed() { click(); idleMainUntil("screen closed") { isFinishing } }
/**
 * When a bid carries two numbers, they are packed into number with a '|'. A full sangam, for
 * example, reads "13:128|456:" with an empty digit2.
 */
fun List<ApiServer.Bet>.s() = joinToString(" ") { "${it.subGameId}:${it.number}:${it.digit2}" }

/**
 * The expected text has no thousands separator, so only balances below 1,000 match. The app writes
 * ₹1,500.00 with a comma, as DepositTest shows.
 */
fun ApiServer.User.left(b: Int) {
    assertEquals(b.toDouble(), balance, 0.0)
    assertEquals("₹$b.00", IxteNexApp.instance.prefs.balanceText)
}

/** Types, places, checks the confirm message, confirms, waits for the screen to close; gives the new bets. */
fun ApiServer.User.expand(kind: String, n: String, d2: String, msg: String?): List<ApiServer.Bet> {
    // The user's bet list keeps growing across calls within one test, so this size lets drop()
    // return only what this call placed.
    val before = bets.size
    val a = screen(kind)
    a.type(n, "10", d2)
    a.click()
    // A null msg skips the confirm-text check, for kinds whose text the caller does not pin down.
    if (msg != null) assertEquals(msg, dialogText(R.id.tvMessage))
    clickDialog(R.id.btnPositive)
    idleMainUntil("screen closed") { a.isFinishing }
    return bets.drop(before)
}

@RunWith(RobolectricTestRunner::class)
class PlaceBetJobsTest {
    private lateinit var server: ApiServer
    private lateinit var u: ApiServer.User

    @Before
    fun setUp() {
        server = Stub.fresh()
        u = server.loggedInUser()
    }

    @Test
    fun genericBidPlacesOneNumber() {
        // The bet_on extra goes in as "CLOSE" but is stored as "close". A generic bid leaves
        // digit2 empty.
        screen("generic") { putExtra(PlaceBetActivity.EXTRA_SUB_ID, 1).putExtra(PlaceBetActivity.EXTRA_BET_ON, "CLOSE") }
            .apply { type("5", "10") }.placed()
        val b = u.bets.single()
        assertEquals("1 1:5: close 10.0", "${b.gameId} ${listOf(b).s()} ${b.betOn} ${b.amount}")
        assertEquals("Bid placed", lastToast())
        u.left(990)
    }

    @Test
    fun sangamsPackBothNumbersAndSwapTurnsHalfAIntoB() {
        screen("full_sangam").apply { type("128", "10", "456") }.placed()
        // Half Sangam A is typed as panna 128 and digit 5, then swapped. It is sent as digit 5
        // with panna 128 under sub-game 12, the same as typing that shape directly. Two bids leave
        // 1,000 − 20 = 980.
        screen("half_sangam_a").apply { type("128", "10", "5"); click(R.id.btnSwapHalf) }.placed()
        assertEquals("13:128|456: 12:5|128:", u.bets.s())
        u.left(980)
    }

    @Test
    fun familyPlacesEveryMemberBySubGame() {
        val b = u.expand("family", "156", "", "Family 110 · 6 panas\n110, 115, 156, 160, 566, 660\n\n6 × ₹10 = ₹60 total")
        // The members go out grouped by sub-game. The four pannas with a repeated digit go under 4
        // first, then the two with three different digits under 3. digit2 holds the family key
        // 110, and 1,000 − 60 = 940.
        assertEquals("4:110:110 4:115:110 4:566:110 4:660:110 3:156:110 3:160:110", b.s())
        assertEquals("6 family bids placed · ₹60", lastToast())
        u.left(940)
    }

    @Test
    fun cyclePlacesTheTenPannasOfTheKey() {
        val m = "110, 120, 130, 140, 150, 160, 170, 180, 190, 100"
        // Key "01" is read as cycle 10. 110 and 100 repeat a digit and go under 4, and the eight
        // 1x0 pannas go under 3. digit2 holds "10".
        val b = u.expand("cycle", "01", "", "CP 10 · 10 panas\n$m\n\n10 × ₹10 = ₹100 total")
        assertEquals("4:110:10 4:100:10 " + (2..9).joinToString(" ") { "3:1${it}0:10" }, b.s())
        assertEquals("10 cycle bids placed · ₹100", lastToast())
        u.left(900)
    }

    @Test
    fun spExpandPlacesTheTwelvePannasOfTheDigit() {
        // Each of the twelve has three different digits whose sum ends in the typed 0. For
        // example, 1+2+7 = 10 and 5+7+8 = 20.
        val m = "127 136 145 190 235 280 370 389 460 479 569 578".split(" ")
        val b = u.expand("sp_expand", "0", "", "SP 0 · 12 panas\n${m.joinToString(", ")}\n\n12 × ₹10 = ₹120 total")
        assertEquals(m.joinToString(" ") { "17:$it:0" }, b.s())
        assertEquals("12 SP bids placed · ₹120", lastToast())
        u.left(880)
    }

    @Test
    fun typedPannasGoOnePostPerType() {
        // Cycle 12 lists the pannas that hold both a 1 and a 2. 112 and 122 are sent under 4 and
        // the rest under 3, with 120 listed last.
        val m = listOf("112", "122") + (3..9).map { "12$it" } + "120"
        val p = u.expand("panel", "12", "", "10 panas (SP 8 · DP 2 · TP 0)\n${m.joinToString(", ")}\n\n10 × ₹10 = ₹100 total")
        assertEquals("4:112:12 4:122:12 " + m.drop(2).joinToString(" ") { "3:$it:12" }, p.s())
        val all = u.expand("sp_dp_tp", "1", "", null)
        // Digit 1 expands to 9 repeated-digit pannas, 12 single ones and the triple 777 (7+7+7 =
        // 21). That makes 22 bids costing ₹220.
        assertEquals(mapOf(4 to 9, 3 to 12, 5 to 1), all.groupingBy { it.subGameId }.eachCount())
        assertEquals("5:777:1", all.filter { it.subGameId == 5 }.s())
        // With digit2 "sp", only the three single pannas of 1.5 remain. The preview without it
        // also lists 115 and 155 (see previewsFollowTyping).
        val c = u.expand("choice_panna", "1.5", "sp", "3 panas (SP 3 · DP 0 · TP 0)\n125, 135, 145\n\n3 × ₹10 = ₹30 total")
        assertEquals("3:125:1.5 3:135:1.5 3:145:1.5", c.s())
        assertEquals("3 bids placed · ₹30", lastToast())
        // The balance works out as 1,000 − 100 − 220 − 30 = 650.
        u.left(650)
    }

    @Test
    fun oddEvenPlacesFiveDigits() {
        val b = u.expand("odd_even", "even", "", "0, 2, 4, 6, 8 × ₹10 = ₹50")
        assertEquals("8:0: 8:2: 8:4: 8:6: 8:8:", b.s())
        assertEquals("5 odd-even bids placed · ₹50", lastToast())
        u.left(950)
    }

    @Test
    fun jodiFamilyPairsBothFamilies() {
        // Open 156 brings its family of 6 and close 123 a family of 8. Every open member is paired
        // with every close member, open first, for 6 × 8 = 48 bids under sub-game 14. The balance
        // ends at 1,000 − 480 = 520.
        val b = u.expand("jodi_family", "156", "123", "Open 6 × Close 8 = 48 pairs (id 14 rate)\n\n48 × ₹10 = ₹480 total")
        val o = "110 115 156 160 566 660".split(" ")
        val c = "123 128 137 178 236 268 367 678".split(" ")
        assertEquals(o.flatMap { x -> c.map { "14:$x|$it:" } }.joinToString(" "), b.s())
        assertEquals("48 jodi family bids placed · ₹480", lastToast())
        u.left(520)
    }

    @Test
    fun previewsFollowTyping() {
        val f = screen("family")
        f.put(R.id.etNumber, "15")
        assertEquals("Pana Family: enter 3-digit panel (e.g. 156). Points apply to EACH family member.", f.text(R.id.tvHint))
        f.put(R.id.etNumber, "156")
        // The preview adds the SP · DP · TP counts, which the confirm text in
        // familyPlacesEveryMemberBySubGame leaves out.
        val fam = "Family 110 · 6 panas (SP 2 · DP 4 · TP 0)\n110, 115, 156, 160, 566, 660"
        assertEquals(fam, f.text(R.id.tvHint))
        f.put(R.id.etPoints, "10")
        assertEquals("$fam\n\n6 × ₹10 = ₹60 total", f.text(R.id.tvHint))
        mapOf(
            "cycle 01" to "CP 10 · 10 panas (SP 8 · DP 2 · TP 0)\n110, 120, 130, 140, 150, 160, 170, 180, 190, 100\n\n10 × ₹10 = ₹100 total",
            "panel 21" to "Cycle 21 · 10 panas (SP 8 · DP 2 · TP 0)\n112, 122, 123, 124, 125, 126, 127, 128, 129, 120\n\n10 × ₹10 = ₹100 total",
            "odd_even odd" to "Places 1, 3, 5, 7, 9\n5 × ₹10 = ₹50 total",
            "jodi_family 156 123" to "Open family 6 × Close family 8 = 48 pairs\n48 × ₹10 = ₹480 total",
            "sp_dp_tp 1 tp" to "1 panas (SP 0 · DP 0 · TP 1)\n777\n\n1 × ₹10 = ₹10 total",
            "choice_panna 1.5" to "5 panas (SP 3 · DP 2 · TP 0)\n115, 125, 135, 145, 155\n\n5 × ₹10 = ₹50 total",
            "dp_expand 0" to "DP 0 · 9 panas\n118, 226, 244, 299, 334, 488, 550, 668, 677\n\n9 × ₹10 = ₹90 total"
        ).forEach { (typed, want) ->
            val w = typed.split(" ")
            val a = screen(w[0])
            // Points go in before the number here, the reverse of type(). Each expected total
            // therefore also shows that the hint uses points typed first.
            a.put(R.id.etPoints, "10")
            a.put(R.id.etNumber, w[1])
            if (w.size > 2) a.put(R.id.etDigit2, w[2])
            assertEquals(typed, want, a.text(R.id.tvHint))
        }
    }
}
