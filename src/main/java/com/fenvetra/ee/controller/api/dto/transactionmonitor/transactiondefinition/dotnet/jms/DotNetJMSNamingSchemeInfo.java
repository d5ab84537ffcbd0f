/*
 * Package-private pairing of a JMS scheme display name with its aliases; aliases stays null when
 * built with a name only.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.jms;

class DotNetJMSNamingSchemeInfo {
    String name;
    String[] aliases;
    
    DotNetJMSNamingSchemeInfo(String name) {
        this.name = name;
    }
    
    DotNetJMSNamingSchemeInfo(String name, String[] aliases) {
        this.name = name;
        this.aliases = aliases;
    }
}
