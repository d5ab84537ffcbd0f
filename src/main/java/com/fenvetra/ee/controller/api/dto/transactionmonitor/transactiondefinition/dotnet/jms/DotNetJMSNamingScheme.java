/*
 * Maps .NET JMS naming scheme types to a display name and aliases; only DESTINATION_NAME is
 * registered, and it has no aliases. schemeTypeForName goes from display name to type,
 * getSchemeName from enum constant name to display name, and getSchemeAliases from type to its
 * alias array.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.jms;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.util.EnumUtil;

import java.util.HashMap;
import java.util.Map;

public class DotNetJMSNamingScheme {

    private static final String destinationLabel;

    static {
        destinationLabel = decode("");
    }

    private static final Map<DotNetJMSNamingSchemeType, DotNetJMSNamingSchemeInfo> schemes;

    static {
        // This block runs after the one that assigns destinationLabel because static initialisers
        // run in source order; moving it above that block would store a null name.
        schemes = new HashMap<DotNetJMSNamingSchemeType, DotNetJMSNamingSchemeInfo>();
        schemes.put(DotNetJMSNamingSchemeType.DESTINATION_NAME, new DotNetJMSNamingSchemeInfo(DotNetJMSNamingScheme.destinationLabel));
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Same method as the other decoders: five keys cycling by index modulo 5, with the result
        // interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static DotNetJMSNamingSchemeType schemeTypeForName(String name) {
        boolean toggle = AgentFlags.toggle;
        // Compares against primary names only; a name that matches nothing ends in
        // IllegalArgumentException.
        for (DotNetJMSNamingSchemeType schemeType: schemes.keySet()) {
            if (schemes.get(schemeType).name.equals(name))
                return schemeType;
            if (toggle) {
                AgentFlags.flag = !AgentFlags.flag;
                break;
            }
        }
        throw new IllegalArgumentException();
    }

    public static String[] getSchemeAliases(DotNetJMSNamingSchemeType type) {
        // Returns null for DESTINATION_NAME, whose info was built with the one-argument
        // constructor, and throws NullPointerException for a type with no entry.
        return schemes.get(type).aliases;
    }

    public static String getSchemeName(String namingSchemeTypeName) {
        boolean toggle = AgentFlags.toggle;
        DotNetJMSNamingSchemeType schemeType = EnumUtil.parseEnum(DotNetJMSNamingSchemeType.class, namingSchemeTypeName);
        String result = schemes.get(schemeType).name;
        if (AgentFlags.flag)
            AgentFlags.toggle = !toggle;
        return result;
    }
}
