package com.ixtenex.app.data

/**
 * Panna charts and the expanding bid kinds, computed from the rules. A panna is written in chart
 * order: digits ascending, 0 counted as 10 ("190", "100").
 */
object PannaData {

    private val TYPES = setOf("sp", "dp", "tp")
    private val SUB_GAME_IDS = mapOf("sp" to 3, "dp" to 4, "tp" to 5)

    /** Digits in chart order: 1..9, then 0. */
    private val CHART_DIGITS = (1..9) + 0

    /** All 220 pannas in chart order, each with its type. */
    private val all: List<Pair<String, String>> = (1..10).flatMap { a ->
        (a..10).flatMap { b -> (b..10).map { c -> "${a % 10}${b % 10}${c % 10}" } }
    }.map { it to classifyPanna(it) }

    /** Digit -> its 12 SP pannas. */
    val singlePanna: Map<Int, List<String>> = chart("sp")

    /** Digit -> its 9 DP pannas. */
    val doublePanna: Map<Int, List<String>> = chart("dp")

    private fun chart(type: String) = CHART_DIGITS.associateWith { d ->
        all.filter { (p, t) -> t == type && digitOf(p) == d }.map { it.first }
    }

    private fun digitOf(p: String) = p.sumOf { it - '0' } % 10
    private fun rank(c: Char) = if (c == '0') 10 else c - '0'
    private fun cut(c: Char) = '0' + (c - '0' + 5) % 10
    private fun digitsOf(raw: String) = raw.filter { it in '0'..'9' }
    private fun isPanna(raw: String) = raw.length == 3 && raw.all { it in '0'..'9' }

    /** The digits of raw in chart order ("601" -> "160"). */
    fun normalizePanna(raw: String): String = digitsOf(raw).toList().sortedBy(::rank).joinToString("")

    /** "sp", "dp" or "tp" by how many digits are alike. */
    fun classifyPanna(p: String): String = when (p.toSet().size) {
        1 -> "tp"
        2 -> "dp"
        else -> "sp"
    }

    /**
     * Every mix of raw's digits and their cuts ((d + 5) mod 10), normalized, without repeats, in
     * ascending order (156 -> 110 115 156 160 566 660). Empty unless raw is 3 digits.
     */
    fun familyMembers(raw: String): List<String> {
        if (!isPanna(raw)) return emptyList()
        return raw.fold(listOf("")) { acc, c -> acc.flatMap { listOf(it + c, it + cut(c)) } }
            .map(::normalizePanna).distinct().sorted()
    }

    /** Each digit as the lower of itself and its cut, normalized (156 -> "110"); null if no family. */
    fun familyKeyFor(raw: String): String? =
        if (isPanna(raw)) normalizePanna(raw.map { minOf(it, cut(it)) }.joinToString("")) else null

    /** The first two digits of raw in chart order ("01" -> "10"). */
    fun normalizeCycleKey(raw: String): String = normalizePanna(digitsOf(raw).take(2))

    /** The 10 pannas holding both digits of a 2-digit key, by third digit in chart order; else empty. */
    fun cycleMembers(key: String): List<String> =
        if (key.length == 2 && key.all { it in '0'..'9' }) CHART_DIGITS.map { normalizePanna("$key$it") }
        else emptyList()

    /** cycleMembers for the digits of raw. */
    fun twoDigitMembers(raw: String): List<String> = cycleMembers(digitsOf(raw))

    /** "ODD" / "1" -> odd digits, "EVEN" / "0" -> even digits (trimmed, any case); else null. */
    fun oddEvenDigits(raw: String): List<String>? = when (raw.trim().uppercase()) {
        "ODD", "1" -> (1..9 step 2).map { "$it" }
        "EVEN", "0" -> (0..8 step 2).map { "$it" }
        else -> null
    }

    /** The distinct digits of raw, in the order typed. */
    fun parseDigits(raw: String): List<Int> = digitsOf(raw).map { it - '0' }.distinct()

    /** The types named in raw (any case, any separators); none named: all three. */
    fun parseTypes(raw: String): Set<String> {
        val text = raw.lowercase()
        return TYPES.filter { it in text }.toSet().ifEmpty { TYPES }
    }

    /** For each digit, its pannas of the given types, as (panna, type). */
    fun spDpTpMembers(digits: List<Int>, types: Set<String>): List<Pair<String, String>> =
        digits.flatMap { d -> all.filter { (p, t) -> t in types && digitOf(p) == d } }

    /** Pannas of the given types matching a pattern of 3 digits or '.' (left, middle, right). */
    fun choiceMembers(pattern: String, types: Set<String>): List<Pair<String, String>> {
        if (pattern.length != 3 || pattern.any { it != '.' && it !in '0'..'9' }) return emptyList()
        return all.filter { (p, t) ->
            t in types && p.indices.all { pattern[it] == '.' || pattern[it] == p[it] }
        }
    }

    /** The sub-game whose rate a panna of this type pays: sp 3, dp 4, tp 5. */
    fun typeSubGameId(type: String): Int = SUB_GAME_IDS.getValue(type)

    fun cycleSubGameId(type: String): Int = typeSubGameId(type)

    fun familySubGameId(type: String): Int = typeSubGameId(type)
}
