package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * a handler of match results, see {@link AbstractMatcher}
 */
public interface MatchHandler
{
}
