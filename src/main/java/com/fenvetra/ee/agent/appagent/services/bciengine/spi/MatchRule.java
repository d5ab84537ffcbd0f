/*
 * Pattern holder that hands its StringMatch straight to MatchKey and adds no state or behaviour of
 * its own.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/**
 * a pattern of the names to take, handed to the engine
 */
public class MatchRule extends MatchKey
{
    public MatchRule(StringMatch match)
    {
        super(match);
    }
}
