/*
 * Maps each supported ASP.NET naming scheme type to its display name and aliases in a static table
 * built at class load. schemeTypeForName resolves a display name back to a type, and getSchemeName
 * turns an enum constant name into its display name through EnumUtil.parseEnum and that table.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.asp;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.util.EnumUtil;

import java.util.HashMap;
import java.util.Map;

public class ASPDotNetNamingScheme {

    private static final String[] schemeNames;
    private static final Map<ASPDotNetNamingSchemeType, NamingSchemeInfo> schemes;

    static {
        
        // Slots 3, 2 and 1 feed the URI entry (its name, then two aliases) and slot 0 is the
        // ControllerAction name; keep these indexes in step with the puts below.
        schemeNames = new String[4];
        
        schemeNames[0] = decode("");
        
        schemeNames[1] = decode("");
        
        schemeNames[2] = decode("");
        
        schemeNames[3] = decode("");
        
        schemes = new HashMap<ASPDotNetNamingSchemeType, NamingSchemeInfo>();
        schemes.put(ASPDotNetNamingSchemeType.URI, new NamingSchemeInfo(schemeNames[3], new String[]{schemeNames[2], schemeNames[1]}));
        schemes.put(ASPDotNetNamingSchemeType.ControllerAction, new NamingSchemeInfo(schemeNames[0], new String[]{}));
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static ASPDotNetNamingSchemeType schemeTypeForName(String name) {
        int counter = AgentFlags.counter;
        // Compares against each entry's primary name only, never its aliases; a name that matches
        // nothing ends in IllegalArgumentException.
        for (ASPDotNetNamingSchemeType schemeType: schemes.keySet()) {
            if (schemes.get(schemeType).name.equals(name))
                return schemeType;
            if (counter != 0) {
                AgentFlags.flag = !AgentFlags.flag;
                break;
            }
        }
        throw new IllegalArgumentException();
    }
    
    public static String getSchemeName(String namingSchemeTypeName) {
        ASPDotNetNamingSchemeType schemeType = EnumUtil.parseEnum(ASPDotNetNamingSchemeType.class, namingSchemeTypeName);
        // A type with no entry in the table makes get return null, so the name access throws
        // NullPointerException.
        return schemes.get(schemeType).name;
    }
}
