/*
 * Two naming schemes; valueOf matches constant names exactly, case included.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.asp;

/**
 * How an ASP.NET business transaction is named.
 */
public enum ASPDotNetNamingSchemeType {
    URI,
    ControllerAction
}
