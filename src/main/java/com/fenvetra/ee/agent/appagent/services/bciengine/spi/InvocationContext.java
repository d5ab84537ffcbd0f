/*
 * Holds the argument type array exactly as passed; getArguments returns that same array, so a
 * change made on either side shows through.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.lang.reflect.Type;

/**
 * the call that a {@link ContextRule} looks at: the argument types of the invoked method
 */
public class InvocationContext
{
    private final Type[] arguments;

    public InvocationContext(Type[] arguments)
    {
        this.arguments = arguments;
    }

    public Type[] getArguments()
    {
        return arguments;
    }
}
