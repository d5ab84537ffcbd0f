/*
 * ClassContext supplies the class name as primary key and the loader's class name as secondary
 * key.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * what a {@link ClassFilter} looks at: a class name and the name of its loader
 */
public interface ClassFilterContext
{
    String getPrimaryKey();

    String getSecondaryKey();
}
