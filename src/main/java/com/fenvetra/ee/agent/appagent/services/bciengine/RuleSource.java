package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * a source of interceptor targets
 */
public interface RuleSource
{
}
