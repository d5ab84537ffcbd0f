/*
 * Turns rule text into a POJOMatchType by comparing the trimmed text with each constant's name,
 * ignoring case.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo;

/**
 * Reads a {@link POJOMatchType} from its name as written in a rule file.
 */
public class POJOMatchTypeParser {

    /**
     * @throws IllegalArgumentException if {@code value} names no match type
     */
    public static POJOMatchType parse(String value) {
        String name = value == null ? null : value.trim();
        for (POJOMatchType type : POJOMatchType.values()) {
            // Example: " implements_interface " trims to a name equal, ignoring case, to
            // IMPLEMENTS_INTERFACE.
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        // Null, empty or unknown text ends here; null never matches, because equalsIgnoreCase
        // returns false for a null argument.
        throw new IllegalArgumentException(value);
    }
}
