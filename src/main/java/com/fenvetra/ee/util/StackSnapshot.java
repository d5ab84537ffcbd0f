/*
 * Throwable made only to record the stack trace of the thread that creates it.
 */
package com.fenvetra.ee.util;

/**
 * Captures the stack of the thread that creates it; it is never thrown.
 */
public class StackSnapshot extends Throwable
{
    public StackSnapshot() {
    }
}
