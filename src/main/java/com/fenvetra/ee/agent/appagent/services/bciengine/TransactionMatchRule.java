/*
 * Holds a POJO match type, a pattern string and an enabled flag, with no methods.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

public class TransactionMatchRule {
    private POJOMatchType matchType;
    private String pattern;
    private boolean enabled;
}
