/*
 * Resolves a class known only by its internal name. The cache first tries to locate its class
 * file, and the metadata records the loader that file came from. If no file is found or parsing
 * fails, the cache looks up an already loaded class and reflection fills the metadata; null means
 * neither worked.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

/**
 * Metadata of a class known by name: from its class file, else from the loaded class.
 */
class NamedClassMetaDataRequest extends MetaDataRequest
{
    private final ClassInfoCache cache;
    private final String internalName;

    NamedClassMetaDataRequest(ClassInfoCache cache, String internalName, ClassLoader loader)
    {
        this(cache, internalName, loader, true);
    }

    NamedClassMetaDataRequest(ClassInfoCache cache, String internalName, ClassLoader loader, boolean cached)
    {
        super(loader);
        this.cache = cache;
        this.internalName = internalName;
    }

    String getInternalName()
    {
        return internalName;
    }

    ClassMetaData createMetaData()
    {
        ClassFileSource source = cache.findClassBytes(internalName, loader);
        if (source != null)
        {
            try
            {
                // The loader recorded is the one the file was found with, which may differ from
                // the loader the request was made for.
                return fromBytes(source.readBytes(), source.loader);
            }
            catch (Exception e)
            {
                // A read or parse error is logged at debug level only, and the lookup falls
                // through to the loaded class.
                ClassInfoCache.LOG.debug(internalName, e);
            }
        }
        Class<?> loaded = ClassInfoCache.lookupLoadedClass(cache, internalName, loader);
        return loaded != null ? LoadedClassMetaDataRequest.fromClass(loaded) : null;
    }
}
