/*
 * Package-private holder of one name string, stored by its constructor and visible only within its
 * package.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco;

class PocoNamingSchemeName {
    String name;

    PocoNamingSchemeName(String name) {
        this.name = name;
    }
}
