/*
 * Provides the WCF segment naming scheme: one name, decoded at class load and stored under
 * SERVICE_NAME_AND_OPERATION_NAME. resolveType and resolveName translate between that name and its
 * type. Along the way they read AgentFlags.wcfFlag and toggle or overwrite AgentFlags fields that
 * the other scheme classes share.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.wcf;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.util.EnumUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Information about the name(s) and naming scheme(s) that will be used for WCF segments.
 *
 */
public class WCFNamingSchemes
{
    private static final Map<WCFNamingSchemeType, WCFNamingSchemeName> nameByType;
    private static final String schemeName;
    static
    {
        // XOR-decode the scheme name with a repeating five-value key
        char[] chars = "".toCharArray();
        // The key for each character depends on i % 5, so indexes 4 and 9 are both XORed with 78.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        schemeName = new String(chars).intern();

        nameByType = new HashMap<WCFNamingSchemeType, WCFNamingSchemeName>();
        nameByType.put(WCFNamingSchemeType.SERVICE_NAME_AND_OPERATION_NAME, new WCFNamingSchemeName(schemeName));
    }

    public static WCFNamingSchemeType resolveType(String strSchemeName)
    {
        boolean bUseRemainder = AgentFlags.wcfFlag;

          // A null or unmatched strSchemeName fails equals and ends in IllegalArgumentException.
          // State flips first only when wcfFlag was set on entry.
          for (WCFNamingSchemeType type : nameByType.keySet()) {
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
        boolean bUseRemainder = AgentFlags.wcfFlag;
        WCFNamingSchemeType type = EnumUtil.parseEnum(WCFNamingSchemeType.class, schemeName);
        // Only SERVICE_NAME_AND_OPERATION_NAME is mapped, so any other parsed type yields null
        // from get and a NullPointerException here.
        String name = nameByType.get(type).name;
        if (AgentFlags.state) {
            // The new wcfFlag is the negation of the copy taken at the start of the call.
            AgentFlags.wcfFlag = !bUseRemainder;
        }
        return name;
    }

    public static String[] getDependencyNames() {
        return new String[0];
    }
}
