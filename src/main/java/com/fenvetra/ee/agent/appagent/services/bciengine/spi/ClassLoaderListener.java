/*
 * Callbacks that pair a class name and its loader with a BciTarget; onLoad may throw
 * RecursionException.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public interface ClassLoaderListener
{
    void onLoad(String className, ClassLoader loader, BciTarget target) throws RecursionException;

    void onUnload(String className, ClassLoader loader, BciTarget target);
}
