/*
 * Single accessor, getReporter, returning the LogStore that rules write their decisions to.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.LogStore;

/**
 * where the match rules report their decisions
 */
public interface ProbeRegistry
{
    LogStore getReporter();
}
