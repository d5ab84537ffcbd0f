package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.io.File;

/**
 * Reads a class file resource from a location.
 */
abstract class ClassResourceLoader
{
    /**
     * @return the bytes of the resource, null if the location does not hold it
     */
    public abstract byte[] loadBytes(String resourceName, File location);
}
