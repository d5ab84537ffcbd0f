/*
 * Produces metadata by parsing the class file bytes it is given, and files it under a
 * slash-delimited internal name.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

/**
 * Metadata of a class from its class file bytes.
 */
class ClassBytesMetaDataRequest extends MetaDataRequest
{
    private final String internalName;
    private final byte[] bytes;

    /**
     * @param fullyQualifiedName dotted or slash delimited
     */
    ClassBytesMetaDataRequest(String fullyQualifiedName, byte[] bytes, ClassLoader loader)
    {
        super(loader);
        // Replacing dots with slashes makes "java.lang.String" and "java/lang/String" give the
        // same cached name.
        this.internalName = fullyQualifiedName.replace('.', '/');
        this.bytes = bytes;
    }

    String getInternalName()
    {
        return internalName;
    }

    ClassMetaData createMetaData()
    {
        return fromBytes(bytes, loader);
    }
}
