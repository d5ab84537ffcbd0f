/*
 * AtomicInteger already supplies get, set and compareAndSet with IntCell's signatures, so the
 * class adds only a constructor that takes the starting value.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.util.spi.IntCell;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An {@link IntCell} over an {@link AtomicInteger}; its string is its value.
 */
public class AtomicIntCell extends AtomicInteger implements IntCell
{
    public AtomicIntCell(int value)
    {
        super(value);
    }
}
