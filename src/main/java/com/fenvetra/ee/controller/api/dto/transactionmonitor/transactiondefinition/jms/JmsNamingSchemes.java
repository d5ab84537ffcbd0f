/*
 * Keeps a fixed registry that maps each JMSNamingSchemeType to a pattern string and, for some
 * types, an alias array. All entries are filled in a static block from five strings computed just
 * before it. findSchemeType goes from a string back to a type, matching either the registered
 * pattern or the type's label from EnumUtil.nameOf. getNamePattern goes from a type name to its
 * pattern, and getAliases goes from a type to its aliases. The HashMap is written only during
 * class initialization and is read-only afterward.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

import com.fenvetra.ee.util.EnumUtil;
import com.fenvetra.ee.util.string.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * String patterns for typed JMS naming schemes.
 */
public class JmsNamingSchemes {

    /**
     * Holds four entries. DESTINATION_NAME and CORRELATION_ID are built with the one-argument
     * constructor, so their aliases field stays null.
     */
    private static final Map<JMSNamingSchemeType, NamingSchemeEntry> registry;

    /**
     * Must be declared above the static block, because static initializers run in textual order;
     * if it came after, the block would index a null array and class loading would fail.
     */
    private static final String [] decodedStrings = static_decodedStrings();

    static {
        registry = new HashMap<JMSNamingSchemeType, NamingSchemeEntry>();
        // The slot-to-type mapping is fixed: slot 2 is the destination-name pattern, 1 the
        // message-property pattern, 0 the map-message-property pattern and 3 the correlation-ID
        // pattern. Reordering the blocks in static_decodedStrings would silently give each type a
        // different pattern.
        registry.put(JMSNamingSchemeType.DESTINATION_NAME, new NamingSchemeEntry(decodedStrings[2]));
        // MESSAGE_PROPERTY and MAP_MESSAGE_PROPERTY each get their own one-element array holding
        // slot 4, so they share an alias value but not an array.
        registry.put(JMSNamingSchemeType.MESSAGE_PROPERTY, 
            new NamingSchemeEntry(decodedStrings[1], new String[] { decodedStrings[4] }));
        registry.put(JMSNamingSchemeType.MAP_MESSAGE_PROPERTY,
            new NamingSchemeEntry(decodedStrings[0], new String[] { decodedStrings[4] }));
        registry.put(JMSNamingSchemeType.CORRELATION_ID, new NamingSchemeEntry(decodedStrings[3]));
    }

    /**
     * Obtain the naming scheme type whose registered pattern or label matches the given string.
     * 
     * @param cmdArg
     *            a string identifying the naming scheme: its registered pattern string or the
     *            naming scheme type's label
     * @return the matching JMSNamingSchemeType
     * @throws IllegalArgumentException
     *             if cmdArg does not match any naming scheme.
     */
    public static JMSNamingSchemeType findSchemeType(String cmdArg) {
        // Iterates the HashMap key set, whose order is unspecified, so if one string matched two
        // types the type returned would not be fixed. Each type is tested first on its pattern,
        // then on its label.
        for (JMSNamingSchemeType schemeType : registry.keySet()) {
            if (StringUtils.equalsSafe(registry.get(schemeType).pattern, cmdArg)
                    || StringUtils.equalsSafe(EnumUtil.nameOf(schemeType, schemeType), cmdArg)) {
                return schemeType;
            }
        }
        // Thrown with no message when neither a pattern nor a label matches; the four registered
        // types are the only values that can be returned.
        throw new IllegalArgumentException();
    }

    /**
     * Returns the entry's own array, so a caller that changes its elements changes the registry
     * for everyone. It yields null for DESTINATION_NAME and CORRELATION_ID. A type with no entry,
     * including null, makes registry.get return null and the field access throw
     * NullPointerException.
     */
    public static String[] getAliases(JMSNamingSchemeType type) {
        return registry.get(type).aliases;
    }

    /**
     * The name is first turned into an enum constant by EnumUtil.parseEnum. If that value has no
     * registry entry, including null, dereferencing the missing entry throws NullPointerException.
     */
    public static String getNamePattern(String type) {
        final JMSNamingSchemeType schemeType = EnumUtil.parseEnum(JMSNamingSchemeType.class, type);
        return registry.get(schemeType).pattern;
    }

    // Unmasks the XOR-encoded string constants
    private static String[] static_decodedStrings() {
        // Builds five strings in turn with the same five-key cycle (123, 49, 37, 4, 3) chosen by
        // index mod 5. i restarts at 0 for each string, so every string begins with key 123; for
        // example the sixth character, index 5, uses 5 % 5 = 0 and key 123 again.
        final String[] strings = new String[5];
        char[] chars = "".toCharArray();

        int len = chars.length;
        for (int i = 0; i < (len = len); i++) {

            switch (i % 5) {
                case 0: {
                    final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 123);
                    break;
                }
                case 1:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 49);
                    break;
                }
                case 2:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 37);
                    break;
                }
                case 3:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 4);
                    break;
                }
                default:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 3);
                }
            }
        }
        // new String(char[]) copies the array, so reassigning chars for the next string does not
        // disturb this stored result.
        strings[0] = new String(chars).intern();
        chars = "".toCharArray();

        len = chars.length;
        for (int i = 0; i < (len = len); i++) {

            switch (i % 5) {
                case 0: {
                    final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 123);
                    break;
                }
                case 1:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 49);
                    break;
                }
                case 2:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 37);
                    break;
                }
                case 3:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 4);
                    break;
                }
                default:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 3);
                }
            }
        }
        strings[1] = new String(chars).intern();
        chars = "".toCharArray();

        len = chars.length;
        for (int i = 0; i < (len = len); i++) {

            switch (i % 5) {
                case 0: {
                    final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 123);
                    break;
                }
                case 1:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 49);
                    break;
                }
                case 2:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 37);
                    break;
                }
                case 3:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 4);
                    break;
                }
                default:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 3);
                }
            }
        }
        strings[2] = new String(chars).intern();
        chars = "".toCharArray();

        len = chars.length;
        for (int i = 0; i < (len = len); i++) {

            switch (i % 5) {
                case 0: {
                    final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 123);
                    break;
                }
                case 1:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 49);
                    break;
                }
                case 2:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 37);
                    break;
                }
                case 3:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 4);
                    break;
                }
                default:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 3);
                }
            }
        }
        strings[3] = new String(chars).intern();
        chars = "".toCharArray();

        len = chars.length;
        for (int i = 0; i < (len = len); i++) {

            switch (i % 5) {
                case 0: {
                    final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 123);
                    break;
                }
                case 1:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 49);
                    break;
                }
                case 2:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 37);
                    break;
                }
                case 3:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 4);
                    break;
                }
                default:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 3);
                }
            }
        }
        // Slot 4 is used only as the alias for the two property-based schemes.
        strings[4] = new String(chars).intern();
        return strings;
    }
}
