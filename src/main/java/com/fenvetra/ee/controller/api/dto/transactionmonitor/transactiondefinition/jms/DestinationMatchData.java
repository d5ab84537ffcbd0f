/*
 * Holds one destination criterion: a destination type paired with a StringMatch on the destination
 * name, compared by value. The hash is cached in a transient field that each setter clears, so it
 * is recomputed lazily after any change. equals checks the type by reference and passes the name
 * match to Equality.areEqual. toString starts with a label built once when the class loads.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.util.collections.Equality;

public class DestinationMatchData implements SingularitySerializable {

    private static final long serialVersionUID = -580923667109914722L;
    private MessageDestinationType destinationType;
    private StringMatch destinationNameData;
    /**
     * Cached result of hashCode(); null means not yet computed. Because it is transient, Java
     * serialization skips it, so a restored copy recomputes it on first use.
     */
    private transient Integer hashCode;
    /**
     * Label computed once during class initialization and used only by toString.
     */
    private static final String decodedStrings = static_decodeStrings();

    /**
     * hashCode is left null here, so the first hashCode() call computes it from these two values.
     */
    public DestinationMatchData(MessageDestinationType theDestinationType, StringMatch nameData) {
        super();
        destinationType = theDestinationType;
        destinationNameData = nameData;
    }

    /**
     * Leaves both fields null for bean-style filling through the setters; hashCode() then returns
     * the seed 17.
     */
    public DestinationMatchData() {
        super();
    }

    /**
     * Resetting the cache makes the next hashCode() call include the new type instead of returning
     * the old value.
     */
    public void setDestinationType(final MessageDestinationType theDestinationType) {
        destinationType = theDestinationType;
        hashCode = null;
    }

    public void setDestinationNameData(final StringMatch theDestinationNameData) {
        destinationNameData = theDestinationNameData;
        hashCode = null;
    }

    public MessageDestinationType getDestinationType() {
        return destinationType;
    }

    public StringMatch getDestinationNameData() {
        return destinationNameData;
    }

    @Override
    public int hashCode() {
        // The hash is computed on first use and boxed into the Integer cache; later calls reuse it
        // until a setter clears it.
        if (hashCode == null) {
            hashCode = calculateHashCode(destinationType, destinationNameData);
        }
        return hashCode;
    }

    /**
     * Starts at 17, and for each non-null argument multiplies by 37 and adds that argument's hash.
     * Null arguments are skipped, not counted as zero, so (null, A) and (A, null) both give 629 +
     * A's hash. With type hash t and name hash n the result is 37 * (629 + t) + n = 23273 + 37t +
     * n, and it wraps silently on int overflow.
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
    public boolean equals(final Object o) {
        // instanceof is false for null, so equals(null) returns false without a cast.
        if (!(o instanceof DestinationMatchData)) {
            return false;
        }
        final DestinationMatchData destinationMatchData = (DestinationMatchData) o;
        // destinationType is compared by reference with ==, and only the name match goes through
        // Equality.areEqual.
        return (destinationType == destinationMatchData.getDestinationType()
                && Equality.areEqual(destinationNameData, destinationMatchData.getDestinationNameData()));
    }

    @Override
    public String toString() {
        StringBuilder mab = new StringBuilder();
        // StringBuilder.append(Object) prints a null type or name match as "null", so toString
        // never throws on unset fields.
        mab.append(decodedStrings).append(destinationType).append("").append(destinationNameData);
        return mab.toString();
    }

    // Unmasks the XOR-encoded string constant
    private static String static_decodeStrings() {
        // Each character is XORed with one of five keys picked by its index mod 5, so the key
        // cycle repeats every five characters; for example index 7 gives 7 % 5 = 2 and key 102.
        final char[] chars = "".toCharArray();

        int len = chars.length;
        for (int i = 0; i < (len = len); i++) {

            switch (i % 5) {
                case 0: {
                    final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 51);
                    break;
                }
                case 1:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 69);
                    break;
                }
                case 2:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 102);
                    break;
                }
                case 3:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 33);
                    break;
                }
                default:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 16);
                }
            }
        }
        // Interning returns the canonical pooled instance, so every use of the label shares one
        // String.
        return new String(chars).intern();
    }
}
