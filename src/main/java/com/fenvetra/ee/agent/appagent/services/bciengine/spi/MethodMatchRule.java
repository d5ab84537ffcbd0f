package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * a rule on the class hierarchy of a {@link MethodContext}
 */
public abstract class MethodMatchRule extends MethodContextRule
{
}
