/*
 * Checks that areas with no abbreviation compare by description. The area with no description
 * comes first, and two different input orders must sort the same way.
 */
package edu.ua.caps.algoTraffic.models.weather

import org.junit.Assert.assertEquals
import org.junit.Test

/** The order of an alert's affected areas, as its sheet lists them. */
class CWAreaTest {
    @Test
    fun areasWithoutAnAbbreviationSortByDescriptionWhateverTheirOrder() {
        val a = CWArea("1", "A", "A", null, null)
        val b = CWArea("2", "B", "B", null, null)
        val noDescription = CWArea("3", null, null, null, null)
        assertEquals(0, a.compareTo(a))
        // The null-description area sorts ahead of "A" and "B" whichever position it starts in.
        assertEquals(listOf(noDescription, a, b), listOf(b, noDescription, a).sorted())
        assertEquals(listOf(noDescription, a, b), listOf(a, b, noDescription).sorted())
    }
}
