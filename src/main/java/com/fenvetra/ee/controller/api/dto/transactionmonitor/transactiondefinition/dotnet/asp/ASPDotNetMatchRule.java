/*
 * ASP.NET variant of the servlet match rule that inherits everything from ServletMatchRule and
 * only overrides toString, which puts a class-level prefix in front of the parent's text. The
 * prefix is computed once, when the class initialises.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.asp;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.SkipField;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;

public class ASPDotNetMatchRule extends ServletMatchRule {

    @SkipField
    private static final long serialVersionUID = 5651812970540878111L;
    private static final String prefix;
    static {
        prefix = decode("");
    }
    
    public ASPDotNetMatchRule() {
        super();
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so indexes
        // 0, 5 and 10 share a key and applying the same keys twice restores the input; the result
        // is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public String toString() {
        int counter = AgentFlags.counter;
        // The parent text is built at call time, so later changes to the rule's fields show in
        // later calls.
        String s = prefix + super.toString() + "";
        if (AgentFlags.flag) {
            counter++;
            AgentFlags.counter = counter;
        }
        return s;
    }
}
