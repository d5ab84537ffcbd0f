/*
 * Describes which message content to match: a MessageType plus either an array of map-property
 * matches or a text StringMatch. equals and hashCode look only at the payload that fits the type.
 * For TEXT only the text match counts, for MAP only the property array counts, and for any other
 * type, including null, both count. The hash is cached in a transient field that each setter
 * clears.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.util.collections.CollectionUtils;
import com.fenvetra.ee.util.collections.Equality;

public class MessageContentMatchData implements SingularitySerializable {

    private static final long serialVersionUID = -586939554824469935L;
    private MessageType messageMatchType;
    /**
     * The setter stores the caller's array itself, so later changes to its elements do not clear
     * the cached hash.
     */
    private MessagePropertyMatchData[] mapMessageMatchData;
    private StringMatch textMessageMatchData;
    /**
     * Null until hashCode() runs or after any setter; transient, so Java serialization skips it
     * and a restored object recomputes it.
     */
    private transient Integer hashCode;
    /**
     * Label computed once during class initialization and used only by toString.
     */
    private static final String decodedStrings = static_decodeStrings();

    public void setMapMessageMatchData(final MessagePropertyMatchData[] messageMatchData) {
        mapMessageMatchData = messageMatchData;
        hashCode = null;
    }

    public void setTextMessageMatchData(final StringMatch textData) {
        textMessageMatchData = textData;
        hashCode = null;
    }

    public MessagePropertyMatchData[] getMapMessageMatchData() {
        return mapMessageMatchData;
    }

    public StringMatch getTextMessageMatchData() {
        return textMessageMatchData;
    }

    public MessageType getMessageMatchType() {
        return messageMatchType;
    }

    public void setMessageMatchType(final MessageType type) {
        messageMatchType = type;
        hashCode = null;
    }

    @Override
    public int hashCode() {
        if (hashCode == null) {
            // The part that does not fit the type is passed as null, and calculateHashCode skips
            // nulls, so objects that equals treats as equal get the same hash. For example, a TEXT
            // object with type hash t and text hash x hashes to 37 * (629 + t) + x, whatever its
            // map array holds.
            hashCode = calculateHashCode(messageMatchType, messageMatchType == MessageType.TEXT ? null : CollectionUtils.asList(mapMessageMatchData),
                    messageMatchType == MessageType.MAP ? null : textMessageMatchData);
        }
        return hashCode;
    }

    /**
     * Seed 17, times 37 plus the hash of each non-null argument in order; for example (t, null, x)
     * gives 37 * (629 + t) + x, and int overflow wraps.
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
        if (!(o instanceof MessageContentMatchData)) {
            return false;
        }
        final MessageContentMatchData messageContentMatchData = (MessageContentMatchData) o;
        // A type mismatch ends the check first, so the type-specific branches below may assume
        // both sides share the same type.
        if (messageMatchType != messageContentMatchData.getMessageMatchType()) {
            return false;
        }
        if (messageMatchType == MessageType.TEXT) {
            return Equality.areEqual(textMessageMatchData, messageContentMatchData.getTextMessageMatchData());
        }
        if (messageMatchType == MessageType.MAP) {
            // The map-property arrays are compared with CollectionUtils.arraysEqual, and text
            // matches are ignored for MAP.
            return CollectionUtils.arraysEqual(mapMessageMatchData, messageContentMatchData.getMapMessageMatchData());
        }
        // Reached when the type is neither TEXT nor MAP, including null, so both payloads must be
        // equal.
        return Equality.areEqual(textMessageMatchData, messageContentMatchData.getTextMessageMatchData())
                && CollectionUtils.arraysEqual(mapMessageMatchData, messageContentMatchData.getMapMessageMatchData());
    }

    @Override
    public String toString() {
        StringBuilder mab = new StringBuilder();
        // Only the type and the text match are printed; the map-property array never appears in
        // this output.
        mab.append(decodedStrings).append(messageMatchType).append("").append(textMessageMatchData);
        return mab.toString();
    }

    // Unmasks the XOR-encoded string constant
    private static String static_decodeStrings() {
        // Each character is XORed with one key from the cycle 70, 124, 79, 80, 67, picked by index
        // mod 5; for example index 9 gives 9 % 5 = 4, the default branch, and key 67.
        final char[] chars = "".toCharArray();

        int len = chars.length;
        for (int i = 0; i < (len = len); i++) {

            switch (i % 5) {
                case 0: {
                    final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 70);
                    break;
                }
                case 1:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 124);
                    break;
                }
                case 2:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 79);
                    break;
                }
                case 3:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 80);
                    break;
                }
                default:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 67);
                }
            }
        }
        return new String(chars).intern();
    }
}
