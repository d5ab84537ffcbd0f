/*
 * Callback that receives one message as a String.
 */
package com.fenvetra.ee.agent.util;

public interface MessageSink {
    void onMessage(String message);
}
