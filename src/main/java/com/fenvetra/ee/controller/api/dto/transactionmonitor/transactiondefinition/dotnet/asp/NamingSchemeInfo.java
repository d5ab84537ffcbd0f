/*
 * Package-private holder for a scheme's display name and alias array; the one-argument constructor
 * leaves aliases null.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.asp;

class NamingSchemeInfo {
    String name;
    String[] aliases;
    
    NamingSchemeInfo(String name) {
        this.name = name;
    }
    
    NamingSchemeInfo(String name, String[] aliases) {
        this.name = name;
        this.aliases = aliases;
    }
}
