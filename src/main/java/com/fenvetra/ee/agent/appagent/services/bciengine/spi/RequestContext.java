package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * the request on whose behalf classes and methods are handed to a {@link BciListener}
 */
public interface RequestContext
{
}
