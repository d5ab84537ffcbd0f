package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.webservices;

import com.fenvetra.ee.controller.api.dto.SkipField;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices.WebServiceMatchRule;

/**
 * Defines conditions under which a segment is considered to be ASP.NET Web-Service one.
 */
public class ASPDotNetWebServiceMatchRule
    extends WebServiceMatchRule
{
    @SkipField
    private static final long serialVersionUID = 6677265053565152816L;
    
}
