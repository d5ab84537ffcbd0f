/*
 * Adds no members to MatchKey; it only passes the pattern on to MatchKey's constructor.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/**
 * a pattern of the names to leave out, handed to the engine
 */
public class MatchFilter extends MatchKey
{
    public MatchFilter(StringMatch match)
    {
        super(match);
    }
}
