/*
 * Package-private holder of a single name string that its constructor stores; only its package
 * sees it.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.remoting;

class DotNetRemotingNamingSchemeName {
    String name;

    DotNetRemotingNamingSchemeName(String name) {
        this.name = name;
    }
}
