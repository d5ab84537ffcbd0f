/*
 * Checks that resolveName maps an enum constant name to a naming scheme name and resolveType maps
 * it back to the constant, with unknown input to either raising IllegalArgumentException.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PocoNamingSchemesTest {

    @Test
    void resolvesSchemeByTypeNameAndBack() {
        String name = PocoNamingSchemes.resolveName("SIMPLE_CLASS_NAME_AND_METHOD_NAME");
        assertEquals(POCONamingSchemeType.SIMPLE_CLASS_NAME_AND_METHOD_NAME, PocoNamingSchemes.resolveType(name));
        assertThrows(IllegalArgumentException.class, () -> PocoNamingSchemes.resolveName("NO_SUCH_SCHEME"));
        // Appending "?" turns a valid scheme name into an unknown one, and resolveType rejects it.
        assertThrows(IllegalArgumentException.class, () -> PocoNamingSchemes.resolveType(name + "?"));
    }
}
