/*
 * Names discovered items with a naming scheme type and an array of name/value properties. It is a
 * plain serializable holder. The constructor stores both values, and toString joins them with
 * labels produced at class load by a position-keyed XOR routine.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SkipField;
import com.fenvetra.ee.util.collections.CollectionUtils;

@ProtoFile(file="TransactionMonitor.proto")
public class DiscoveryNamingConfig implements SingularitySerializable {

    /**
     * Computed once when the class initializes, through the same decode routine as the toString
     * labels.
     */
    @SkipField
    public static final String PHP_VIRTUAL_HOST_ENABLED = decode("");

    @SkipField
    private static final long serialVersionUID = 1L;

    /**
     * Written as serialized field 2, ahead of properties at position 3.
     */
    @FieldOrder(2)
	private String namingSchemeType;

    @FieldOrder(3)
	private NameValuePair[] properties;

    // Encoded texts used by toString
    private static final String[] STRINGS = { decode(""), decode(""), decode("") };

    /**
     * XORs each character with one of five keys chosen by index % 5, so index 6 uses key 24 (6 % 5
     * = 1). The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public DiscoveryNamingConfig() { }

    /**
     * Varargs means a call that gives only the scheme stores an empty array, not null. Passing an
     * array stores that same array.
     */
    public DiscoveryNamingConfig(String namingSchemeType, NameValuePair... properties) {
        this.namingSchemeType = namingSchemeType;
        this.properties = properties;
    }

    public String getNamingSchemeType() {
        return this.namingSchemeType;
    }

    public void setNamingSchemeType(String namingSchemeType) {
        this.namingSchemeType = namingSchemeType;
    }

    public NameValuePair[] getProperties() {
        return this.properties;
    }

    public void setProperties(NameValuePair[] properties) {
        this.properties = properties;
    }

    /**
     * The properties are rendered through CollectionUtils.arrayToString, and the scheme type is
     * closed with a quote.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[1]);
        sb.append(STRINGS[0]).append(this.namingSchemeType).append('\'');
        sb.append(STRINGS[2]).append(CollectionUtils.arrayToString(this.properties));
        sb.append('}');
        return sb.toString();
    }

}
