package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * a method rule built from rule definitions, handed to listeners with the method it matched
 */
public abstract class InstrumentationCallback extends Rule
{
}
