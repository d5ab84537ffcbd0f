/*
 * Describes one JMS message property criterion: the property name, its JMSPropertyType, a
 * PropertyMatchType and a StringMatch for the value. equals compares all four fields, and hashCode
 * caches a value built from them in a transient field that each setter clears. toString
 * interleaves the fields with four labels built once when the class loads. MessageMatchRule and
 * MessageContentMatchData hold arrays of these objects and compare them element by element.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.util.collections.Equality;

public class MessagePropertyMatchData implements SingularitySerializable {
    private static final long serialVersionUID = -7140054542265742665L;
    private String name;
    private JMSPropertyType type;
    private PropertyMatchType matchType;
    private StringMatch value;
    /**
     * Null until first computed or after any setter. It is transient, so Java serialization skips
     * it and a restored copy rebuilds it on first use.
     */
    private transient Integer hashCode;
    /**
     * Four labels computed once; toString uses them in the order 0, 2, 1, 3, which differs from
     * their array order.
     */
    private static final String[] decodedStrings = static_decodeStrings();

    /**
     * Each setter clears the cache so the next hashCode() reflects the new value instead of the
     * old one.
     */
    public void setName(final String theName) {
        name = theName;
        hashCode = null;
    }

    public void setType(final JMSPropertyType theType) {
        type = theType;
        hashCode = null;
    }

    public void setMatchType(final PropertyMatchType theMatchType) {
        matchType = theMatchType;
        hashCode = null;
    }

    public void setValue(final StringMatch theValue) {
        value = theValue;
        hashCode = null;
    }

    public String getName() {
        return name;
    }

    public JMSPropertyType getType() {
        return type;
    }

    public PropertyMatchType getMatchType() {
        return matchType;
    }

    public StringMatch getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof MessagePropertyMatchData)) {
            return false;
        }
        final MessagePropertyMatchData dd = (MessagePropertyMatchData) obj;
        // The name goes through Equality.areEqual; the two type fields below are compared by
        // reference with !=.
        if (!Equality.areEqual(name, dd.getName())) {
            return false;
        }
        if (type != dd.getType()) {
            return false;
        }
        if (matchType != dd.getMatchType()) {
            return false;
        }
        // Null-safe value check: two nulls are equal, exactly one null is unequal, and otherwise
        // value.equals decides.
        if (value != null) {
            if (!value.equals(dd.getValue())) {
                return false;
            }
        } else {
            if (dd.getValue() != null) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (hashCode == null) {
            // Combines name, type, matchType and value in that order, skipping nulls. With only a
            // name of hash n the result is 37 * 17 + n = 629 + n. With a name n and a value v it
            // is 37 * (629 + n) + v = 23273 + 37n + v.
            hashCode = calculateHashCode(name, type, matchType, value);
        }
        return hashCode;
    }

    /**
     * Seed 17, then hash = 37 * hash + element hash for each non-null argument; int overflow wraps
     * without error.
     */
    private static int calculateHashCode(Object... objects) {
        int hash = 17;
    
        for (Object o : objects) {
            if (o != null) {
                hash = 37 * hash + o.hashCode();
            }
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder mab = new StringBuilder();
        // The labels go before name, type, matchType and value in that order, and null fields
        // print as "null" through StringBuilder.append(Object).
        mab.append(decodedStrings[0]).append(name).append(decodedStrings[2]).append(type).append(decodedStrings[1]).append(matchType).append(decodedStrings[3]).append(value).append("");
        return mab.toString();
    }

    // Unmasks the XOR-encoded string constants
    private static String[] static_decodeStrings() {
        final String[] strings = new String[4];
        // Builds four strings in turn, each with the key cycle 1, 126, 30, 118, 55 picked by index
        // mod 5. i restarts at 0 for each string; for example index 8 gives 8 % 5 = 3 and key 118.
        char[] chars = "".toCharArray();

        int len = chars.length;
        for (int i = 0; i < (len = len); i++) {

            switch (i % 5) {
                case 0: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 1);
                    break;
                }
                case 1: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 126);
                    break;
                }
                case 2: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 30);
                    break;
                }
                case 3: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 118);
                    break;
                }
                default: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 55);
                }
            }
        }
        // Interned, and copied out of chars by the String constructor, so reusing the variable for
        // the next block leaves this slot unchanged.
        strings[0] = new String(chars).intern();
        chars = "".toCharArray();

        len = chars.length;
        for (int i = 0; i < (len = len); i++) {

            switch (i % 5) {
                case 0: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 1);
                    break;
                }
                case 1: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 126);
                    break;
                }
                case 2: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 30);
                    break;
                }
                case 3: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 118);
                    break;
                }
                default: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 55);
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
                    temp[i1] = (char) (temp[i1] ^ 1);
                    break;
                }
                case 1: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 126);
                    break;
                }
                case 2: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 30);
                    break;
                }
                case 3: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 118);
                    break;
                }
                default: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 55);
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
                    temp[i1] = (char) (temp[i1] ^ 1);
                    break;
                }
                case 1: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 126);
                    break;
                }
                case 2: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 30);
                    break;
                }
                case 3: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 118);
                    break;
                }
                default: {
                    final char[] temp = chars;
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 55);
                }
            }
        }
        // The last slot holds the label that toString places before the value match.
        strings[3] = new String(chars).intern();
        return strings;
    }

}
