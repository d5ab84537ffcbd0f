package com.fenvetra.ee.util.spi;

/**
 * A task as a {@link ThreadTracker} records it.
 */
public interface TaskRecord
{
}
