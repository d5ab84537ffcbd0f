package com.fenvetra.ee.agent.appagent.services.bciengine.attributes;

/**
 * A handler of class file attributes, made by name.
 */
public interface AttributeHandler
{
}
