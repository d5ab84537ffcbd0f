/*
 * Checks that POJOMatchTypeParser maps text to POJOMatchType constants regardless of case and
 * surrounding spaces, and that it refuses unknown names with IllegalArgumentException.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class POJOMatchTypeParserTest {

    @Test
    void parsesNamesAndRefusesOthers() {
        assertEquals(POJOMatchType.IMPLEMENTS_INTERFACE, POJOMatchTypeParser.parse(" implements_interface "));
        assertEquals(POJOMatchType.HAS_CLASS_ANNOTATION, POJOMatchTypeParser.parse("HAS_CLASS_ANNOTATION"));
        assertThrows(IllegalArgumentException.class, () -> POJOMatchTypeParser.parse("matches"));
        // Null is refused with the same exception type as an unknown name.
        assertThrows(IllegalArgumentException.class, () -> POJOMatchTypeParser.parse(null));
    }
}
