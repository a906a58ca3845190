/*
 * Asserts how c values print, compare and hash when parts are null. It also asserts that d runs
 * its initializer only on the first read of value and reports this through isInitialized and
 * toString, and that g prints as kotlin.Unit.
 */
package f

import org.junit.Assert.*
import org.junit.Test

class FTest {
    @Test
    fun pairComparesWithNulls() {
        assertEquals("(1, null)", c(1, null).toString())
        assertEquals(c(null, "b"), c(null, "b"))
        assertEquals(c(null, "b").hashCode(), c(null, "b").hashCode())
        assertNotEquals(c(1, "b"), c(1, null))
        assertNotEquals(c(1, "b"), c(2, "b"))
        assertEquals(0, c(null, null).hashCode())
    }

    @Test
    fun lazyRunsItsInitializerOnce() {
        var runs = 0
        val lazy = d({ runs++; "value" })
        assertFalse(lazy.isInitialized())
        assertEquals("Lazy value not initialized yet.", lazy.toString())
        assertEquals("value", lazy.value)
        assertEquals("value", lazy.value)
        // Two reads of value, but runs was incremented once.
        assertEquals(1, runs)
        assertTrue(lazy.isInitialized())
        assertEquals("value", lazy.toString())
    }

    @Test
    fun unitText() = assertEquals("kotlin.Unit", g.toString())
}
