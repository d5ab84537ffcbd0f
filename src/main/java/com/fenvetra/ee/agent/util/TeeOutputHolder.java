/*
 * Returns System.out as read at each call, so a later System.setOut is followed.
 */
package com.fenvetra.ee.agent.util;

import java.io.OutputStream;

/**
 * The stream that a {@link RotatingLogger} copies its log to when told to: the process's standard output.
 */
class TeeOutputHolder
{
    static OutputStream getOutputStream()
    {
        return System.out;
    }
}
