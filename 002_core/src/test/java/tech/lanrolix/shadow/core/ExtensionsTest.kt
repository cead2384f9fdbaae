/*
 * Checks the core utility extensions by their return values: list copies, string affixes that skip
 * null or empty input, null-check blocks, clamp bounds and number shorthands.
 */
package tech.lanrolix.shadow.core

import org.junit.Assert.assertEquals
import org.junit.Test
import tech.lanrolix.shadow.core.utils.append
import tech.lanrolix.shadow.core.utils.b
import tech.lanrolix.shadow.core.utils.clamp
import tech.lanrolix.shadow.core.utils.copy
import tech.lanrolix.shadow.core.utils.d
import tech.lanrolix.shadow.core.utils.f
import tech.lanrolix.shadow.core.utils.i
import tech.lanrolix.shadow.core.utils.isNotNull
import tech.lanrolix.shadow.core.utils.isNull
import tech.lanrolix.shadow.core.utils.l
import tech.lanrolix.shadow.core.utils.mutableCopy
import tech.lanrolix.shadow.core.utils.prepend
import tech.lanrolix.shadow.core.utils.s
import tech.lanrolix.shadow.core.utils.surround

class ExtensionsTest {

    @Test
    fun listCopiesAreIndependent() {
        val source = mutableListOf(1, 2)
        val copy = source.copy()
        val mutable = source.mutableCopy()
        // Changing both lists after copying shows that copy and mutableCopy share no storage with
        // source: copy stays [1, 2] though source gains 4.
        mutable += 3
        source += 4
        assertEquals(listOf(1, 2), copy)
        assertEquals(listOf(1, 2, 3), mutable)
    }

    @Test
    fun affixesApplyOnlyToText() {
        assertEquals("#x", "x".prepend("#"))
        assertEquals("x;", "x".append(";"))
        assertEquals("(x)", "x".surround("(", ")"))
        val nothing: String? = null
        // Null and empty input both give an empty string, never the bare affix.
        assertEquals(listOf("", "", ""), listOf(nothing.prepend("#"), "".append(";"), nothing.surround("(", ")")))
    }

    @Test
    fun nullChecksRunTheirBlockOnlyWhenTheyMatch() {
        val calls = mutableListOf<Any>()
        // The calls list records which blocks ran and in what order, and only the two matching
        // blocks may add to it.
        null.isNull { calls += "null" }
        "x".isNull { calls += "not expected" }
        "x".isNotNull { calls += it }
        null.isNotNull { calls += "not expected" }
        assertEquals(listOf<Any>("null", "x"), calls)
    }

    @Test
    fun clampKeepsValuesWithinBounds() {
        assertEquals(10, 15.clamp(0, 10))
        assertEquals(0, (-3).clamp(0, 10))
        assertEquals(5, 5.clamp(0, 10))
        assertEquals(2.5, 2.5.clamp(2.5, 2.5), 0.0)
        // A min of 10 above a max of 0 is rejected, while the equal bounds above pass.
        val failure = runCatching { 5.clamp(10, 0) }.exceptionOrNull()
        assertEquals(IllegalArgumentException::class.java, failure?.javaClass)
    }

    @Test
    fun numberShorthandsConvert() {
        // Equality on listOf<Any> compares boxed types too, so 3.0 and 3.0f differ, and 3.9.i()
        // truncates to 3 rather than rounding.
        assertEquals(listOf<Any>(3.0, 3.0f, 3, 3.toShort(), 3.toByte(), 3L), listOf(3.7.i().d(), 3.f(), 3.9.i(), 3.s(), 3.b(), 3.2.l()))
    }
}
