/*
 * Pins down how DefaultBag's typed setters and getters convert values and that setting null
 * removes a property, plus the behavior these tests expect from PlaceholderReplacer and Version.
 */
package net.sollatro.drawsome.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import net.sollatro.drawsome.models.Version;
import net.sollatro.drawsome.text.PlaceholderReplacer;

import org.junit.jupiter.api.Test;

class DefaultBagTest {

    @Test
    void typedValuesAreConvertedOnTheWayOut() {
        DefaultBag bag = new DefaultBag();
        bag.setString("AGE", "42");
        bag.setLocalDate("BRTHDTC", LocalDate.of(1980, 2, 29));
        // The bag stores the chosen text, so FLAG holds the string Y and reads as true only
        // through the same Y/N pair.
        bag.setBooleanString("FLAG", true, "Y", "N");
        bag.setInteger("SEQ", 7);

        assertEquals(42, bag.getInteger("AGE"));
        assertEquals("1980-02-29", bag.getString("BRTHDTC"));
        assertEquals("Y", bag.getObject("FLAG"));
        assertTrue(bag.getBoolean("FLAG", "Y", "N"));
        assertEquals(7.0, bag.getDouble("SEQ"));
        // Keys come back in the order of the first set calls, from the insertion-ordered map.
        assertEquals(List.of("AGE", "BRTHDTC", "FLAG", "SEQ"), List.copyOf(bag.getPropertyKeys()));
    }

    @Test
    void settingNullRemovesTheProperty() {
        DefaultBag bag = new DefaultBag();
        bag.setString("A", "x");
        bag.setString("A", null);
        // A null Boolean takes the same remove path, so B is never created.
        bag.setBooleanString("B", null, "Y", "N");

        assertFalse(bag.hasProperty("A"));
        assertFalse(bag.hasProperty("B"));
        assertTrue(bag.isEmpty());
    }

    @Test
    void tripleQuotedPlaceholderSpansLines() {
        DefaultBag bag = new DefaultBag();
        bag.setString("A'\nB", "x");

        // Three quotes act as the delimiter, so a key that holds a single quote and a newline is
        // still matched whole.
        assertEquals("x", PlaceholderReplacer.newInstance('\'').applySubstitutions("'''A'\nB'''", bag));
    }

    @Test
    void emptyVersionParsesToNull() {
        assertNull(Version.parse(""));
        // The expected output has the two-part version padded to three parts.
        assertEquals("2.1.0", Version.parse("2.1", 3).toString());
    }
}
