/*
 * Lets the user place bids for one market sub-game. Some kinds send a single number; others expand
 * the input into many pannas, digits or pairs, and the user confirms those before anything is
 * sent. onCreate reads the intent extras into fields, normalizes kind, betOn and subId, and
 * configures the inputs through applyKindUi. For the kinds listed in kindNeedsPreview it attaches
 * one TextWatcher so updateExpandPreview rewrites the hint on every edit. The place button runs
 * place(), which validates the shared inputs and then either hands off to a place* helper that
 * opens a ThemedDialogs confirmation, or calls the placeBet API itself. kind, subId, betOn and
 * halfIsModeA are mutable state read by the UI setup, preview and placement paths.
 */
package com.ixtenex.app.ui.play

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.data.PannaData
import com.ixtenex.app.data.api.RetrofitClient
import com.ixtenex.app.databinding.ActivityPlaceBetBinding
import com.ixtenex.app.util.AppEvents
import com.ixtenex.app.util.BetFeedback
import com.ixtenex.app.util.ThemedDialogs
import com.ixtenex.app.util.WalletBalance
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Places bids for one market sub-game: a single number + points, or an expanded set
 * (Full Sangam, Half Sangam A/B with Swap, Pana Family, Cycle, SP/DP expand, Panel,
 * SP DP TP, Choice Panna, Odd Even, Jodi Family).
 */
class PlaceBetActivity : AppCompatActivity() {
    /**
     * Internal visibility lets other code in the module read the binding. Being lateinit, it
     * throws if touched before onCreate inflates it.
     */
    internal lateinit var viewBinding: ActivityPlaceBetBinding
    /**
     * Sent as the first placeBet argument and is 0 when the extra is absent.
     */
    internal var gameId = 0
    private var subId = 0
    private var kind = KIND_GENERIC
    /**
     * After onCreate this holds only "open" or "close". It also goes into every selJson selection.
     */
    internal var betOn = "open"
    /**
     * Both limits get their real values in onCreate, where minBet is raised to at least 1 and
     * maxBet to at least minBet.
     */
    private var minBet = 10.0
    private var maxBet = 100000.0
    private var gameName = "Market"
    /**
     * True means the first field takes a panna and the second a digit. The swap button flips it,
     * and subId must change with it.
     */
    private var halfIsModeA = true

    /**
     * Fixed sub-game ids. place() and the helpers use them when the input shape decides the game,
     * or when subId from the intent is not positive.
     */
    private val subIdHalfA = 11
    private val subIdHalfB = 12
    private val subIdFullSangam = 13
    private val subIdJodiFamily = 14
    private val subIdOddEven = 8
    private val subIdSpTile = 17
    private val subIdDpTile = 18

    /**
     * Order matters here. kind, betOn and halfIsModeA must be final before applyKindUi and the
     * watcher setup read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityPlaceBetBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        gameName = intent.getStringExtra(EXTRA_GAME_NAME) ?: "Market"
        val subName = intent.getStringExtra(EXTRA_SUB_NAME) ?: "Game"
        gameId = intent.getIntExtra(EXTRA_GAME_ID, 0)
        subId = intent.getIntExtra(EXTRA_SUB_ID, 0)
        // Example: a min extra of 0 gives minBet 1.0. A max extra of 5 with minBet 10 gives maxBet
        // 10, so the allowed range is never empty.
        minBet = intent.getDoubleExtra(EXTRA_MIN_BET, 10.0).coerceAtLeast(1.0)
        maxBet = intent.getDoubleExtra(EXTRA_MAX_BET, 100000.0).coerceAtLeast(minBet)
        kind = intent.getStringExtra(EXTRA_PLAY_KIND) ?: KIND_GENERIC
        // Lowercasing accepts "CLOSE". A missing or blank extra becomes "open", and the next line
        // turns any other value into "open" too.
        betOn = intent.getStringExtra(EXTRA_BET_ON)?.lowercase().orEmpty().ifBlank { "open" }
        if (betOn != "open" && betOn != "close") betOn = "open"
        // Mode B is chosen if either the kind or the sub id says B, before kind is collapsed.
        // Example: kind half_sangam_a with sub id 12 gives mode B.
        halfIsModeA = kind != KIND_HALF_SANGAM_B && subId != subIdHalfB

        // Both half kinds are merged into KIND_HALF_SANGAM_A, so kind never holds
        // KIND_HALF_SANGAM_B after this point. subId is overwritten to match the mode, so kind
        // half_sangam_b arriving with sub id 11 ends up with subIdHalfB.
        if (kind == KIND_HALF_SANGAM_A || kind == KIND_HALF_SANGAM_B) {
            kind = KIND_HALF_SANGAM_A
            subId = if (halfIsModeA) subIdHalfA else subIdHalfB
        }

        viewBinding.tvTitle.text = gameName
        viewBinding.tvSessionBadge.text = if (betOn == "close") "● CLOSE" else "● OPEN"
        viewBinding.btnBack.setOnClickListener { finish() }

        // Sets labels, hints, filters and row visibility from the final kind. It also fills in the
        // bet note below the inputs.
        applyKindUi(subName)

        // Both texts are read before the fields are cleared, then written back crosswise. Example:
        // mode A with 128 and 5 becomes mode B with 5 in the first field and 128 in the second.
        viewBinding.btnSwapHalf.setOnClickListener {
            val oldNumber = viewBinding.etNumber.text?.toString().orEmpty()
            val oldDigit2 = viewBinding.etDigit2.text?.toString().orEmpty()
            halfIsModeA = !halfIsModeA
            subId = if (halfIsModeA) subIdHalfA else subIdHalfB
            viewBinding.etNumber.setText("")
            viewBinding.etDigit2.setText("")
            // Relabels the fields for the new mode between clearing and refilling them.
            applyHalfSangamUi()
            viewBinding.etNumber.setText(oldDigit2)
            viewBinding.etDigit2.setText(oldNumber)
            Toast.makeText(
                this,
                if (halfIsModeA) "Half Sangam A · Open panna + Close digit"
                else "Half Sangam B · Open digit + Close panna",
                Toast.LENGTH_SHORT
            ).show()
        }

        // Generic, full sangam and half sangam kinds get no watcher, so their hint stays static.
        if (kindNeedsPreview()) {
            // A single watcher instance serves all three fields. Any edit recomputes the preview
            // from all current field values.
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) = updateExpandPreview()
            }
            viewBinding.etNumber.addTextChangedListener(watcher)
            viewBinding.etPoints.addTextChangedListener(watcher)
            viewBinding.etDigit2.addTextChangedListener(watcher)
        }

        // The click only triggers validation. Nothing is sent until place() and, for expanding
        // kinds, the confirm dialog allow it.
        viewBinding.btnPlace.setOnClickListener { place() }
    }

    /**
     * The swap button is hidden first, and only applyHalfSangamUi makes it visible again. Branches
     * that do not set an attribute keep whatever the layout gives it.
     */
    private fun applyKindUi(subName: String) {
        viewBinding.btnSwapHalf.visibility = View.GONE
        when (kind) {
            KIND_FULL_SANGAM -> {
                viewBinding.tvSubtitle.text = "$subName · ${betOn.uppercase()}"
                viewBinding.tvHint.text = "Full Sangam: enter Open panna (3 digit) + Close panna (3 digit)."
                viewBinding.tvLabel1.text = "Open panna"
                viewBinding.etNumber.hint = "e.g. 128"
                // A LengthFilter caps typing at 3 characters. The strict 3-digit check still
                // happens in place().
                viewBinding.etNumber.filters = arrayOf(InputFilter.LengthFilter(3))
                viewBinding.rowDigit2.visibility = View.VISIBLE
                viewBinding.tvLabel2.text = "Close panna"
                viewBinding.etDigit2.hint = "e.g. 456"
                viewBinding.etDigit2.filters = arrayOf(InputFilter.LengthFilter(3))
            }
            // Because onCreate collapses the half kinds, only the KIND_HALF_SANGAM_A label
            // actually matches here.
            KIND_HALF_SANGAM_A, KIND_HALF_SANGAM_B -> applyHalfSangamUi()
            KIND_FAMILY -> {
                viewBinding.tvHint.text =
                    "Pana Family: enter any panel (e.g. 156). Points apply to EACH family member (e.g. 6 panas × ₹10 = ₹60). Same as website Family Panel."
                viewBinding.tvLabel1.text = "Panel number"
                viewBinding.etNumber.hint = "e.g. 156"
                viewBinding.etNumber.filters = arrayOf(InputFilter.LengthFilter(3))
                viewBinding.etNumber.inputType = InputType.TYPE_CLASS_NUMBER
                viewBinding.rowDigit2.visibility = View.GONE
                viewBinding.btnPlace.text = "Place Family Bids"
            }
            KIND_CYCLE -> {
                viewBinding.tvHint.text =
                    "Cycle Patti: enter 2-digit CP key (e.g. 10). Points apply to EACH panna (e.g. 10 panas × ₹10 = ₹100). Same as website / dpboss CP chart."
                viewBinding.tvLabel1.text = "Cycle key (CP)"
                viewBinding.etNumber.hint = "e.g. 10"
                viewBinding.etNumber.filters = arrayOf(InputFilter.LengthFilter(2))
                viewBinding.etNumber.inputType = InputType.TYPE_CLASS_NUMBER
                viewBinding.rowDigit2.visibility = View.GONE
                viewBinding.btnPlace.text = "Place Cycle Bids"
            }
            KIND_SP_EXPAND -> {
                viewBinding.tvHint.text =
                    "SP: enter digit 0–9. Places all 12 Single Panna for that digit (same as website SP)."
                viewBinding.tvLabel1.text = "Digit (0–9)"
                viewBinding.etNumber.hint = "0–9"
                viewBinding.etNumber.inputType = InputType.TYPE_CLASS_NUMBER
                viewBinding.etNumber.filters = arrayOf(InputFilter.LengthFilter(1))
                viewBinding.rowDigit2.visibility = View.GONE
                viewBinding.btnPlace.text = "Place SP Bids"
            }
            KIND_DP_EXPAND -> {
                viewBinding.tvHint.text =
                    "DP: enter digit 0–9. Places all Double Panna for that digit (same as website DP)."
                viewBinding.tvLabel1.text = "Digit (0–9)"
                viewBinding.etNumber.hint = "0–9"
                viewBinding.etNumber.inputType = InputType.TYPE_CLASS_NUMBER
                viewBinding.etNumber.filters = arrayOf(InputFilter.LengthFilter(1))
                viewBinding.rowDigit2.visibility = View.GONE
                viewBinding.btnPlace.text = "Place DP Bids"
            }
            KIND_ODD_EVEN -> {
                viewBinding.tvHint.text =
                    "Odd = 1,3,5,7,9 · Even = 0,2,4,6,8. Enter ODD or EVEN (or 1 / 0)."
                viewBinding.tvLabel1.text = "Choice"
                viewBinding.etNumber.hint = "ODD or EVEN (or 1 / 0)"
                // Text input with capitals is needed because the choice can be typed as a word.
                // The 5-character cap fits "EVEN" and "ODD".
                viewBinding.etNumber.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                viewBinding.etNumber.filters = arrayOf(InputFilter.LengthFilter(5))
                viewBinding.rowDigit2.visibility = View.GONE
            }
            KIND_JODI_FAMILY -> {
                viewBinding.tvSubtitle.text = "$subName · ${betOn.uppercase()}"
                viewBinding.tvHint.text =
                    "Jodi Family: Open panna + Close panna. Expands each family (rate of id 14, not Full Sangam 12000)."
                viewBinding.tvLabel1.text = "Open panna"
                viewBinding.etNumber.hint = "e.g. 128"
                viewBinding.etNumber.inputType = InputType.TYPE_CLASS_NUMBER
                viewBinding.etNumber.filters = arrayOf(InputFilter.LengthFilter(3))
                viewBinding.rowDigit2.visibility = View.VISIBLE
                viewBinding.tvLabel2.text = "Close panna"
                viewBinding.etDigit2.hint = "e.g. 456"
                viewBinding.etDigit2.inputType = InputType.TYPE_CLASS_NUMBER
                viewBinding.etDigit2.filters = arrayOf(InputFilter.LengthFilter(3))
                viewBinding.btnPlace.text = "Place Jodi Family"
            }
            KIND_PANEL -> {
                viewBinding.tvHint.text =
                    "$subName: enter 2-digit cycle (e.g. 12). Places pannas containing both digits; SP/DP/TP pay 160/320/900."
                viewBinding.tvLabel1.text = "Cycle (2 digit)"
                viewBinding.etNumber.hint = "e.g. 12"
                viewBinding.etNumber.inputType = InputType.TYPE_CLASS_NUMBER
                viewBinding.etNumber.filters = arrayOf(InputFilter.LengthFilter(2))
                viewBinding.rowDigit2.visibility = View.GONE
                viewBinding.btnPlace.text = "Place Panel Bids"
            }
            KIND_SP_DP_TP -> {
                viewBinding.tvHint.text =
                    "SP DP TP: enter digit(s) 0–9 (e.g. 1 or 13). Second field: SP, DP, TP (blank = all). Pays at 160/320/900."
                viewBinding.tvLabel1.text = "Digit(s)"
                viewBinding.etNumber.hint = "e.g. 1 or 13"
                viewBinding.etNumber.inputType = InputType.TYPE_CLASS_NUMBER
                // Up to 10 characters lets several digits be entered at once.
                // PannaData.parseDigits turns them into the digit set.
                viewBinding.etNumber.filters = arrayOf(InputFilter.LengthFilter(10))
                viewBinding.rowDigit2.visibility = View.VISIBLE
                viewBinding.tvLabel2.text = "Types (SP, DP, TP)"
                viewBinding.etDigit2.hint = "SP,DP,TP"
                viewBinding.etDigit2.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                viewBinding.etDigit2.filters = arrayOf(InputFilter.LengthFilter(12))
                viewBinding.btnPlace.text = "Place SP DP TP"
            }
            KIND_CHOICE_PANNA -> {
                viewBinding.tvHint.text =
                    "Choice: pattern LMR, use . for any (e.g. 1.2). Second field: SP, DP, TP (blank = all)."
                viewBinding.tvLabel1.text = "Pattern (LMR)"
                viewBinding.etNumber.hint = "e.g. 1.2 or 12."
                viewBinding.etNumber.inputType = InputType.TYPE_CLASS_TEXT
                viewBinding.etNumber.filters = arrayOf(InputFilter.LengthFilter(3))
                viewBinding.rowDigit2.visibility = View.VISIBLE
                viewBinding.tvLabel2.text = "Types (SP, DP, TP)"
                viewBinding.etDigit2.hint = "SP,DP,TP"
                viewBinding.etDigit2.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                viewBinding.etDigit2.filters = arrayOf(InputFilter.LengthFilter(12))
                viewBinding.btnPlace.text = "Place Choice Bids"
            }
            else -> {
                viewBinding.tvHint.text = "Enter number and points. Same server rules as website."
                viewBinding.tvLabel1.text = "Number / Digit"
                viewBinding.rowDigit2.visibility = View.GONE
            }
        }
        // A second pass sets the note beneath the form. The amounts are truncated by toInt, so a
        // minBet of 10.5 shows as "₹10".
        viewBinding.tvBetNote.text = when (kind) {
            KIND_FAMILY -> "Points are per panna in the family. Session: ${betOn.uppercase()}. Min ₹${minBet.toInt()}."
            KIND_CYCLE -> "Points are per panna in the cycle (~10). Session: ${betOn.uppercase()}. Min ₹${minBet.toInt()}."
            KIND_HALF_SANGAM_A, KIND_HALF_SANGAM_B ->
                "Use ⇅ Swap to flip Open/Close types (panna↔digit). Points: ₹${minBet.toInt()} – ₹${maxBet.toInt()}."
            KIND_ODD_EVEN -> "Places 5 single-digit bets (id 8). Session: ${betOn.uppercase()}. Min ₹${minBet.toInt()}."
            KIND_SP_EXPAND, KIND_DP_EXPAND ->
                "Points apply to EACH panna. Session: ${betOn.uppercase()}. Min ₹${minBet.toInt()}."
            KIND_JODI_FAMILY ->
                "Family pairs at Jodi Family rate (id 14), not Full Sangam 12000. Min ₹${minBet.toInt()}."
            KIND_SP_DP_TP, KIND_CHOICE_PANNA, KIND_PANEL ->
                "Each panna pays SP/DP/TP rate (3/4/5). Session: ${betOn.uppercase()}. Min ₹${minBet.toInt()}."
            else ->
                "Session from Open/Close tab. Points: ₹${minBet.toInt()} – ₹${maxBet.toInt()} (admin rates)."
        }
    }

    /**
     * Called from applyKindUi and from the swap button. Both fields accept up to 3 digits in
     * either mode, because place() also accepts a 3+3 entry and sends it as full sangam.
     */
    private fun applyHalfSangamUi() {
        viewBinding.btnSwapHalf.visibility = View.VISIBLE
        viewBinding.rowDigit2.visibility = View.VISIBLE
        viewBinding.etNumber.inputType = InputType.TYPE_CLASS_NUMBER
        viewBinding.etDigit2.inputType = InputType.TYPE_CLASS_NUMBER
        viewBinding.etNumber.filters = arrayOf(InputFilter.LengthFilter(3))
        viewBinding.etDigit2.filters = arrayOf(InputFilter.LengthFilter(3))
        if (halfIsModeA) {
            viewBinding.tvSubtitle.text = "Half Sangam A · ${betOn.uppercase()}"
            viewBinding.tvHint.text =
                "Open panna (3) + Close visit (0–9).\nClose panna: Swap (Open visit + Close panna) or type 3+3 for Full Sangam."
            viewBinding.tvLabel1.text = "Open panna"
            viewBinding.etNumber.hint = "e.g. 128"
            viewBinding.tvLabel2.text = "Close digit / panna"
            viewBinding.etDigit2.hint = "0–9 or 3-digit panna"
            viewBinding.tvSwapHalfLabel.text = "Swap → Open digit + Close panna"
        } else {
            viewBinding.tvSubtitle.text = "Half Sangam B · ${betOn.uppercase()}"
            viewBinding.tvHint.text =
                "Open digit (0–9) + Close panna (3 digit).\nWant Open panna + Close digit? Tap ⇅ Swap."
            viewBinding.tvLabel1.text = "Open digit"
            viewBinding.etNumber.hint = "0–9"
            viewBinding.tvLabel2.text = "Close panna"
            viewBinding.etDigit2.hint = "3-digit panna"
            viewBinding.tvSwapHalfLabel.text = "Swap → Open panna + Close digit"
        }
    }

    /**
     * Recomputes the family hint from the current fields. It returns early for other kinds, so a
     * stray call does nothing.
     */
    private fun updateFamilyPreview() {
        if (kind != KIND_FAMILY) return
        val raw = viewBinding.etNumber.text?.toString()?.trim().orEmpty()
        val pts = viewBinding.etPoints.text?.toString()?.trim()?.toDoubleOrNull()
        val digits = raw.filter { it.isDigit() }
        // Only the digit count decides whether to look up a family. The lookup itself receives the
        // unfiltered raw text.
        if (digits.length < 3) {
            viewBinding.tvHint.text = "Pana Family: enter 3-digit panel (e.g. 156). Points apply to EACH family member."
            return
        }
        val members = PannaData.familyMembers(raw)
        // An empty member list is shown as "not in Family chart", and no totals are drawn.
        if (members.isEmpty()) {
            viewBinding.tvHint.text = "Panel not in Family chart. Try another number (e.g. 156)."
            return
        }
        // Falls back to the typed text as the displayed key when no family key is found.
        val key = PannaData.familyKeyFor(raw) ?: raw
        // Blank or unparsable points count as 0, which hides the total line below.
        val per = pts ?: 0.0
        val total = members.size * per
        val sp = members.count { PannaData.classifyPanna(it) == "sp" }
        val dp = members.count { PannaData.classifyPanna(it) == "dp" }
        val tp = members.count { PannaData.classifyPanna(it) == "tp" }
        viewBinding.tvHint.text = buildString {
            append("Family $key · ${members.size} panas (SP $sp · DP $dp · TP $tp)\n")
            append(members.joinToString(", "))
            // Both values are truncated for display. Example: 6 panas at 10.5 points gives total
            // 63.0, shown as "6 × ₹10 = ₹63".
            if (per > 0) append("\n\n${members.size} × ₹${per.toInt()} = ₹${total.toInt()} total")
        }
    }

    /**
     * Same flow as the family preview, but the key comes from PannaData.normalizeCycleKey. A key
     * shorter than 2 characters shows the instruction text.
     */
    private fun updateCyclePreview() {
        if (kind != KIND_CYCLE) return
        val raw = viewBinding.etNumber.text?.toString()?.trim().orEmpty()
        val pts = viewBinding.etPoints.text?.toString()?.trim()?.toDoubleOrNull()
        val key = PannaData.normalizeCycleKey(raw)
        if (key.length < 2) {
            viewBinding.tvHint.text =
                "Cycle Patti: enter 2-digit CP key (e.g. 10). Points apply to EACH panna (e.g. 10 panas × ₹10 = ₹100)."
            return
        }
        val members = PannaData.cycleMembers(key)
        if (members.isEmpty()) {
            // An empty member list means the normalized key has no entry, and the key is echoed
            // back to the user.
            viewBinding.tvHint.text = "CP $key not in Cycle chart. Try e.g. 10, 12, 56."
            return
        }
        val per = pts ?: 0.0
        val total = members.size * per
        val sp = members.count { PannaData.classifyPanna(it) == "sp" }
        val dp = members.count { PannaData.classifyPanna(it) == "dp" }
        val tp = members.count { PannaData.classifyPanna(it) == "tp" }
        viewBinding.tvHint.text = buildString {
            append("CP $key · ${members.size} panas (SP $sp · DP $dp · TP $tp)\n")
            append(members.joinToString(", "))
            if (per > 0) append("\n\n${members.size} × ₹${per.toInt()} = ₹${total.toInt()} total")
        }
    }

    /**
     * Controls whether onCreate attaches the TextWatcher. The kinds listed here match the
     * non-returning branches of updateExpandPreview.
     */
    private fun kindNeedsPreview() =
        kind == KIND_DP_EXPAND || kind == KIND_SP_EXPAND || kind == KIND_PANEL ||
            kind == KIND_CYCLE || kind == KIND_FAMILY || kind == KIND_ODD_EVEN ||
            kind == KIND_JODI_FAMILY || kind == KIND_SP_DP_TP || kind == KIND_CHOICE_PANNA

    /**
     * Dispatches on kind. Most branches write tvHint and return. SP and DP expand fall through to
     * the shared code after the when, and any other kind returns without touching the hint.
     */
    private fun updateExpandPreview() {
        when (kind) {
            KIND_FAMILY -> {
                updateFamilyPreview()
                return
            }
            KIND_CYCLE -> {
                updateCyclePreview()
                return
            }
            KIND_PANEL -> {
                val raw = viewBinding.etNumber.text?.toString().orEmpty()
                val pts = viewBinding.etPoints.text?.toString()?.trim()?.toDoubleOrNull() ?: 0.0
                // Members are looked up before the digit check but are read only after the check
                // passes.
                val members = PannaData.twoDigitMembers(raw)
                val digits = raw.filter { it.isDigit() }
                // At least 2 digits are required. The header shows raw as typed, not the filtered
                // digits.
                if (digits.length < 2) {
                    viewBinding.tvHint.text =
                        "Enter 2-digit cycle (e.g. 12). Places pannas containing both digits; SP/DP/TP pay 160/320/900."
                    return
                }
                if (members.isEmpty()) {
                    viewBinding.tvHint.text = "No pannas for this cycle."
                    return
                }
                val sp = members.count { PannaData.classifyPanna(it) == "sp" }
                val dp = members.count { PannaData.classifyPanna(it) == "dp" }
                val tp = members.count { PannaData.classifyPanna(it) == "tp" }
                val total = members.size * pts
                viewBinding.tvHint.text = buildString {
                    append("Cycle $raw · ${members.size} panas (SP $sp · DP $dp · TP $tp)\n")
                    append(members.joinToString(", "))
                    if (pts > 0) append("\n\n${members.size} × ₹${pts.toInt()} = ₹${total.toInt()} total")
                }
                return
            }
            KIND_ODD_EVEN -> {
                // A null result means the text is not a recognised odd/even choice, so the
                // instruction hint is restored.
                val digits = PannaData.oddEvenDigits(viewBinding.etNumber.text?.toString().orEmpty())
                val pts = viewBinding.etPoints.text?.toString()?.trim()?.toDoubleOrNull() ?: 0.0
                viewBinding.tvHint.text = if (digits == null) {
                    "Odd = 1,3,5,7,9 · Even = 0,2,4,6,8. Enter ODD or EVEN (or 1 / 0)."
                } else {
                    val total = digits.size * pts
                    buildString {
                        append("Places ${digits.joinToString(", ")}")
                        if (pts > 0) append("\n${digits.size} × ₹${pts.toInt()} = ₹${total.toInt()} total")
                    }
                }
                return
            }
            KIND_JODI_FAMILY -> {
                val o = viewBinding.etNumber.text?.toString()?.filter { it.isDigit() }.orEmpty()
                val c = viewBinding.etDigit2.text?.toString()?.filter { it.isDigit() }.orEmpty()
                val pts = viewBinding.etPoints.text?.toString()?.trim()?.toDoubleOrNull() ?: 0.0
                // The preview waits until both fields hold at least 3 digits. Until then the
                // generic Jodi Family hint is shown.
                if (o.length >= 3 && c.length >= 3) {
                    // A panna outside the family chart falls back to itself alone, so each side
                    // contributes at least one member. Example: families of 3 and 4 give 12 pairs,
                    // and 10 points gives ₹120.
                    val openFamily = PannaData.familyMembers(o).ifEmpty { listOf(PannaData.normalizePanna(o)) }
                    val closeFamily = PannaData.familyMembers(c).ifEmpty { listOf(PannaData.normalizePanna(c)) }
                    val n = openFamily.size * closeFamily.size
                    val total = n * pts
                    viewBinding.tvHint.text = buildString {
                        append("Open family ${openFamily.size} × Close family ${closeFamily.size} = $n pairs")
                        if (pts > 0) append("\n$n × ₹${pts.toInt()} = ₹${total.toInt()} total")
                    }
                    return
                }
                viewBinding.tvHint.text =
                    "Jodi Family: Open panna + Close panna. Expands each family (id 14 rate, not Full Sangam 12000)."
                return
            }
            KIND_SP_DP_TP, KIND_CHOICE_PANNA -> {
                val field1 = viewBinding.etNumber.text?.toString().orEmpty()
                val types = PannaData.parseTypes(viewBinding.etDigit2.text?.toString().orEmpty())
                val pts = viewBinding.etPoints.text?.toString()?.trim()?.toDoubleOrNull() ?: 0.0
                // Both kinds produce (panna, type) pairs. Choice uses the pattern text directly;
                // SP DP TP first parses the digits out of it.
                val pairs = if (kind == KIND_CHOICE_PANNA) {
                    PannaData.choiceMembers(field1, types)
                } else {
                    PannaData.spDpTpMembers(PannaData.parseDigits(field1), types)
                }
                if (pairs.isEmpty()) {
                    viewBinding.tvHint.text = if (kind == KIND_CHOICE_PANNA)
                        "Choice: pattern LMR, use . for any (e.g. 1.2). Second field: SP, DP, TP (blank = all)."
                    else
                        "SP DP TP: enter digit(s) 0–9 (e.g. 1 or 13). Second field: SP, DP, TP (blank = all)."
                    return
                }
                // The counts use the type label in each pair's second element, compared against
                // "sp", "dp" and "tp".
                val list = pairs.map { it.first }
                val sp = pairs.count { it.second == "sp" }
                val dp = pairs.count { it.second == "dp" }
                val tp = pairs.count { it.second == "tp" }
                val total = pairs.size * pts
                // Long lists are replaced by a count. Example: 30 matches show "30 pannas" instead
                // of listing them.
                val preview = if (list.size <= 24) list.joinToString(", ")
                else "${list.size} pannas"
                viewBinding.tvHint.text = buildString {
                    append("${pairs.size} panas (SP $sp · DP $dp · TP $tp)\n")
                    append(preview)
                    if (pts > 0) append("\n\n${pairs.size} × ₹${pts.toInt()} = ₹${total.toInt()} total")
                }
                return
            }
            // An empty block on purpose, so these two kinds continue to the shared single-digit
            // code below.
            KIND_SP_EXPAND, KIND_DP_EXPAND -> {}
            else -> return
        }
        val digit = viewBinding.etNumber.text?.toString()?.filter { it.isDigit() }.orEmpty()
        val pts = viewBinding.etPoints.text?.toString()?.trim()?.toDoubleOrNull() ?: 0.0
        // Exactly one digit must remain after filtering. "12" or an empty field restores the
        // instruction text.
        if (digit.length != 1) {
            viewBinding.tvHint.text = when (kind) {
                KIND_SP_EXPAND -> "SP: enter digit 0–9. Places all 12 Single Panna for that digit."
                else -> "DP: enter digit 0–9. Places all Double Panna for that digit."
            }
            return
        }
        val d = digit.toInt()
        val members = if (kind == KIND_SP_EXPAND) {
            // Looked up by the Int digit. A missing map entry becomes an empty list, and the
            // header then reads "0 panas".
            PannaData.singlePanna[d] ?: emptyList()
        } else {
            PannaData.doublePanna[d] ?: emptyList()
        }
        val total = members.size * pts
        viewBinding.tvHint.text = buildString {
            append(if (kind == KIND_SP_EXPAND) "SP" else "DP")
            append(" $digit · ${members.size} panas\n")
            append(members.joinToString(", "))
            if (pts > 0) append("\n\n${members.size} × ₹${pts.toInt()} = ₹${total.toInt()} total")
        }
    }

    /**
     * Validation runs in this order: a number is present, the second field is filled for sangam or
     * Jodi family, points parse and are positive, and points lie within the limits. Expanding
     * kinds then leave through their helpers; the rest build one request here.
     */
    private fun place() {
        val num = viewBinding.etNumber.text?.toString()?.trim().orEmpty()
        val digit2 = viewBinding.etDigit2.text?.toString()?.trim().orEmpty()
        val points = viewBinding.etPoints.text?.toString()?.trim().orEmpty()
        if (num.isEmpty()) {
            Toast.makeText(this, "Enter number", Toast.LENGTH_SHORT).show()
            return
        }
        // Requiring the row to be visible means the second-field check applies only where
        // applyKindUi or applyHalfSangamUi showed that row.
        val needDigit2 = viewBinding.rowDigit2.visibility == View.VISIBLE &&
            (kind == KIND_FULL_SANGAM || kind == KIND_HALF_SANGAM_A || kind == KIND_HALF_SANGAM_B ||
                kind == KIND_JODI_FAMILY)
        if (needDigit2 && digit2.isEmpty()) {
            Toast.makeText(this, "Enter both numbers for sangam", Toast.LENGTH_SHORT).show()
            return
        }
        val pts = points.toDoubleOrNull()
        // Unparsable or non-positive text such as "abc" or "0" is rejected before the range check.
        if (pts == null || pts <= 0) {
            Toast.makeText(this, "Enter points", Toast.LENGTH_SHORT).show()
            return
        }
        // Both bounds are inclusive. With limits 10 and 100000, 5 is rejected and 10 is accepted.
        if (pts < minBet || pts > maxBet) {
            Toast.makeText(
                this,
                "Points must be between ₹${minBet.toInt()} and ₹${maxBet.toInt()}",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Each expanding kind returns here. Only generic, full sangam and half sangam kinds reach
        // the single-request code below.
        when (kind) {
            KIND_FAMILY -> {
                placeFamily(num, pts)
                return
            }
            KIND_CYCLE -> {
                placeCycle(num, pts)
                return
            }
            KIND_ODD_EVEN -> {
                placeOddEven(num, pts)
                return
            }
            KIND_SP_EXPAND -> {
                placeSpDpExpand(num, pts, isSp = true)
                return
            }
            KIND_DP_EXPAND -> {
                placeSpDpExpand(num, pts, isSp = false)
                return
            }
            KIND_PANEL -> {
                placeTwoDigit(num, pts)
                return
            }
            KIND_SP_DP_TP -> {
                placeTypedPannas(
                    PannaData.spDpTpMembers(PannaData.parseDigits(num), PannaData.parseTypes(digit2)),
                    pts,
                    num
                )
                return
            }
            KIND_CHOICE_PANNA -> {
                placeTypedPannas(PannaData.choiceMembers(num, PannaData.parseTypes(digit2)), pts, num)
                return
            }
            KIND_JODI_FAMILY -> {
                placeJodiFamily(num, digit2, pts)
                return
            }
        }

        // For generic kinds the typed number, the second field and subId are sent unchanged.
        var finalNumber = num
        var finalDigit2 = digit2
        var placeSubId = subId

        when {
            kind == KIND_FULL_SANGAM -> {
                // Each side must be exactly three digits. The pannas are joined into one number
                // with an empty digit2, so 128 and 456 become "128|456".
                if (!num.matches(Regex("^\\d{3}$"))) {
                    Toast.makeText(this, "Full Sangam: Open panna and Close panna = 3 digits each", Toast.LENGTH_LONG).show()
                    return
                }
                if (!digit2.matches(Regex("^\\d{3}$"))) {
                    Toast.makeText(this, "Full Sangam: Open panna and Close panna = 3 digits each", Toast.LENGTH_LONG).show()
                    return
                }
                finalNumber = "${num.padStart(3, '0')}|${digit2.padStart(3, '0')}"
                finalDigit2 = ""
                // A non-positive subId falls back to subIdFullSangam.
                placeSubId = if (subId > 0) subId else subIdFullSangam
            }
            kind == KIND_HALF_SANGAM_A || kind == KIND_HALF_SANGAM_B -> {
                // The shape of the input decides the sub-game, not halfIsModeA. A 3+1 entry goes
                // as subIdHalfA, e.g. "128|5". A 1+3 entry goes as subIdHalfB, e.g. "5|456". A 3+3
                // entry goes as subIdFullSangam, and any other shape is refused.
                when {
                    num.matches(Regex("^\\d{3}$")) && digit2.matches(Regex("^\\d$")) -> {
                        finalNumber = "${num.padStart(3, '0')}|$digit2"
                        finalDigit2 = ""
                        placeSubId = subIdHalfA
                    }
                    num.matches(Regex("^\\d$")) && digit2.matches(Regex("^\\d{3}$")) -> {
                        finalNumber = "$num|${digit2.padStart(3, '0')}"
                        finalDigit2 = ""
                        placeSubId = subIdHalfB
                    }
                    num.matches(Regex("^\\d{3}$")) && digit2.matches(Regex("^\\d{3}$")) -> {
                        finalNumber = "${num.padStart(3, '0')}|${digit2.padStart(3, '0')}"
                        finalDigit2 = ""
                        placeSubId = subIdFullSangam
                    }
                    else -> {
                        Toast.makeText(
                            this,
                            "Use Open panna + Close visit (0–9), or Open visit + Close panna (3 digit)",
                            Toast.LENGTH_LONG
                        ).show()
                        return
                    }
                }
            }
        }

        // Disabling the button blocks repeat taps while the request runs. The finally block
        // re-enables it on every outcome.
        viewBinding.btnPlace.isEnabled = false
        lifecycleScope.launch {
            try {
                // Points are passed as the trimmed text the user typed, not the parsed pts.
                val res = RetrofitClient.api(IxteNexApp.instance.prefs).placeBet(
                    gameId,
                    placeSubId,
                    finalNumber,
                    points,
                    betOn,
                    finalDigit2
                )
                val body = res.body()
                // The server message is shown whatever the outcome. "Failed" appears when Retrofit
                // gives no body, as it does for unsuccessful HTTP responses.
                Toast.makeText(this@PlaceBetActivity, body?.message ?: "Failed", Toast.LENGTH_LONG).show()
                // Only a successful body triggers the success feedback, the wallet update from
                // body.data, the bet-placed event and closing the screen.
                if (body != null && body.success) {
                    BetFeedback.playSuccess(this@PlaceBetActivity)
                    WalletBalance.publishFromMap(body.data)
                    AppEvents.afterBetPlaced()
                    finish()
                }
            } catch (e: Exception) {
                // Exceptions from the call, such as network errors, are shown as their localized
                // message, and the screen stays open.
                Toast.makeText(this@PlaceBetActivity, e.localizedMessage, Toast.LENGTH_LONG).show()
            } finally {
                viewBinding.btnPlace.isEnabled = true
            }
        }
    }

    /** The cycle's pannas go to PlaceCycleBets, one request per sub-game, with the CP key as digit2. */
    private fun placeCycle(raw: String, pts: Double) {
        // Rejects an empty key or a key without members before the dialog opens. The total is
        // points × member count, e.g. 10 panas × ₹10 = ₹100. Nothing is sent unless the primary
        // action of the dialog runs.
        val key = PannaData.normalizeCycleKey(raw)
        val members = PannaData.cycleMembers(key)
        if (key.isEmpty() || members.isEmpty()) {
            Toast.makeText(this, "Invalid cycle key. Use CP chart (e.g. 10, 12, 56)", Toast.LENGTH_LONG).show()
            return
        }
        val total = pts * members.size
        ThemedDialogs.confirm(
            this,
            "Place Cycle Bids?",
            "CP $key · ${members.size} panas\n${members.joinToString(", ")}" +
                "\n\n${members.size} × ₹${pts.toInt()} = ₹${total.toInt()} total",
            "Place",
            "Cancel",
            onPrimary = PlaceCycleBets(members, pts, this, key, total)
        )
    }

    /**
     * Needs both a family key and a non-empty member list. The key is shown in the dialog and
     * passed on as the seed.
     */
    private fun placeFamily(raw: String, pts: Double) {
        val members = PannaData.familyMembers(raw)
        val seed = PannaData.familyKeyFor(raw)
        if (seed == null || members.isEmpty()) {
            Toast.makeText(this, "This panel is not in the Family Panel chart", Toast.LENGTH_LONG).show()
            return
        }
        // The total charges the points once per member. Example: 6 members at ₹10 cost ₹60.
        val total = pts * members.size
        ThemedDialogs.confirm(
            this,
            "Place Family Bids?",
            "Family $seed · ${members.size} panas\n${members.joinToString(", ")}" +
                "\n\n${members.size} × ₹${pts.toInt()} = ₹${total.toInt()} total",
            "Place",
            "Cancel",
            onPrimary = PlaceFamilyBets(members, pts, this, seed, total)
        )
    }

    /** One bid selection; a non-empty seed is sent both as "seed" and "digit2". */
    internal fun selJson(number: String, pts: Double, seed: String = ""): JSONObject {
        // The number is stored under both "value" and "number".
        val o = JSONObject().put("value", number).put("number", number).put("amount", pts).put("bet_on", betOn)
        // Example: selJson("128", 10.0, "10") holds "128" under both number keys, amount 10.0, the
        // current betOn, and "10" as seed and digit2.
        if (seed.isNotEmpty()) o.put("seed", seed).put("digit2", seed)
        return o
    }

    /** Places every selection, grouped by sub-game id. */
    internal fun submitGrouped(grouped: Map<Int, JSONArray>, total: Double, successLabel: String) {
        // The button is disabled before the coroutine starts. Because it runs in lifecycleScope,
        // the coroutine is cancelled if the activity is destroyed.
        viewBinding.btnPlace.isEnabled = false
        lifecycleScope.launch { submitGroupedBets(grouped, successLabel, total) }
    }

    /**
     * A null digit list means the text is not an accepted choice. The run block shows a toast and
     * returns from placeOddEven.
     */
    private fun placeOddEven(raw: String, pts: Double) {
        val digits = PannaData.oddEvenDigits(raw) ?: run {
            Toast.makeText(this, "Enter ODD or EVEN (or 1 / 0)", Toast.LENGTH_LONG).show()
            return
        }
        val total = pts * digits.size
        // A positive subId from the intent wins; otherwise subIdOddEven is used.
        val sg = if (subId > 0) subId else subIdOddEven
        ThemedDialogs.confirm(
            this,
            "Place Odd Even?",
            digits.joinToString(", ") + " × ₹${pts.toInt()} = ₹${total.toInt()}",
            "Place",
            "Cancel",
            onPrimary = OddEvenBids(digits, this, sg, total, pts)
        )
    }

    /**
     * Exactly one digit must remain after filtering. That digit selects the single- or
     * double-panna list, and an empty list is refused.
     */
    private fun placeSpDpExpand(raw: String, pts: Double, isSp: Boolean) {
        val d = raw.filter { it.isDigit() }
        if (d.length != 1) { Toast.makeText(this, "Enter digit 0–9", Toast.LENGTH_LONG).show(); return }
        val digit = d.toInt()
        val members = if (isSp) PannaData.singlePanna[digit] ?: emptyList<String>()
        else PannaData.doublePanna[digit] ?: emptyList()
        if (members.isEmpty()) { Toast.makeText(this, "No panas for digit $digit", Toast.LENGTH_LONG).show(); return }
        val total = pts * members.size
        // A positive subId wins; otherwise the sub-game follows the type, subIdSpTile for SP and
        // subIdDpTile for DP.
        val sg = if (subId > 0) subId else if (isSp) subIdSpTile else subIdDpTile
        val label = if (isSp) "SP" else "DP"
        ThemedDialogs.confirm(
            this,
            "Place $label Bids?",
            "$label $digit · ${members.size} panas\n${members.joinToString(", ")}" +
                "\n\n${members.size} × ₹${pts.toInt()} = ₹${total.toInt()} total",
            "Place",
            "Cancel",
            onPrimary = PlaceSpDpExpandAction(members, this, sg, total, label, pts, d)
        )
    }

    /**
     * Pannas come from the typed two-digit cycle, and each one is tagged with its type. The digits
     * of the input become the seed, so "1-2" is sent as "12".
     */
    private fun placeTwoDigit(raw: String, pts: Double) {
        val members = PannaData.twoDigitMembers(raw)
        if (members.isEmpty()) { Toast.makeText(this, "Enter a 2-digit cycle with matching pannas (e.g. 12)", Toast.LENGTH_LONG).show(); return }
        val pairs = members.map { it to PannaData.classifyPanna(it) }
        placeTypedPannas(pairs, pts, raw.filter { it.isDigit() })
    }

    /**
     * Shared confirmation step for panel, SP DP TP and choice bids. The type counts appear only in
     * the dialog text, and lists over 24 are shown as a count.
     */
    private fun placeTypedPannas(pairs: List<Pair<String, String>>, pts: Double, seed: String) {
        if (pairs.isEmpty()) { Toast.makeText(this, "No matching pannas", Toast.LENGTH_LONG).show(); return }
        val total = pts * pairs.size
        val sp = pairs.count { it.second == "sp" }
        val dp = pairs.count { it.second == "dp" }
        val tp = pairs.count { it.second == "tp" }
        val list = pairs.map { it.first }
        val preview = if (list.size <= 24) list.joinToString(", ") else "${list.size} pannas"
        ThemedDialogs.confirm(
            this,
            "Place Bids?",
            "${pairs.size} panas (SP $sp · DP $dp · TP $tp)\n$preview\n\n${pairs.size} × ₹${pts.toInt()} = ₹${total.toInt()} total",
            "Place",
            "Cancel",
            onPrimary = PlaceTypedPannasAction(pairs, this, pts, seed, total)
        )
    }

    /**
     * Both pannas must be exactly three digits. The open and close families are crossed into
     * "open|close" strings, so families of 2 and 3 give 6 pairs. A panna outside the chart stands
     * in for its own family.
     */
    private fun placeJodiFamily(openRaw: String, closeRaw: String, pts: Double) {
        if (!openRaw.matches(Regex("^\\d{3}$")) || !closeRaw.matches(Regex("^\\d{3}$"))) {
            Toast.makeText(this, "Jodi Family: Open panna and Close panna = 3 digits each", Toast.LENGTH_LONG).show()
            return
        }
        val openFamily = PannaData.familyMembers(openRaw).ifEmpty { listOf(PannaData.normalizePanna(openRaw)) }
        val closeFamily = PannaData.familyMembers(closeRaw).ifEmpty { listOf(PannaData.normalizePanna(closeRaw)) }
        val pairs = openFamily.flatMap { o -> closeFamily.map { c -> "$o|$c" } }
        if (pairs.isEmpty()) { Toast.makeText(this, "No family pairs", Toast.LENGTH_LONG).show(); return }
        val total = pts * pairs.size
        // A positive subId wins; otherwise subIdJodiFamily is used.
        val sg = if (subId > 0) subId else subIdJodiFamily
        ThemedDialogs.confirm(
            this,
            "Place Jodi Family?",
            "Open ${openFamily.size} × Close ${closeFamily.size} = ${pairs.size} pairs (id 14 rate)\n\n${pairs.size} × ₹${pts.toInt()} = ₹${total.toInt()} total",
            "Place",
            "Cancel",
            onPrimary = JodiFamilyBids(pairs, this, sg, total, pts)
        )
    }

    /**
     * Intent keys read in onCreate. The kind strings are compared by value, so an unrecognised
     * play_kind falls through to the generic branches.
     */
    companion object {
        const val EXTRA_GAME_ID = "game_id"
        const val EXTRA_SUB_ID = "sub_id"
        const val EXTRA_SUB_NAME = "sub_name"
        const val EXTRA_GAME_NAME = "game_name"
        const val EXTRA_MIN_BET = "min_bet"
        const val EXTRA_MAX_BET = "max_bet"
        const val EXTRA_PLAY_KIND = "play_kind"
        const val EXTRA_BET_ON = "bet_on"

        const val KIND_GENERIC = "generic"
        const val KIND_HALF_SANGAM_A = "half_sangam_a"
        const val KIND_HALF_SANGAM_B = "half_sangam_b"
        const val KIND_FULL_SANGAM = "full_sangam"
        const val KIND_FAMILY = "family"
        const val KIND_SP_DP_TP = "sp_dp_tp"
        const val KIND_CHOICE_PANNA = "choice_panna"
        const val KIND_PANEL = "panel"
        const val KIND_CYCLE = "cycle"
        const val KIND_SP_EXPAND = "sp_expand"
        const val KIND_DP_EXPAND = "dp_expand"
        const val KIND_ODD_EVEN = "odd_even"
        const val KIND_JODI_FAMILY = "jodi_family"
    }
}
