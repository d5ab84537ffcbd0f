/*
 * Single constant; compare it with ==, since enum constants are singletons.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco;

/**
 * How a .NET POCO business transaction is named.
 */
public enum POCONamingSchemeType {
    SIMPLE_CLASS_NAME_AND_METHOD_NAME
}
