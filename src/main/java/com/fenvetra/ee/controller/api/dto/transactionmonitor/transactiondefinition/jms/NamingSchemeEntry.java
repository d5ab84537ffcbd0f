package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

/**
 *  Simple holder class of a naming scheme pattern string
 *  and its string aliases
 */
class NamingSchemeEntry {

    String pattern;
    String[] aliases;

    NamingSchemeEntry(String pattern) {
        this.pattern = pattern;
    }

    NamingSchemeEntry(String pattern, String[] aliases){
        this.pattern = pattern;
        this.aliases = aliases;
    }
}
