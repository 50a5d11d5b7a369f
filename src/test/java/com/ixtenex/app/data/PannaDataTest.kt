/*
 * Pins down PannaData's chart tables and the helpers that turn typed input into panna lists:
 * normalizing, classifying by repeated digits, family and cycle members, odd/even words, digit and
 * type parsing, dot patterns and sub-game ids. Pannas are three-digit strings sorted with 0
 * counted as the largest digit. Most tests use fixed examples. The cycle test also checks every
 * two-digit key from 00 to 99.
 */
package com.ixtenex.app.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PannaDataTest {

    private val all = setOf("sp", "dp", "tp")

    /**
     * Splits on single spaces, so expected lists can be written like chart rows.
     */
    private fun l(s: String) = s.split(" ")

    @Test
    fun chartsHold220PannasInChartOrder() {
        // Digits 0 to 9 with all three types should give each panna exactly once: 120 sp, 90 dp
        // and 10 tp, 220 in all.
        val every = PannaData.spDpTpMembers((0..9).toList(), all)
        assertEquals(220, every.map { it.first }.toSet().size)
        assertEquals(mapOf("sp" to 120, "dp" to 90, "tp" to 10), every.groupingBy { it.second }.eachCount())
        // Chart keys run 1 to 9 and then 0.
        assertEquals((1..9) + 0, PannaData.singlePanna.keys.toList())
        assertTrue(PannaData.singlePanna.values.all { it.size == 12 })
        assertTrue(PannaData.doublePanna.values.all { it.size == 9 })
        assertEquals(l("127 136 145 190 235 280 370 389 460 479 569 578"), PannaData.singlePanna[0])
        assertEquals(l("118 226 244 299 334 488 550 668 677"), PannaData.doublePanna[0])
    }

    @Test
    fun normalizePutsZeroLastAndClassifyCountsAlikeDigits() {
        // Because 0 sorts after 9, "601" becomes "160" and not "016".
        assertEquals("160", PannaData.normalizePanna("601"))
        // The type follows repeated digits: none alike is sp, two alike is dp, all three alike is
        // tp.
        assertEquals(listOf("sp", "dp", "tp"), listOf("160", "100", "000").map(PannaData::classifyPanna))
    }

    @Test
    fun familySwapsDigitsForTheirCuts() {
        // Each digit may be swapped for the digit five away (1↔6, 5↔0). For 156 the eight swaps
        // normalize to six distinct pannas, and for 111 to four.
        assertEquals(l("110 115 156 160 566 660"), PannaData.familyMembers("156"))
        assertEquals(l("123 128 137 178 236 268 367 678"), PannaData.familyMembers("123"))
        assertEquals(l("111 116 166 666"), PannaData.familyMembers("111"))
        // The key is the smallest member, so 156 and 678 map to the first entries of their
        // families.
        assertEquals("110", PannaData.familyKeyFor("156"))
        assertEquals("123", PannaData.familyKeyFor("678"))
        // Anything but exactly three digits gives an empty family and a null key.
        for (bad in listOf("15", "1567", "1a6")) {
            assertTrue(PannaData.familyMembers(bad).isEmpty())
            assertNull(PannaData.familyKeyFor(bad))
        }
    }

    @Test
    fun cycleHoldsBothKeyDigits() {
        // A two-digit key is reordered with 0 last, like a panna, and a one-digit key is returned
        // unchanged.
        assertEquals("10", PannaData.normalizeCycleKey("01"))
        assertEquals("1", PannaData.normalizeCycleKey("1"))
        // Each member holds both key digits plus a third digit, ordered 1 to 9 and then 0.
        assertEquals(l("110 120 130 140 150 160 170 180 190 100"), PannaData.cycleMembers("10"))
        assertEquals(l("111 112 113 114 115 116 117 118 119 110"), PannaData.cycleMembers("11"))
        // For every key from 00 to 99, the fold removes one occurrence of each key character from
        // a member, and exactly one digit must remain.
        for (k in 0..99) {
            val key = k.toString().padStart(2, '0')
            val members = PannaData.cycleMembers(key)
            assertEquals(10, members.toSet().size)
            // Each member holds both key digits (twice if repeated) plus one more.
            assertTrue(members.all { p -> key.fold(p) { r, c -> r.replaceFirst("$c", "") }.length == 1 })
        }
        // The dash form "1-2" yields the same list as cycle key "12".
        assertEquals(PannaData.cycleMembers("12"), PannaData.twoDigitMembers("1-2"))
        for (bad in listOf("1", "123", "1a")) assertTrue(PannaData.cycleMembers(bad).isEmpty())
    }

    @Test
    fun oddEvenTakesWordOrDigitInAnyCase() {
        // Input is trimmed and case-insensitive. "1" counts as odd and "0" as even, and any other
        // digit gives null.
        assertEquals(l("1 3 5 7 9"), PannaData.oddEvenDigits(" odd "))
        assertEquals(l("1 3 5 7 9"), PannaData.oddEvenDigits("1"))
        assertEquals(l("0 2 4 6 8"), PannaData.oddEvenDigits("Even"))
        assertEquals(l("0 2 4 6 8"), PannaData.oddEvenDigits("0"))
        assertNull(PannaData.oddEvenDigits("2"))
    }

    @Test
    fun parseDigitsAndTypes() {
        // Digits may be split by commas or spaces. Duplicates are dropped and first order is kept:
        // "3, 1 3" gives [3, 1].
        assertEquals(listOf(3, 1), PannaData.parseDigits("3, 1 3"))
        assertEquals(setOf("sp", "tp"), PannaData.parseTypes("Tp,SP"))
        // Type names ignore case, and an empty string selects all three.
        assertEquals(all, PannaData.parseTypes(""))
    }

    @Test
    fun spDpTpMembersTakesEachDigitsPannasOfTheTypes() {
        // Output follows the order of the digit list, so 5's triple comes before 0's.
        assertEquals(listOf("555" to "tp", "000" to "tp"), PannaData.spDpTpMembers(listOf(5, 0), setOf("tp")))
        val dp1 = PannaData.doublePanna[1]!!.map { it to "dp" }
        assertEquals(dp1, PannaData.spDpTpMembers(listOf(1), setOf("dp")))
    }

    @Test
    fun choiceMatchesLeftMiddleRight() {
        // The dot stands for the middle digit. Only pannas already in normalized order match, so
        // with 1 and 5 fixed the middle runs from 1 to 5.
        assertEquals(l("115 125 135 145 155"), PannaData.choiceMembers("1.5", all).map { it.first })
        val sp = listOf("125" to "sp", "135" to "sp", "145" to "sp")
        // Restricting to sp drops 115 and 155, which are dp.
        assertEquals(sp, PannaData.choiceMembers("1.5", setOf("sp")))
        // A missing end digit, a non-dot middle or two dots all give an empty list.
        for (bad in listOf("1.", "1x2", "1..2")) assertTrue(PannaData.choiceMembers(bad, all).isEmpty())
    }

    @Test
    fun subGameIdsFollowPannaType() {
        // All three mappings agree: sp is 3, dp is 4 and tp is 5.
        for ((type, id) in listOf("sp" to 3, "dp" to 4, "tp" to 5)) {
            assertEquals(id, PannaData.typeSubGameId(type))
            assertEquals(id, PannaData.cycleSubGameId(type))
            assertEquals(id, PannaData.familySubGameId(type))
        }
    }
}
