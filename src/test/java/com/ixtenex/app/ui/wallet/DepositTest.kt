/*
 * Runs the deposit screen against the stub server. It covers the payment details and enabled
 * methods shown, the order each method creates, UTR submission, and crediting once a gateway order
 * is paid. open() logs a user in before the screen is created and waits for the balance to appear.
 * pay() types an amount and presses a method button, waits for the screen's orderId to change,
 * then fetches that order from the server. Tests keep the controller from open() when they need to
 * pause and resume the screen.
 */
package com.ixtenex.app.ui.wallet

import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.R
import com.ixtenex.app.Stub
import com.ixtenex.app.dialogText
import com.ixtenex.app.idleMainUntil
import com.ixtenex.app.lastDialog
import com.ixtenex.app.lastToast
import com.ixtenex.app.loggedInUser
import com.ixtenex.stub.ApiServer
import java.time.Duration
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DepositTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = Stub.fresh()
    }

    private fun open() = Robolectric.buildActivity(DepositActivity::class.java).also {
        server.loggedInUser()
        it.setup()
        idleMainUntil("meta") { it.get().b.tvBalance.text.isNotEmpty() }
    }

    private fun pay(a: DepositActivity, btn: Button, amount: String = "500"): ApiServer.Order {
        val before = a.orderId
        a.b.etAmount.setText(amount)
        btn.performClick()
        // Only use this for presses that create an order. A refused press leaves orderId
        // unchanged, so this wait would not be met; refused() waits for a toast instead.
        idleMainUntil("order") { a.orderId != before }
        return server.order(a.orderId)
    }

    @Test
    fun metaMethodsUtrAndPaidGateway() {
        // QR is off only while the screen loads, which makes its button the disabled one. It is
        // turned back on below so the server accepts the QR order.
        server.deposit.qrEnabled = false
        val c = open()
        val a = c.get()
        val b = a.b
        assertEquals(
            "Minimum deposit: ₹100|Balance: ₹1,000.00|Bank: State Bank|Account: 000123456789|IFSC: SBIN0000001",
            listOf(b.tvMinDeposit, b.tvBalance, b.tvBankName, b.tvAccountNo, b.tvIfsc).joinToString("|") { it.text }
        )
        assertEquals(listOf(true, true, false, true), listOf(b.btnPayGateway, b.btnPayUpi, b.btnPayQr, b.btnPayBank).map { it.isEnabled })
        server.deposit.qrEnabled = true
        val upi = pay(a, b.btnPayUpi)
        // The server formats the amount with two decimals, giving 500.00, and tr carries the order
        // id.
        assertEquals("upi://pay?pa=ixtenex@upi&pn=IxteNex&am=500.00&tr=${upi.id}", shadowOf(a).nextStartedActivity.dataString)
        assertEquals("qr", pay(a, b.btnPayQr).method)
        assertEquals(View.VISIBLE, b.panelQr.visibility)
        val bank = pay(a, b.btnPayBank)
        assertEquals(View.VISIBLE, b.panelBank.visibility)
        assertEquals("Order: ${bank.id} · ₹500.00", b.tvOrderId.text.toString())
        b.etUtr.setText("UTR12345678")
        b.btnSubmitUtr.performClick()
        idleMainUntil("utr reply") { lastToast() == "UTR submitted. Your deposit will be credited after verification." }
        // The bank order now holds the UTR with status utr_submitted, and the balance is not
        // credited.
        server.order(bank.id).let { assertEquals("UTR12345678 utr_submitted", "${it.utr} ${it.status}") }

        val gw = pay(a, b.btnPayGateway)
        // The server builds this link from the request's Host header.
        assertEquals("https://api-host.example/stub/pay?order_id=${gw.id}", shadowOf(a).nextStartedActivity.dataString)
        server.setOrderPaid(gw.id)
        // Pausing and resuming stands for returning from the payment page. The paid order then
        // brings a success dialog, and ₹1,000 becomes ₹1,500.00.
        c.pause().resume()
        idleMainUntil("success dialog") { lastDialog() != null }
        val msg = dialogText(R.id.tvMessage)
        assertEquals("₹500 has been successfully credited to your wallet.", msg)
        assertEquals("₹1,500.00", IxteNexApp.instance.prefs.balanceText)
    }

    @Test
    fun refusedAmountsAndServerRefusalCreateNoOrder() {
        server.deposit.minDeposit = 200.0
        val a = open().get()
        fun refused(amount: String, msg: String) {
            a.b.etAmount.setText(amount)
            a.b.btnPayBank.performClick()
            idleMainUntil(msg) { lastToast() == msg }
        }
        refused(" ", "Enter an amount")
        refused("150", "Minimum deposit is ₹200")
        server.deposit.bankEnabled = false
        refused("500", "Bank payments are not enabled")
        server.deposit.bankEnabled = true
        // The 1 after DEP is the server's order counter, which only moves when a create is
        // accepted. So none of the three refused presses made an order. A blank entry gets "Enter
        // an amount", not the server's "Enter a valid amount", so the app itself refuses that one.
        assertTrue(pay(a, a.b.btnPayBank).id.matches(Regex("DEP1\\d{4}")))
    }

    @Test
    fun unpaidGatewayRetriesThreeTimesThenStops() {
        val c = open()
        val a = c.get()
        val gw = pay(a, a.b.btnPayGateway)
        c.pause().resume()
        val looper = shadowOf(getMainLooper())
        repeat(3) {
            // Each round waits until the next poll is scheduled at least 2.5 s ahead, then moves
            // the clock that far forward.
            idleMainUntil("retry $it") { looper.lastScheduledTaskTime.toMillis() >= SystemClock.uptimeMillis() + 2500 }
            looper.idleFor(Duration.ofMillis(2500))
        }
        // After the third unpaid reply, all of the screen's coroutines end.
        idleMainUntil("polling ends") { a.lifecycleScope.coroutineContext.job.children.none() }
        server.setOrderPaid(gw.id)
        looper.idleFor(Duration.ofSeconds(10))
        // Paying now and running 10 s more brings no dialog, because nothing is polling any
        // longer.
        assertNull(lastDialog())
    }
}
