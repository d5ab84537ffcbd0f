package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * what is known of the instrumentation of a method, the owner of its {@link MethodKey}
 */
interface InstrumentationInfo
{
}
