/*
 * Only holds the CalculatorType enum, whose sole constant is ADVANCED; the private constructor
 * keeps the class from being instantiated.
 */
package com.fenvetra.util.memory;

/**
 * The kinds of memory calculator that a {@link MemoryCalculatorHolder} can hold.
 */
public final class MemoryCalculatorFactory
{
    public enum CalculatorType
    {
        /** the deep size: the object and all it reaches */
        ADVANCED
    }

    private MemoryCalculatorFactory()
    {
    }
}
