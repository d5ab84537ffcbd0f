/*
 * Checks that deepCopy with an Application yields a config bound to that application's id and
 * still carrying the user principal expression.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.Application;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class HTTPRequestDataGathererConfigTest {

    @Test
    void deepCopyKeepsThePrincipalExpression() {
        HTTPRequestDataGathererConfig config = new HTTPRequestDataGathererConfig();
        config.setUserPrincipalEvalExpression("getUserPrincipal().getName()");
        Application app = new Application();
        app.setId(7);
        // The cast is needed because deepCopy's declared return type is wider than this class.
        HTTPRequestDataGathererConfig copy = (HTTPRequestDataGathererConfig) config.deepCopy(app);
        assertEquals(7, copy.getApplicationId());
        assertEquals("getUserPrincipal().getName()", copy.getUserPrincipalEvalExpression());
    }
}
