/*
 * Tests MainActivity's home and profile tabs for a logged-in user. Home covers the market list,
 * the picker that opens PlaceBetActivity, the game and deposit buttons, and the empty and failure
 * states. Profile covers user details, the app-lock tile, the update check, logout and balance
 * refresh. start logs in, opens MainActivity and waits for the three markets. With profile set, it
 * also switches tabs and waits for the balance view. click, text and next act on the current main.
 */
package com.ixtenex.app.ui

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.R
import com.ixtenex.app.Stub
import com.ixtenex.app.clickDialog
import com.ixtenex.app.idleMainUntil
import com.ixtenex.app.lastDialog
import com.ixtenex.app.lastToast
import com.ixtenex.app.loggedInUser
import com.ixtenex.app.ui.account.RegisterActivity
import com.ixtenex.app.ui.game.GameLauncherActivity
import com.ixtenex.app.ui.main.MainActivity
import com.ixtenex.app.ui.play.PlaceBetActivity
import com.ixtenex.app.ui.play.click
import com.ixtenex.app.ui.play.placed
import com.ixtenex.app.ui.play.screen
import com.ixtenex.app.ui.play.type
import com.ixtenex.app.ui.wallet.DepositActivity
import com.ixtenex.app.util.AppEvents
import com.ixtenex.stub.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private lateinit var server: ApiServer
    private lateinit var main: MainActivity
    private val prefs get() = IxteNexApp.instance.prefs
    private fun click(id: Int) = main.findViewById<View>(id).performClick()
    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun next() = shadowOf(main).nextStartedActivity

    @Before
    fun setUp() {
        server = Stub.fresh()
    }

    private fun start(balance: Double = 1000.0, profile: Boolean = false) {
        server.loggedInUser(balance = balance)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMainUntil("markets") { main.findViewById<LinearLayout>(R.id.marketsList).childCount == 3 }
        if (profile) click(R.id.navProfile)
        if (profile) idleMainUntil("profile") { main.findViewById<View>(R.id.tvBal) != null }
    }

    @Test
    fun homeListsMarketsAndOpensPlayGamesAndDeposit() {
        start()
        val list = main.findViewById<LinearLayout>(R.id.marketsList)
        // Each row is a TextView with a market name, in the server's order.
        assertEquals(server.markets.map { it.name }, (0..2).map { (list.getChildAt(it) as TextView).text.toString() })
        val u = server.user("9876543210")
        /** Home → Day Market → the session and game type at these list positions: the bid screen it starts. */
        fun play(session: Int, kind: Int): PlaceBetActivity {
            // Row 1 is the second market. Its tap shows one list dialog for the session and then
            // another for the game kind. These two item clicks pick both, and the started intent
            // builds the bid screen.
            list.getChildAt(1).performClick()
            listOf(session, kind).forEach { (lastDialog() as AlertDialog).listView.performItemClick(null, it, 0) }
            return Robolectric.buildActivity(PlaceBetActivity::class.java, next()).setup().get()
        }
        val badge = { a: PlaceBetActivity -> a.findViewById<TextView>(R.id.tvSessionBadge).text.toString() }
        // Session position 1 is expected to be CLOSE, and kind position 11 to be Odd Even for game
        // id 2.
        val close = play(1, 11)
        val bet = close.intent
        assertEquals(listOf<Any?>(PlaceBetActivity::class.java.name, 2, "Day Market", PlaceBetActivity.KIND_ODD_EVEN, "Odd Even", "● CLOSE"),
            listOf(bet.component!!.className, bet.getIntExtra(PlaceBetActivity.EXTRA_GAME_ID, 0),
                bet.getStringExtra(PlaceBetActivity.EXTRA_GAME_NAME), bet.getStringExtra(PlaceBetActivity.EXTRA_PLAY_KIND),
                bet.getStringExtra(PlaceBetActivity.EXTRA_SUB_NAME), badge(close)))
        // "odd" stands for digits 1 3 5 7 9, so confirming places five close bids of 10 each.
        close.type("odd", "10")
        close.click()
        clickDialog(R.id.btnPositive)
        idleMainUntil("close bids") { close.isFinishing }
        // Session 0 is OPEN and kind 0 takes one digit, so this adds a single open bid after the
        // five close ones.
        val open = play(0, 0).apply { type("5", "10") }
        assertEquals("● OPEN", badge(open))
        open.placed()
        assertEquals("close close close close close open", u.bets.joinToString(" ") { it.betOn })
        click(R.id.btnGameAviator)
        assertEquals(GameLauncherActivity::class.java.name, next().component!!.className)
        click(R.id.btnAddMoney)
        assertEquals(DepositActivity::class.java.name, next().component!!.className)
        // Emptying the server's markets and announcing a change should clear the list and show the
        // no-markets text.
        server.markets.clear()
        AppEvents.notifyMarketsChanged()
        idleMainUntil("no markets") { list.childCount == 0 && main.findViewById<View>(R.id.tvEmpty).isShown }
        assertEquals(main.getString(R.string.home_no_markets), text(R.id.tvEmpty))
        // A null entry is expected to make the markets load fail, which shows the network-error
        // text in the same view.
        server.markets.add(null)
        AppEvents.notifyMarketsChanged()
        idleMainUntil("failure") { text(R.id.tvEmpty) == main.getString(R.string.network_error) }
    }

    @Test
    fun profileShowsUserTogglesLockChecksUpdateAndLogsOut() {
        start(profile = true)
        // The avatar is the name's first letter. The balance shows the text saved at registration,
        // not the 1000 set on the server afterwards.
        assertEquals(listOf("Asha", "9876543210", "A", "₹0.00"), listOf(R.id.tvName, R.id.tvMobile, R.id.tvAvatar, R.id.tvBal).map(::text))
        val lock = main.findViewById<View>(R.id.tileAppLock)
        val bio = Shadow.extract<ShadowBiometricManager>(main.getSystemService(BiometricManager::class.java))
        // With no biometric hardware, the tile only shows a toast and the lock stays off.
        bio.setCanAuthenticate(false)
        lock.performClick()
        assertEquals(main.getString(R.string.profile_biometric_unavailable), lastToast())
        bio.setCanAuthenticate(true)
        lock.performClick()
        idleMainUntil("prompt") { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idleMainUntil("lock on") { prefs.biometricLockEnabled }
        assertEquals(main.getString(R.string.profile_app_lock_on), lock.findViewById<TextView>(R.id.tvTileTitle).text.toString())
        // A latest version code of 130 on the server is expected to make the update tile show a
        // dialog.
        server.config.latestVersionCode = 130
        click(R.id.tileAppUpdate)
        idleMainUntil("update dialog") { lastDialog() != null }
        // Logout ends the session and restarts RegisterActivity with FLAG_ACTIVITY_CLEAR_TASK.
        click(R.id.tileLogout)
        val reg = next()
        assertEquals(RegisterActivity::class.java.name, reg.component!!.className)
        assertTrue(reg.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && main.isFinishing)
        assertFalse(prefs.isLoggedIn)
    }

    @Test
    fun profileBalanceFollowsBidPlacedAndAddMoney() {
        start(500.0, profile = true)
        // A bid of 20 from a 500 balance should update the profile to ₹480.00.
        screen("generic").apply { type("5", "20"); click() }
        idleMainUntil("balance") { text(R.id.tvBal) == "₹480.00" }
        // The server balance is changed directly. DepositActivity loads it, and reopening the
        // profile tab should then show ₹40.00.
        server.user("9876543210").balance = 40.0
        val deposit = Robolectric.buildActivity(DepositActivity::class.java).setup().get()
        idleMainUntil("deposit balance") { deposit.b.tvBalance.text.toString() == "Balance: ₹40.00" }
        click(R.id.navProfile)
        idleMainUntil("profile balance") { text(R.id.tvBal) == "₹40.00" }
    }
}
