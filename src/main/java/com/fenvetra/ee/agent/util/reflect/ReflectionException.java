/*
 * Checked exception for failed reflective lookups and calls. It carries one extra flag, quiet,
 * which callers read through isQuiet to tell expected failures from the rest.
 */
package com.fenvetra.ee.agent.util.reflect;

/**
 * A failed reflective lookup or call. A quiet one marks a lookup already known to fail.
 */
public class ReflectionException extends Exception
{
    private final boolean quiet;

    public ReflectionException(String message)
    {
        this(message, false);
    }

    public ReflectionException(String message, boolean quiet)
    {
        super(message);
        // Only this constructor can set quiet to true; every other constructor fixes it at false.
        this.quiet = quiet;
    }

    public ReflectionException(String message, Throwable cause)
    {
        super(message, cause);
        this.quiet = false;
    }

    public ReflectionException(Throwable cause)
    {
        super(cause);
        this.quiet = false;
    }

    public boolean isQuiet()
    {
        return quiet;
    }
}
