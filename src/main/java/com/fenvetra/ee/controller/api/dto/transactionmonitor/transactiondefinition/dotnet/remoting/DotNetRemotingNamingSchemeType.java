/*
 * Single constant; as an enum it is a singleton, so == comparison works.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.remoting;

/**
 * How a .NET remoting business transaction is named.
 */
public enum DotNetRemotingNamingSchemeType {
    SIMPLE_CLASS_NAME_AND_METHOD_NAME
}
