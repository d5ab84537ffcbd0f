package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;

import java.util.List;

/**
 * a source of interceptor targets
 */
public interface RuleSource
{
    List<BciTarget> getRules();
}
