package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.AgentLogger2;

/**
 * where the match rules report their decisions
 */
public interface ProbeRegistry
{
    AgentLogger2 getReporter();
}
