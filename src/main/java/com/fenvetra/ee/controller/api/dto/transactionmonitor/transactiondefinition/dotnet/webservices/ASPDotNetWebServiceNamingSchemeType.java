/*
 * Single constant SERVICE_NAME_AND_OPERATION_NAME; its ordinal is 0, and enum values compare by
 * identity.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.webservices;

/**
 * How an ASP.NET web service business transaction is named.
 */
public enum ASPDotNetWebServiceNamingSchemeType {
    SERVICE_NAME_AND_OPERATION_NAME
}
