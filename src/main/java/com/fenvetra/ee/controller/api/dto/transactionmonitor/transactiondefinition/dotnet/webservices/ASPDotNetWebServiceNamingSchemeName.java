/*
 * Package-private holder of a single name string that its constructor stores, hidden outside its
 * package.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.webservices;

class ASPDotNetWebServiceNamingSchemeName {
    String name;

    ASPDotNetWebServiceNamingSchemeName(String name) {
        this.name = name;
    }
}
