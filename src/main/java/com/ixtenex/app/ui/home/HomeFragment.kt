package com.ixtenex.app.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.R
import com.ixtenex.app.data.api.RetrofitClient
import com.ixtenex.app.data.model.GameInfo
import com.ixtenex.app.databinding.FragmentHomeBinding
import com.ixtenex.app.ui.game.GameLauncherActivity
import com.ixtenex.app.ui.play.PlaceBetActivity
import com.ixtenex.app.ui.wallet.DepositActivity
import com.ixtenex.app.util.AppEvents
import kotlinx.coroutines.launch

/** Home: add money, the instant games and the markets, each market opening its sessions and play kinds. */
class HomeFragment : Fragment() {
    private var binding: FragmentHomeBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentHomeBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding ?: return
        listOf(
            b.btnGameAviator to "aviator", b.btnGameMines to "mines", b.btnGamePlinko to "plinko",
            b.btnGameRoulette to "roulette", b.btnGameTeenPatti to "teen_patti"
        ).forEach { (tile, slug) ->
            val title = slug.split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercase) }
            tile.setOnClickListener { GameLauncherActivity.launch(requireContext(), slug, title) }
        }
        b.btnAddMoney.setOnClickListener { startActivity(Intent(requireContext(), DepositActivity::class.java)) }
        b.swipeRefresh.setOnRefreshListener { loadMarkets() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppEvents.marketsChanged.collect { loadMarkets() }
            }
        }
        loadMarkets()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun loadMarkets() {
        viewLifecycleOwner.lifecycleScope.launch {
            val (markets, error) = try {
                val body = RetrofitClient.api(IxteNexApp.instance.prefs).markets().body()
                if (body?.success == true) body.data.orEmpty() to null
                else emptyList<GameInfo>() to (body?.message ?: getString(R.string.network_error))
            } catch (e: Exception) {
                emptyList<GameInfo>() to (e.localizedMessage ?: getString(R.string.network_error))
            }
            val b = binding ?: return@launch
            b.swipeRefresh.isRefreshing = false
            b.marketsList.removeAllViews()
            markets.forEach { market ->
                b.marketsList.addView(TextView(requireContext()).apply {
                    text = market.name
                    textSize = 16f
                    setTextColor(ContextCompat.getColor(context, R.color.text_main))
                    setPadding(32, 28, 32, 28)
                    setOnClickListener { chooseSession(market) }
                })
            }
            b.tvEmpty.text = error ?: getString(R.string.home_no_markets)
            b.tvEmpty.visibility = if (markets.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun chooseSession(market: GameInfo) {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.home_choose_session))
            .setItems(R.array.bet_session_labels) { _, i -> choosePlay(market, BET_SESSIONS[i]) }
            .show()
    }

    private fun choosePlay(market: GameInfo, betOn: String) {
        val labels = resources.getStringArray(R.array.play_kind_labels)
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.home_choose_play))
            .setItems(labels) { _, i ->
                startActivity(
                    Intent(requireContext(), PlaceBetActivity::class.java)
                        .putExtra(PlaceBetActivity.EXTRA_GAME_ID, market.id)
                        .putExtra(PlaceBetActivity.EXTRA_GAME_NAME, market.name)
                        .putExtra(PlaceBetActivity.EXTRA_PLAY_KIND, PLAY_KINDS[i])
                        .putExtra(PlaceBetActivity.EXTRA_SUB_NAME, labels[i])
                        .putExtra(PlaceBetActivity.EXTRA_BET_ON, betOn)
                )
            }
            .show()
    }

    private companion object {
        /** In the order of R.array.bet_session_labels. */
        val BET_SESSIONS = listOf("open", "close")

        /** In the order of R.array.play_kind_labels. */
        val PLAY_KINDS = listOf(
            PlaceBetActivity.KIND_GENERIC, PlaceBetActivity.KIND_HALF_SANGAM_A,
            PlaceBetActivity.KIND_HALF_SANGAM_B, PlaceBetActivity.KIND_FULL_SANGAM,
            PlaceBetActivity.KIND_FAMILY, PlaceBetActivity.KIND_SP_DP_TP,
            PlaceBetActivity.KIND_CHOICE_PANNA, PlaceBetActivity.KIND_PANEL,
            PlaceBetActivity.KIND_CYCLE, PlaceBetActivity.KIND_SP_EXPAND,
            PlaceBetActivity.KIND_DP_EXPAND, PlaceBetActivity.KIND_ODD_EVEN,
            PlaceBetActivity.KIND_JODI_FAMILY
        )
    }
}
