/*
 * Two Unit event streams tell collectors that market or wallet data changed; afterBetPlaced fires
 * both, markets first.
 */
package com.ixtenex.app.util

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** App-wide change events; a screen collects them while it is shown. */
object AppEvents {
    /**
     * No replay, so late collectors miss past events; once 8 wait undelivered, tryEmit drops
     * further ones.
     */
    private val markets = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    private val wallet = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    val marketsChanged: SharedFlow<Unit> = markets
    val walletChanged: SharedFlow<Unit> = wallet

    fun notifyMarketsChanged() { markets.tryEmit(Unit) }

    fun notifyWalletChanged() { wallet.tryEmit(Unit) }

    fun afterBetPlaced() {
        notifyMarketsChanged()
        notifyWalletChanged()
    }
}
