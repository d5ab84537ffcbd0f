/*
 * AtomicLong supplies get and set with LongCell's signatures, so only a constructor is added, plus
 * INITIAL_VALUE as a zero start value for callers.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.util.spi.LongCell;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A {@link LongCell} over an {@link AtomicLong}; its string is its value.
 */
public class AtomicLongCell extends AtomicLong implements LongCell
{
    public static final long INITIAL_VALUE = 0L;

    public AtomicLongCell(long value)
    {
        super(value);
    }
}
