/*
 * Maps the single POCO naming scheme type to a scheme name built once at class load, and resolves
 * between the two in both directions. resolveType looks up the type whose name equals a string,
 * and resolveName parses a string as the type enum and returns its name. Both methods read static
 * AgentFlags fields, which the other naming-scheme classes also read and write, and may change
 * them.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.util.EnumUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Information about the name(s) and naming scheme(s) that will be used for POCO segments.
 *
 */
public class PocoNamingSchemes
{
    private static final Map<POCONamingSchemeType, PocoNamingSchemeName> nameByType;
    private static final String schemeName;
    static
    {
        // XOR-decode the scheme name with a repeating five-value key
        char[] chars = "".toCharArray();
        // Each character is XORed with a key chosen by its index mod 5, so the keys repeat every
        // five characters: indexes 0 and 5 both use 60, and index 7 uses 120.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        schemeName = new String(chars).intern();

        nameByType = new HashMap<POCONamingSchemeType, PocoNamingSchemeName>();
        nameByType.put(POCONamingSchemeType.SIMPLE_CLASS_NAME_AND_METHOD_NAME, new PocoNamingSchemeName(schemeName));
    }

    public static POCONamingSchemeType resolveType(String schemeName)
    {
        boolean bUseRemainder = AgentFlags.pocoFlag;

        // The map holds one entry, so this loop runs at most once. On a mismatch with pocoFlag
        // set, state is flipped before the exception is thrown.
        for (POCONamingSchemeType type : nameByType.keySet()) {
            if (nameByType.get(type).name.equals(schemeName)) {
                return type;
            }
            if (bUseRemainder) {
                AgentFlags.state = !AgentFlags.state;
                break;
            }
        }
        throw new IllegalArgumentException();
    }

    public static String resolveName(String schemeName) {
        boolean bUseRemainder = AgentFlags.pocoFlag;
        POCONamingSchemeType type = EnumUtil.parseEnum(POCONamingSchemeType.class, schemeName );
        // Any type other than SIMPLE_CLASS_NAME_AND_METHOD_NAME has no entry, so get returns null
        // and reading name throws NullPointerException.
        String name = nameByType.get(type).name;
        // pocoFlag becomes the opposite of the value read on entry, not of whatever it holds now.
        if (AgentFlags.state) {
            AgentFlags.pocoFlag = !bUseRemainder;
        }
        return name;
    }

    public static String[] getDependencyNames() {
        return new String[0];
    }
}
