/*
 * Package-private holder of one name string, set by its constructor and reachable only within its
 * package.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.wcf;

class WCFNamingSchemeName {
    String name;

    WCFNamingSchemeName(String name) {
        this.name = name;
    }
}
