/*
 * Read-only view of a task result: status flags, text and byte payloads, a code, error and
 * timestamp.
 */
package com.fenvetra.ee.util.spi;

public interface TaskOutcome
{
    boolean isCancelled();

    boolean isComplete();

    boolean isFailed();

    String getMessage();

    String getDetail();

    byte[] getBytes();

    int getCode();

    Object getValue();

    Throwable getError();

    long getTimestamp();
}
