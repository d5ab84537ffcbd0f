/*
 * Notified of a class loader and asked for bytes for it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public interface ClassLoaderHook
{
    void onLoad(ClassLoader classLoader);

    byte[] getClassBytes(ClassLoader classLoader);
}
