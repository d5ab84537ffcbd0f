/*
 * Checks KeyValueStrings: encode writes a map as key=value pairs joined by |, in the map's
 * iteration order, and decode reads back one trimmed pair. Both refuse text that could not make
 * the round trip intact.
 */
package com.fenvetra.ee.util.string;

import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KeyValueStringsTest
{
    @Test
    void encodesPairsAndDecodesAPair()
    {
        // LinkedHashMap keeps insertion order, so the encoded text is predictable.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("name", "a");
        map.put("size", "2");
        assertEquals("name=a|size=2", KeyValueStrings.encode(map));
        assertEquals(Collections.singletonMap("name", "a"), KeyValueStrings.decode(" name=a "));
        assertTrue(KeyValueStrings.decode("").isEmpty());
        Map<String, String> blank = Collections.singletonMap("name", "");
        // An empty value must survive the round trip as an empty string, not be dropped.
        assertEquals(blank, KeyValueStrings.decode(KeyValueStrings.encode(blank)));
    }

    @Test
    void refusesSeparatorsInsideKeysOrValuesAndTextWithoutPairs()
    {
        assertThrows(IllegalArgumentException.class, () -> KeyValueStrings.encode(Collections.singletonMap("a=b", "c")));
        assertThrows(IllegalArgumentException.class, () -> KeyValueStrings.encode(Collections.singletonMap("a", "b|c")));
        // Text without = holds no pair and is refused.
        assertThrows(IllegalArgumentException.class, () -> KeyValueStrings.decode("no pair"));
        // A second = makes it unclear where the key ends, so decode refuses it.
        assertThrows(IllegalArgumentException.class, () -> KeyValueStrings.decode("a=b=c"));
    }
}
