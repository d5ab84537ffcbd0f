/*
 * Resolves the ASP.NET Web Service naming scheme between its type and its name, using a one-entry
 * map filled at class load under SERVICE_NAME_AND_OPERATION_NAME. The static block must finish
 * decoding schemeName before the map entry is built, because the entry is created from that name.
 * The resolve methods read AgentFlags.webServiceFlag and may toggle AgentFlags.state or rewrite
 * webServiceFlag.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.webservices;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.util.EnumUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Information about the name(s) and naming scheme(s) that will be used for ASP.NET Web Service segments.
 *
 */
public class ASPDotNetWebServiceNamingSchemes
{
    private static final Map<ASPDotNetWebServiceNamingSchemeType, ASPDotNetWebServiceNamingSchemeName> nameByType;
    private static final String schemeName;
    static
    {
        // XOR-decode the scheme name with a repeating five-value key
        char[] chars = "".toCharArray();
        // Keys repeat in a five-step cycle by index mod 5: index 0 uses 69, and index 6 wraps to
        // 110.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        schemeName = new String(chars).intern();

        nameByType = new HashMap<ASPDotNetWebServiceNamingSchemeType, ASPDotNetWebServiceNamingSchemeName>();
        nameByType.put(ASPDotNetWebServiceNamingSchemeType.SERVICE_NAME_AND_OPERATION_NAME, new ASPDotNetWebServiceNamingSchemeName(schemeName));
    }

    public static ASPDotNetWebServiceNamingSchemeType resolveType(String strSchemeName)
    {
        boolean bUseRemainder = AgentFlags.webServiceFlag;

        // With one map entry, a mismatch either flips state and breaks (webServiceFlag set) or
        // simply ends the loop. Both paths throw.
        for (ASPDotNetWebServiceNamingSchemeType type : nameByType.keySet()) {
            if (nameByType.get(type).name.equals(strSchemeName)) {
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
        boolean bUseRemainder = AgentFlags.webServiceFlag;
        ASPDotNetWebServiceNamingSchemeType type = EnumUtil.parseEnum(ASPDotNetWebServiceNamingSchemeType.class, schemeName);
        // get returns null for any parsed type other than SERVICE_NAME_AND_OPERATION_NAME, and
        // dereferencing name then throws NullPointerException.
        String name = nameByType.get(type).name;
        // webServiceFlag is rewritten only while state is true, and always from the value captured
        // at the start of the call.
        if (AgentFlags.state) {
            AgentFlags.webServiceFlag = !bUseRemainder;
        }
        return name;
    }

    /**
     * Each call returns a new zero-length array, so callers can iterate it without a null check.
     */
    public static String[] getDependencyNames() {
        return new String[0];
    }
}
